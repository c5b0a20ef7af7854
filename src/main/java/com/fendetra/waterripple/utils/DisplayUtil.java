/*
 * Keeps the screen size in static fields filled by init, so they read 0 until init runs with an
 * Activity, and converts dip values to pixels.
 */
package com.fendetra.waterripple.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
	public static int screenWidth;

	public static int screenHeight;

	public static void init(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	public static int dipToPx(Context context, float dip) {
		// The 0.5 rounds to the nearest pixel before truncation: 3 dip at density 1.5 is 4.5, plus
		// 0.5 gives 5.0, so 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
