/*
 * Hosts a two-tab screen with a title bar, a bottom navigation holding search and suggestion
 * items, and a content area. switchTab puts a MainFragment or a SuggestFragment into that area in
 * one fragment transaction and recolours the icons and texts to mark the active tab. onCreate
 * binds the views, makes this activity the click listener for both nav items, and opens the tab
 * given by the "flag" extra, defaulting to search.
 */
package com.lorvitro.platerecognizernew.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.a.l;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvitro.platerecognizernew.R;

public class SuccessActivity extends l implements View.OnClickListener {
	private static String logTag = "SuccessActivity";
	// 查询查或建议栏
	private LinearLayout navMainLayout;
	private LinearLayout navMyLayout;

	// 顶部标题栏
	private TextView titleText;

	// 底部导航栏
	private ImageView mainImage;
	private TextView mainText;
	private ImageView myImage;
	private TextView myText;

	// 界面布局
	private MainFragment mainFragment;
	private SuggestFragment suggestFragment;

	// 标识当前相应的tabIndex
	private static final int searchTab = 0;
	@SuppressWarnings("unused")
	private static int suggestTab = 1;

	/**
	 * An index other than 0 or 2 changes nothing on screen but still commits an empty transaction.
	 */
	private void switchTab(int tabIndex) {

		FragmentManager fm = getFragmentManager();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fm.beginTransaction();
		switch (tabIndex) {
		case searchTab:
			titleText.setText(R.string.search);

			mainImage.setImageResource(R.drawable.ic_search_black_18dp);
			mainImage.setColorFilter(getResources().getColor(R.color.colorBlue));

			mainText.setTextColor(getResources().getColor(R.color.colorBlue));

			myImage.setImageResource(R.drawable.ic_mode_edit_black_18dp);
			myImage.setColorFilter(getResources().getColor(R.color.greytext));

			myText.setTextColor(getResources().getColor(R.color.greytext));

			// Each fragment is created once and reused, so its fields, such as the selected
			// indexes, survive tab switches while its view is rebuilt by onCreateView.
			if (mainFragment == null) {
				Log.i(logTag,"debug mainFragmen == null");
				mainFragment = new MainFragment();
			} else {
				Log.i(logTag,"debug mainFragmen != null");
			}
			transaction.replace(R.id.content_layout, mainFragment);
			break;
		case 2:
			titleText.setText(R.string.sugget);

			// 当点击了建议tab时，改变控件的图片和文字颜色
			mainImage.setImageResource(R.drawable.ic_search_black_18dp);
			mainImage.setColorFilter(getResources().getColor(R.color.greytext));

			mainText.setTextColor(getResources().getColor(R.color.greytext));

			myImage.setImageResource(R.drawable.ic_mode_edit_black_18dp);
			myImage.setColorFilter(getResources().getColor(R.color.colorBlue));

			myText.setTextColor(getResources().getColor(R.color.colorBlue));
			if (suggestFragment == null) {
				suggestFragment = new SuggestFragment();
			}
			transaction.replace(R.id.content_layout, suggestFragment);
			break;
		}

		// commit() schedules the replacement to run later on the main thread rather than
		// immediately.
		transaction.commit();
	}

	// 点击每个Tab按钮的监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_main:
			// 当点击了查询tab时，选中第一个(正确)tab
			switchTab(searchTab);
			break;

		case R.id.nav_my:
			// 当点击了建议tab时，选中第3个tab
			switchTab(2);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acctivity_success);

		// 顶部标题栏
		titleText = (TextView) findViewById(R.id.title);

		navMainLayout = (LinearLayout) findViewById(R.id.nav_main);
		navMyLayout = (LinearLayout) findViewById(R.id.nav_my);
		navMainLayout.setOnClickListener(this);
		navMyLayout.setOnClickListener(this);

		// 底部导航栏(导航切换控件)
		mainImage = (ImageView) findViewById(R.id.mainimg);
		myImage = (ImageView) findViewById(R.id.myimg);

		// 底部导航栏(导航切换控件)
		mainText = (TextView) findViewById(R.id.maintext);
		myText = (TextView) findViewById(R.id.mytext);

		// 从Intent获取要显示的tab序号(默认查询)
		int currentTab = getIntent().getIntExtra("flag", searchTab);
		switchTab(currentTab);
	}
}
