/*
 * Robolectric tests that drive the app's network screens against a MobileServer started on a free
 * loopback port for each test. setUp points HttpHelper at the server through the trans.server
 * system property. tearDown stops the server and puts back the earlier property value. Because
 * HttpHelper's answers arrive from background threads, the helpers click a button and then poll
 * the screen. The tests cover plate search, the version dialog and login, each ending with the
 * failure shown after the server is stopped.
 */
package com.lorvitro.platerecognizernew.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvitro.common.MessageDialog;
import com.lorvitro.platerecognizernew.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import trans.MobileServer;

/** Plate search, version check and login against the trans/mobile server stand-in on loopback */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	HttpServer server;
	String serverSetting;

	void startServer(Path data) throws IOException {
		// Port 0 lets the system choose a free port, which is read back from the server's address.
		server = MobileServer.start(0, data);
		System.setProperty("trans.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Before
	public void setUp() throws IOException {
		serverSetting = System.getProperty("trans.server");
		startServer(Paths.get("stubs/server/trans/data.txt"));
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.setProperty("trans.server", serverSetting);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 10 s. Idling the main looper each round delivers the Handler
		// messages posted by HttpHelper's worker threads, and these are what make the condition
		// true.
		for (long end = System.currentTimeMillis() + 10000; !condition.call();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The message of the dialog that the activity's MainFragment shows, or null */
	static String shownMessage(Activity activity) {
		MessageDialog dialog = ((MainFragment) activity.getFragmentManager()
				.findFragmentById(R.id.content_layout)).messageDialog;
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static String waitForMessage(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shownMessage(activity) != null;
			}
		});
		return shownMessage(activity);
	}

	static void choose(Activity activity, int button, int item) {
		activity.findViewById(button).performClick();
		// Opens the list dialog behind the button and picks entry number item; for example, bt_gov
		// entry 1 shows 川 in the first test.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static void commit(Activity activity, String number) throws Exception {
		final TextView exitTime = (TextView) activity.findViewById(R.id.tv_fm_exit_time);
		// Clearing the exit-time label lets the wait below tell a fresh answer from an earlier
		// one, because the label gets text when an answer is handled.
		exitTime.setText("");
		((EditText) activity.findViewById(R.id.et_plate_number)).setText(number);
		activity.findViewById(R.id.bt_commit_plate).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return exitTime.getText().length() > 0;
			}
		});
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void plateSearchShowsWhetherThePlateIsInTheSystem() throws Exception {
		Activity success = Robolectric.buildActivity(SuccessActivity.class).setup().get();

		choose(success, R.id.bt_gov, 1);
		choose(success, R.id.bt_gua, 0);
		assertEquals("川", text(success, R.id.bt_gov).trim());
		commit(success, "B1234");
		// Province 川, number B1234 and trailer entry 0 (挂) make up the seven-character plate that
		// is searched for.
		assertEquals("川B1234挂", text(success, R.id.tv_plate_id));
		assertEquals("存在", text(success, R.id.tv_plate_yes));
		assertEquals("2027-01-15", text(success, R.id.tv_plate_time));
		assertEquals("系统中是否存在:", text(success, R.id.tv_fm_is_have));
		// the app's version equals the server's: no update dialog
		assertNull(shownMessage(success));

		choose(success, R.id.bt_gov, 0);
		choose(success, R.id.bt_gua, 1);
		// Trailer entry 1 adds no suffix, so 京 and A99999 again make seven characters.
		commit(success, "A99999");
		assertEquals("京A99999", text(success, R.id.tv_plate_id));
		assertEquals("不存在", text(success, R.id.tv_plate_yes));

		((EditText) success.findViewById(R.id.et_plate_number)).setText("A123");
		success.findViewById(R.id.bt_commit_plate).performClick();
		// 京A123 has five characters, so no request is sent and the result label stays empty.
		assertEquals("车牌长度应为7:", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(success, R.id.tv_plate_yes));

		// the answer arrives after the screen is left
		ActivityController<SuccessActivity> left = Robolectric.buildActivity(SuccessActivity.class).setup();
		MainFragment main = (MainFragment) left.get().getFragmentManager().findFragmentById(R.id.content_layout);
		((EditText) left.get().findViewById(R.id.et_plate_number)).setText("A1234");
		left.get().findViewById(R.id.bt_commit_plate).performClick();
		// The screen is destroyed before its answer arrives, to check that handling the late
		// message on the main looper does not fail.
		left.pause().stop().destroy();
		// The test waits on the handler queue instead of using waitFor, because the destroyed
		// screen's labels no longer show progress.
		for (long end = System.currentTimeMillis() + 10000; !main.handler.hasMessages(2);) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();

		server.stop(0);
		// With the server stopped the search fails with an I/O error: the exit-time label still
		// gets its caption, and the result label shows the network error.
		commit(success, "A12345");
		assertEquals("退出时间:", text(success, R.id.tv_fm_exit_time));
		assertEquals("网络异常，查询失败", text(success, R.id.tv_plate_yes));
	}

	@Test
	public void versionCheckShowsUpdateDialogOrNetworkError() throws Exception {
		// The server is restarted with a data file holding only a version line, so the app's
		// version differs from the server's.
		server.stop(0);
		Path data = folder.newFile("data.txt").toPath();
		Files.write(data, "version 9.9\n".getBytes(StandardCharsets.UTF_8));
		startServer(data);
		Activity success = Robolectric.buildActivity(SuccessActivity.class).setup().get();
		// The version check runs when SuccessActivity is set up, so no click is needed before the
		// dialog appears.
		assertEquals("请更新到最新版本:" + success.getString(R.string.newVersionUrl), waitForMessage(success));
		((MainFragment) success.getFragmentManager().findFragmentById(R.id.content_layout))
				.messageDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shownMessage(success));

		server.stop(0);
		success = Robolectric.buildActivity(SuccessActivity.class).setup().get();
		assertEquals("网络异常，版本校验失败", waitForMessage(success));
	}

	static LoginActivity login(String name, String password, boolean remember) throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.usernameField.setText(name);
		activity.passwordField.setText(password);
		activity.rememberCheckBox.setChecked(remember);
		activity.loginButton.performClick();
		// The button shows 正在登录... while the request runs and goes back to 登录 on failure; a
		// success finishes the activity instead, so the wait accepts either.
		assertEquals("正在登录...", activity.loginButton.getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing() || "登录".equals(activity.loginButton.getText().toString());
			}
		});
		return activity;
	}

	@Test
	public void loginOpensTabsAndRemembersPassword() throws Exception {
		// admin/123456 comes from the shared data file; with remember ticked, the next
		// LoginActivity is prefilled with both values.
		LoginActivity activity = login("admin", "123456", true);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SuccessActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("admin", ((EditText) again.findViewById(R.id.username)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_rem_password)).isChecked());

		// A failed login with remember unticked keeps the username but leaves the password empty
		// on the next start.
		activity = login("admin", "wrong", false);
		assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("admin", ((EditText) again.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.password)).getText().toString());

		server.stop(0);
		// With the server down, userLogin returns -1, which is shown as a network toast.
		login("admin", "123456", false);
		assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
	}
}
