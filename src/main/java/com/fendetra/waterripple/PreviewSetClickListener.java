/*
 * Sends the user from WallPreview to setting the wallpaper via IntentHelper.startEntry.
 */
package com.fendetra.waterripple;

import android.view.View;

import com.fendetra.waterripple.utils.IntentHelper;

/**
 * 设置壁纸
 */
class PreviewSetClickListener implements View.OnClickListener {
	final WallPreview activity;

	PreviewSetClickListener(WallPreview activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		IntentHelper.startEntry(activity);
	}
}
