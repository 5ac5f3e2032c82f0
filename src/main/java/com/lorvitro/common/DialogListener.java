/*
 * Callbacks MessageDialog invokes from its confirm and cancel buttons.
 */
package com.lorvitro.common;

/**
 * MessageDialog 按钮的监听
 */
public interface DialogListener {
	void confirm();

	void cancel();
}
