package com.fendetra.waterripple;

import android.view.View;

/**
 * Click handler that finishes the given activity.
 */
class FinishClickListener implements View.OnClickListener {
	final HomeWallActivity activity;

	FinishClickListener(HomeWallActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.finish();
	}
}
