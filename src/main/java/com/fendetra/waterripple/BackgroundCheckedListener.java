/*
 * Saves the background switch as the "isBack" preference; commit writes it synchronously before
 * the listener returns.
 */
package com.fendetra.waterripple;

import android.widget.CompoundButton;

/**
 * 背景开关
 */
class BackgroundCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SettingActivity activity;

	BackgroundCheckedListener(SettingActivity activity) {
		this.activity = activity;
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		activity.prefs.edit().putBoolean("isBack", isChecked).commit();
	}
}
