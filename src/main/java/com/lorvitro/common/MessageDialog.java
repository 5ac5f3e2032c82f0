/*
 * AlertDialog with one message and two buttons whose clicks are forwarded to a DialogListener that
 * is set after construction.
 */
package com.lorvitro.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 消息对话框：一段消息，一个确认按钮和一个取消按钮
 */
public class MessageDialog extends AlertDialog {
	DialogListener listener;

	public MessageDialog(Context context, String message, String confirmText, String cancelText) {
		super(context);
		setMessage(message);
		setButton(BUTTON_POSITIVE, confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// listener is read at click time, so setDialogListener must be called before
				// either button is pressed; otherwise the click throws NullPointerException.
				listener.confirm();
			}
		});
		setButton(BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.cancel();
			}
		});
	}

	public void setDialogListener(DialogListener listener) {
		this.listener = listener;
	}
}
