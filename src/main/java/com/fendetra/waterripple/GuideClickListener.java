/*
 * Hides MainActivity's guide overlay, then sends the user on to set the wallpaper through
 * IntentHelper.startEntry.
 */
package com.fendetra.waterripple;

import android.view.View;

import com.fendetra.waterripple.utils.IntentHelper;

/**
 * 点击引导：隐藏引导并打开设置壁纸
 */
class GuideClickListener implements View.OnClickListener {
	final MainActivity activity;

	GuideClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.guideLayout.setVisibility(View.GONE);
		IntentHelper.startEntry(activity);
	}
}
