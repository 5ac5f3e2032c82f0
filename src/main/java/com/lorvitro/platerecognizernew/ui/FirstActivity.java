/*
 * Shows a start screen with two buttons that each open SuccessActivity with a fade transition. The
 * integer extra "flag" is 0 for the search button and 2 for the suggest button, so the opened
 * screen can tell which entry was chosen.
 */
package com.lorvitro.platerecognizernew.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.a.l;
import android.view.View;
import android.widget.Button;

import com.lorvitro.platerecognizernew.R;

public class FirstActivity extends l {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		Button searchButton=(Button) findViewById(R.id.bt_af_search);
		Button suggestButton=(Button) findViewById(R.id.bt_af_suggest);
		searchButton.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						startActivity(new Intent(FirstActivity.this,SuccessActivity.class).putExtra("flag", 0));
						// Called right after startActivity so that the fade animations replace the
						// default transition for this launch.
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				}
				);
		suggestButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(FirstActivity.this,SuccessActivity.class).putExtra("flag", 2));
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
	}

	
}
