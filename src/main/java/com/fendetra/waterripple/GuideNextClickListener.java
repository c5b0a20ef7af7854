/*
 * Forwards the guide's next button straight to openWallpaperChooser on SetWallpaperGuidence.
 */
package com.fendetra.waterripple;

import android.view.View;

/**
 * 下一步：打开动态壁纸选择器
 */
class GuideNextClickListener implements View.OnClickListener {
	final SetWallpaperGuidence activity;

	GuideNextClickListener(SetWallpaperGuidence activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.openWallpaperChooser();
	}
}
