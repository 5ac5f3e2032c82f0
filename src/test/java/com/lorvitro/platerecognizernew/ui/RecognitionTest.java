/*
 * Robolectric tests of plate recognition. The auto-recognize button on SuccessActivity starts
 * CameraActivity for a result with request code 1. MainFragment's onActivityResult splits a
 * returned plate into province, number and trailer fields. The first test drives the camera screen
 * by hand and checks that backing out gives result 11, releases the camera and restores the button
 * colour. The second test feeds results straight to the fragment.
 */
package com.lorvitro.platerecognizernew.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.lorvitro.platerecognizernew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Plate recognition: 自动识别 -> CameraActivity -> MainFragment */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

	@Test
	public void autoRecognizeOpensCameraAndBackRestoresColour() {
		Activity success = Robolectric.buildActivity(SuccessActivity.class).setup().get();
		TextView autoRecognize = (TextView) success.findViewById(R.id.tv_auto_recognize);
		// The text stays colorPrimaryDark while the camera screen is open and turns black once its
		// result is received.
		autoRecognize.performClick();
		assertEquals(success.getColor(R.color.colorPrimaryDark), autoRecognize.getCurrentTextColor());
		ShadowActivity.IntentForResult started = shadowOf(success).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);

		// the licence is refused, so no plate is found: the user backs out
		shadowOf(success.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup();
		SurfaceView preview = (SurfaceView) camera.get().findViewById(R.id.sv_camera);
		// The test fires surfaceCreated on every registered callback itself, so startPreview finds
		// both the camera and the surface ready.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		ShadowCamera shadowCamera = shadowOf(camera.get().camera);
		assertTrue(shadowCamera.isPreviewing());
		// A zeroed frame of NV21 size, 640*480*3/2 bytes, yields no plate here, so the activity
		// has to stay open.
		shadowCamera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertFalse(camera.get().isFinishing());
		camera.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(camera.get().isFinishing());
		assertEquals(11, shadowOf(camera.get()).getResultCode());
		camera.destroy();
		assertTrue(shadowCamera.isReleased());

		shadowOf(success).receiveResult(started.intent, shadowOf(camera.get()).getResultCode(),
				shadowOf(camera.get()).getResultIntent());
		assertEquals(success.getColor(R.color.colorBlack), autoRecognize.getCurrentTextColor());
	}

	@Test
	public void recognizedPlateFillsProvinceNumberAndTrailer() {
		Activity success = Robolectric.buildActivity(SuccessActivity.class).setup().get();
		MainFragment fragment = (MainFragment) success.getFragmentManager().findFragmentById(R.id.content_layout);

		// 粤B12345 has seven characters: 粤 goes to the province button, B12345 to the number field,
		// and the trailer button stays empty.
		fragment.onActivityResult(1, 10, new Intent().putExtra("plate", "粤B12345"));
		assertEquals("粤", ServerJobsTest.text(success, R.id.bt_gov).trim());
		assertEquals("B12345", ServerJobsTest.text(success, R.id.et_plate_number));
		assertEquals("", ServerJobsTest.text(success, R.id.bt_gua));

		// A trailing 挂 is moved to the trailer button and left out of the number field.
		fragment.onActivityResult(1, 10, new Intent().putExtra("plate", "京A1234挂"));
		assertEquals("京", ServerJobsTest.text(success, R.id.bt_gov).trim());
		assertEquals("A1234", ServerJobsTest.text(success, R.id.et_plate_number));
		assertEquals("挂", ServerJobsTest.text(success, R.id.bt_gua).trim());

		// 京A123 has only five characters, so a toast appears and the previous number stays.
		fragment.onActivityResult(1, 10, new Intent().putExtra("plate", "京A123"));
		assertEquals("车牌识别错误", ShadowToast.getTextOfLatestToast());
		assertEquals("A1234", ServerJobsTest.text(success, R.id.et_plate_number));
	}
}
