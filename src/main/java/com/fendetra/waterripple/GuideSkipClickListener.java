/*
 * Hides MainActivity's guide overlay and does nothing else.
 */
package com.fendetra.waterripple;

import android.view.View;

/**
 * 点击引导：隐藏引导
 */
class GuideSkipClickListener implements View.OnClickListener {
	final MainActivity activity;

	GuideSkipClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.guideLayout.setVisibility(View.GONE);
	}
}
