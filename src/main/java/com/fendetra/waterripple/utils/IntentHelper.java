/*
 * Starts activities: any activity class in one call, or the live wallpaper flow chosen by the
 * "don't show again" setting.
 */
package com.fendetra.waterripple.utils;

import android.content.Context;
import android.content.Intent;

import com.fendetra.waterripple.SetWallpaperGuidence;

public class IntentHelper {
	// setinfo 中“不再提示”设置壁纸引导
	public static final String NO_GUIDE = "noGuide";

	public static void startActivityOf(Context context, Class cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * 设置动态壁纸：先看引导页，选过“不再提示”后直接打开动态壁纸选择器
	 */
	public static void startEntry(Context context) {
		// The preference defaults to false, so until the user opts out, the guide screen opens
		// instead of the chooser.
		if (context.getSharedPreferences("setinfo", Context.MODE_PRIVATE).getBoolean(NO_GUIDE, false)) {
			Intent intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
			// NEW_TASK lets this work when the context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			startActivityOf(context, SetWallpaperGuidence.class);
		}
	}
}
