/*
 * Opens HomeWallActivity from PushActivity through IntentHelper.startActivityOf.
 */
package com.fendetra.waterripple;

import android.view.View;

import com.fendetra.waterripple.utils.IntentHelper;

/**
 * 打开已装壁纸页
 */
class HomeWallClickListener implements View.OnClickListener {
	final PushActivity activity;

	HomeWallClickListener(PushActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		IntentHelper.startActivityOf(activity, HomeWallActivity.class);
	}
}
