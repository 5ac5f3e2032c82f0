/*
 * Shows a login form filled in from the private preferences file "plate_config", which supplies a
 * saved username, password and remember-password state when the activity is created. Clicks on the
 * login button go to a LoginClickListener built with this activity. Login results arrive as
 * Handler messages with what 1, and their integer payload decides between opening SuccessActivity
 * and showing an error toast.
 */
package com.lorvitro.platerecognizernew.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvitro.platerecognizernew.R;

/**
 * Login activity
 */
public class LoginActivity extends Activity {
	EditText usernameField,passwordField;
	Button loginButton;
	CheckBox rememberCheckBox; //记住密码
	SharedPreferences prefs;
	String tag ="LoginActivity";
	
	int loginState=1; //定义登录的状态 0 -成功；1-错误；-1-网络异常
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1: //登录结果
				Log.i(tag, "********handleMessage isLogin = "+msg.obj);
				// Stores the payload in loginState; a payload that is not an Integer makes this
				// cast throw, and a null payload fails on unboxing.
				loginState=(Integer) msg.obj;
				if(loginState==0){//登陆成功
					Log.i(tag, "********jump to success page");
					Intent intent=new Intent(LoginActivity.this,SuccessActivity.class);
					startActivity(intent);
					// Finishing after the start removes the login screen from the back stack, so
					// Back from the success page does not return here.
					finish();
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}else if(loginState==-1){
					//网络异常
					Toast.makeText(LoginActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
					loginButton.setText("登录");
				}else{
					Toast.makeText(LoginActivity.this, "用户名或密码不正确", Toast.LENGTH_LONG).show();
					loginButton.setText("登录");
				}
				break;

			default:
				Log.i(tag, "undefined choice");
				break;
			}
				
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
				
		//初始化记住密码 保存的文件
		prefs=getSharedPreferences("plate_config", MODE_PRIVATE);
		
		usernameField=(EditText) findViewById(R.id.username);
		passwordField=(EditText) findViewById(R.id.password);
		loginButton=(Button) findViewById(R.id.email_sign_in_button);
        loginButton.setOnClickListener(new LoginClickListener(this));

		rememberCheckBox=(CheckBox) findViewById(R.id.cb_rem_password);
		//获得用户名和密码以及是否记住密码
		String username=prefs.getString("loginName", "");
		String password=prefs.getString("loginPassword", "");
		boolean isRemember=prefs.getBoolean("loginCheck", false);
		//填充保存的用户名和密码
		usernameField.setText(username);
		passwordField.setText(password);
		rememberCheckBox.setChecked(isRemember);
	}//onCreate
}
