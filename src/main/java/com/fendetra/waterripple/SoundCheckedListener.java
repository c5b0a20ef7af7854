/*
 * Stores the sound switch as "isSound" and mirrors it into AppConfig.soundEnabled, so code reading
 * that static sees the change at once without reading preferences.
 */
package com.fendetra.waterripple;

import android.widget.CompoundButton;

import com.fendetra.waterripple.utils.AppConfig;

/**
 * 声音开关
 */
class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SettingActivity activity;

	SoundCheckedListener(SettingActivity activity) {
		this.activity = activity;
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		activity.prefs.edit().putBoolean("isSound", isChecked).commit();
		AppConfig.soundEnabled = isChecked;
	}
}
