/*
 * Click listener that finishes whichever activity it was given, shared by back controls.
 */
package com.fendetra.waterripple;

import android.app.Activity;
import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final Activity activity;

	FinishClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.finish();
	}
}
