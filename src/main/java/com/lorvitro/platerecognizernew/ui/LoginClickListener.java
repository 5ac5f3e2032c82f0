/*
 * Handles a tap on the login button in three steps. It first saves or clears the remembered
 * credentials in the activity's shared preferences, according to the remember checkbox. It then
 * runs the HTTP login on a new thread and posts the integer result to the activity's handler as a
 * message with what = 1. Meanwhile the button text shows that login is in progress.
 */
package com.lorvitro.platerecognizernew.ui;

import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.lorvitro.common.HttpHelper;

class LoginClickListener implements View.OnClickListener {
	final LoginActivity activity;

	LoginClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Log.i(activity.tag, "********onClick");
		// When checked, the trimmed name, the trimmed password and the flag are all stored;
		// otherwise only the password is blanked, so the last saved login name stays in
		// preferences.
		if (activity.rememberCheckBox.isChecked()) {
			SharedPreferences.Editor editor = activity.prefs.edit();
			editor.putString("loginName", activity.usernameField.getText().toString()
					.trim());
			editor.putString("loginPassword", activity.passwordField.getText().toString()
					.trim());
			editor.putBoolean("loginCheck", activity.rememberCheckBox.isChecked());
			editor.commit();
		} else {
			SharedPreferences.Editor editor = activity.prefs.edit();
			editor.putString("loginPassword", "");
			editor.putBoolean("loginCheck", activity.rememberCheckBox.isChecked());
			editor.commit();
		}

		// 1. create a thread for http connection
		new Thread() {
			public void run() {
				Log.i(activity.tag, "before userLogin");
				int rtn = new HttpHelper().userLogin("http://203.0.113.1:8091/trans/mobile/login.json", activity.usernameField.getText()
						.toString(), activity.passwordField.getText().toString());
				Log.i(activity.tag, "after userLogin");

				// 2. create a message which result goes
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = rtn;
				Log.i(activity.tag, "rtn = "+ rtn);
				// 3. give result back to handler
				activity.handler.sendMessage(msg);
			}
		}.start();
		// This runs right after start() and does not wait, so the button shows the in-progress
		// text while the request is still running.
		activity.loginButton.setText("正在登录...");
		Log.i(activity.tag,  "正在登录...");
	}
}
