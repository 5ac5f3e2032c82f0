/*
 * Shows a suggestion page whose single image opens a confirm dialog. Confirming copies a fixed
 * account name to the clipboard and launches another app by explicit component, and shows a toast
 * if that app is not installed. showWechatDialog supplies the text and showDialog builds the
 * dialog and its listener.
 */
package com.lorvitro.platerecognizernew.ui;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvitro.common.DialogListener;
import com.lorvitro.common.MessageDialog;
import com.lorvitro.platerecognizernew.R;

public class SuggestFragment extends Fragment {

	MessageDialog dialog;

	/**
	 * 复制微信公众号并跳转到微信中
	 */
	@SuppressWarnings("deprecation")
	final void showWechatDialog()
	{
		showDialog("公众号china12328已复制，你可以在微信中直接粘贴搜索");
	}

	private void showDialog(String content) {

		Log.i("debug>>", "test0");

		// A new dialog is created on every tap, and the field is overwritten so the listener
		// dismisses the dialog that was just shown.
		dialog = new MessageDialog(getActivity(), content, "去微信", "取消" );
		Log.i("debug>>", "test1");
		dialog.setDialogListener(new DialogListener() {

			@Override
			public void confirm() {
				// Dismissed first, so the dialog is gone whether the launch succeeds or falls
				// through to the toast.
				dialog.dismiss();
				try
				{
					ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(
							Context.CLIPBOARD_SERVICE);
					// The copied text is the same account name quoted in the dialog text, so the
					// user can paste it into the app's search.
					ClipData clipData = ClipData.newPlainText("", "china12328");
					cm.setPrimaryClip(clipData);

					// ACTION_MAIN with the launcher category starts the app as from the home
					// screen, and FLAG_ACTIVITY_NEW_TASK puts it in its own task.
					Intent intent = new Intent(Intent.ACTION_MAIN);
					ComponentName cmp = new ComponentName("com.tencent.mm",
							"com.tencent.mm.ui.LauncherUI");
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(cmp);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void cancel() {
				dialog.dismiss();
			}
		});
		Log.i("debug>>", "test2");
		dialog.show();
		Log.i("debug>>", "test3");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_suggest, container, false);
		ImageView china12328img = (ImageView) view
				.findViewById(R.id.iv_china12328);
		china12328img.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showWechatDialog();
			}
		});
		return view;
	}


}
