/*
 * Shows a splash layout and calls PlateRecognizer.authorize with this activity. After a 2000 ms
 * delay it opens FirstActivity and finishes itself with a fade transition.
 */
package com.lorvitro.platerecognizernew.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.a.l;

import com.lorvitro.plate.PlateRecognizer;
import com.lorvitro.platerecognizernew.R;

public class WelcomeActivity extends l {

	/**
	 * Created with the main looper, so the delayed runnable runs on the UI thread.
	 */
	private final Handler handler = new Handler();

	private void checkAuthorization(){
		PlateRecognizer.authorize(this);
	}

	final void startFirstActivity() {
		Intent intent = new Intent(this, FirstActivity.class);
		startActivity(intent);
		// finish当前的activity
		finish();
		// Called after startActivity and finish so the fade replaces the default transition.
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		checkAuthorization();

		// 延时2秒后进入首页
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startFirstActivity();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		// 离开时取消尚未进入首页的延时
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
