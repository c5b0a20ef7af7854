/*
 * Records in "setinfo" that the guide should not show again, then opens the live wallpaper
 * chooser.
 */
package com.fendetra.waterripple;

import android.content.Context;
import android.view.View;

import com.fendetra.waterripple.utils.IntentHelper;

/**
 * 不再提示：记下选择，再打开动态壁纸选择器
 */
class GuideNoLongerClickListener implements View.OnClickListener {
	final SetWallpaperGuidence activity;

	GuideNoLongerClickListener(SetWallpaperGuidence activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// commit writes synchronously, so the flag is stored before the chooser takes over the
		// screen.
		activity.getSharedPreferences("setinfo", Context.MODE_PRIVATE).edit()
				.putBoolean(IntentHelper.NO_GUIDE, true).commit();
		activity.openWallpaperChooser();
	}
}
