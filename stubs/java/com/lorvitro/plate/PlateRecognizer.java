/*
 * Stand-in: the plate recognition engine and its licence service, which can't be had
 * here. authorize() stands for the licence check and always refuses, so the engine
 * stays unlicensed and recognize() finds no plate.
 */
package com.lorvitro.plate;

import android.content.Context;
import android.util.Log;

public class PlateRecognizer {

	/** The licence check: the licence service can't be reached here, so it refuses. */
	public static void authorize(Context context) {
		Log.w("PlateRecognizer", "licence refused for " + context.getPackageName());
	}

	/** Returns the plate seen in a camera preview frame, or null: always null while unlicensed. */
	public String recognize(byte[] frame, int width, int height) {
		return null;
	}

	public void release() {
	}
}
