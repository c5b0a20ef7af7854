/*
 * Opens PushActivity when PushStatus reports a nonzero status and HomeWallActivity when it reports
 * zero; WallpaperAdapter attaches this listener to the icon of RecommendItemBean rows.
 */
package com.fendetra.waterripple.adapter;

import android.view.View;

import com.fendetra.waterripple.HomeWallActivity;
import com.fendetra.waterripple.PushActivity;
import com.fendetra.waterripple.push.PushStatus;
import com.fendetra.waterripple.utils.IntentHelper;

class HomeEntryListener implements View.OnClickListener {
	final WallpaperAdapter adapter;
	
	HomeEntryListener(WallpaperAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int status = PushStatus.getStatus(adapter.activity);
		if (status != 0) {
			IntentHelper.startActivityOf(adapter.activity, PushActivity.class);
		} else {
			IntentHelper.startActivityOf(adapter.activity, HomeWallActivity.class);
		}
	}

}
