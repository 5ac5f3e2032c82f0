/*
 * Shows the camera preview and hands each frame to PlateRecognizer until it returns a plate, then
 * finishes with result 10 and the plate under "plate". Refusing the camera permission or pressing
 * back finishes with 11. The preview needs both the camera and the surface, which can become ready
 * in either order. So openCamera and surfaceCreated both call startPreview, which returns early
 * until both are there. onDestroy releases the camera and the recognizer.
 */
package com.lorvitro.platerecognizernew.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvitro.plate.PlateRecognizer;
import com.lorvitro.platerecognizernew.R;

import java.io.IOException;

/**
 * 摄像头识别车牌：识别到车牌时返回10和"plate"，用户退出时返回11
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	static String TAG = "CameraActivity";

	Camera camera;
	PlateRecognizer recognizer = new PlateRecognizer();
	SurfaceHolder holder;
	boolean surfaceReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		holder = ((SurfaceView) findViewById(R.id.sv_camera)).getHolder();
		holder.addCallback(this);
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			// The answer arrives in onRequestPermissionsResult, which then opens the camera or
			// finishes with 11.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			setResult(11);
			finish();
		}
	}

	private void openCamera() {
		// Camera.open returns null on a device without a back-facing camera, and startPreview then
		// never starts the preview.
		camera = Camera.open();
		startPreview();
	}

	// 摄像头和预览画面都已就绪时开始预览
	private void startPreview() {
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "startPreview", e);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read for every frame, so the width and height passed on match the buffer.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String plate = recognizer.recognize(data, size.width, size.height);
		if (plate != null) {
			setResult(10, new Intent().putExtra("plate", plate));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(11);
		super.onBackPressed();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	@Override
	protected void onDestroy() {
		if (camera != null) {
			// The callback is cleared first so that no frame reaches onPreviewFrame while the
			// camera is being released.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		recognizer.release();
		super.onDestroy();
	}
}
