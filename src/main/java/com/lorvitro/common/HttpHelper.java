/*
 * Posts URL-encoded forms to the trans/mobile server and parses its JSON answers. userLogin calls
 * post on the caller's thread and returns the answer's state field. searchPlate and checkVersion
 * go through ask, which calls post on a new thread and hands every field of the answer, as
 * strings, to a Handler. Plate answers use message code 2 and version answers use code 4. An I/O
 * or JSON failure becomes a result rather than an exception: -1 for login, or a null map for the
 * handler.
 */
package com.lorvitro.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 与 trans/mobile 服务器的HTTP通信
 */
public class HttpHelper {
	static final String TAG = "HttpHelper";

	/**
	 * 用户登录
	 *
	 * @return 0-成功；1-用户名或密码错误；-1-网络异常
	 */
	public int userLogin(String url, String username, String password) {
		try {
			// post blocks until the server answers or a timeout fires; a missing state field
			// throws JSONException, so it also gives -1.
			JSONObject json = new JSONObject(post(url, "username", username, "password", password));
			return json.getInt("state");
		} catch (IOException | JSONException e) {
			Log.e(TAG, "userLogin", e);
			return -1;
		}
	}

	/**
	 * 查询车牌，结果(what=2)交给handler
	 */
	public void searchPlate(Handler handler, String url, String plate) {
		ask(handler, 2, url, "plate", plate);
	}

	/**
	 * 校验版本，服务器的当前版本(what=4)交给handler
	 */
	public void checkVersion(Handler handler, String url) {
		ask(handler, 4, url);
	}

	/** 在新线程中请求，把应答的各字段(失败时为null)发给handler */
	private void ask(final Handler handler, final int what, final String url, final String... fields) {
		new Thread() {
			public void run() {
				Map<String, String> answer = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject(post(url, fields));
					for (Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						// getString turns numbers and booleans into their text, so every value
						// reaches the handler as a String.
						answer.put(key, json.getString(key));
					}
				} catch (IOException | JSONException e) {
					Log.e(TAG, "request " + url, e);
					answer = null;
				}
				// The message is sent from the worker thread and delivered on the Handler's own
				// looper; obj is null on failure, so receivers must check it before reading
				// fields.
				handler.sendMessage(Message.obtain(handler, what, answer));
			}
		}.start();
	}

	/** 以表单(字段名, 值, ...)POST请求，返回应答文本；系统属性 trans.server 设定时替换URL的协议、主机和端口 */
	private String post(String url, String... fields) throws IOException {
		StringBuilder body = new StringBuilder();
		// Pairs are taken two at a time, and only values are encoded; a trailing name without a
		// value is dropped. For example, ("username", "a b", "password", "x") gives
		// username=a+b&password=x.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		URL address = new URL(url);
		String server = System.getProperty("trans.server");
		if (server != null && server.length() > 0) {
			address = new URL(server + address.getFile());
		}
		HttpURLConnection connection = (HttpURLConnection) address.openConnection();
		try {
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} finally {
			// Runs after success and failure alike; an HTTP error status makes getInputStream
			// throw IOException, which callers treat as a network failure.
			connection.disconnect();
		}
	}
}
