/*
 * Robolectric tests of the suggestion tab. Tapping the china12328 image shows an AlertDialog. Its
 * confirm button copies the account to the clipboard and starts WeChat's launcher activity, and
 * its cancel button closes the dialog without starting anything. The second test makes
 * unresolvable activities fail to start, so confirm ends in a toast saying WeChat is missing.
 */
package com.lorvitro.platerecognizernew.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorvitro.platerecognizernew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Suggestion tab: the WeChat dialog */
@RunWith(RobolectricTestRunner.class)
public class SuggestFragmentTest {

	private AlertDialog tapImage(Activity success) {
		success.findViewById(R.id.iv_china12328).performClick();
		// getLatestDialog returns the most recently shown dialog, so each tap is checked against
		// its own dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void confirmCopiesAccountAndOpensWechatCancelCloses() {
		Activity success = Robolectric.buildActivity(SuccessActivity.class,
				new Intent().putExtra("flag", 2)).setup().get();

		AlertDialog dialog = tapImage(success);
		assertEquals("公众号china12328已复制，你可以在微信中直接粘贴搜索",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("去微信", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A button click dismisses the dialog through the main looper, so the looper is idled
		// before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		ClipboardManager clipboard = (ClipboardManager) success.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("china12328", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		Intent wechat = shadowOf(success).getNextStartedActivity();
		assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
		assertEquals("com.tencent.mm.ui.LauncherUI", wechat.getComponent().getClassName());

		dialog = tapImage(success);
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// getNextStartedActivity already removed the WeChat intent after the first tap, so null
		// here shows that cancel started nothing.
		assertEquals(null, shadowOf(success).getNextStartedActivity());
	}

	@Test
	public void confirmWithoutWechatToasts() {
		Activity success = Robolectric.buildActivity(SuccessActivity.class,
				new Intent().putExtra("flag", 2)).setup().get();
		// checkActivities(true) makes startActivity throw ActivityNotFoundException for an intent
		// no installed activity resolves, which is the case here for WeChat.
		shadowOf(success.getApplication()).checkActivities(true);

		tapImage(success).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("检查到您手机没有安装微信，请安装后使用该功能", ShadowToast.getTextOfLatestToast());
	}
}
