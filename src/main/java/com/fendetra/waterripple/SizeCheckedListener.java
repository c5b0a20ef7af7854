/*
 * Saves the checked radio button's value under "size" through putFloatPref, which receives it as a
 * string; an unlisted id writes nothing.
 */
package com.fendetra.waterripple;

import android.widget.RadioGroup;

import com.fendetra.bluewaterripple.R;

/**
 * 波纹大小：小 1，中 5，大 20
 */
class SizeCheckedListener implements RadioGroup.OnCheckedChangeListener {
	final SettingActivity activity;

	SizeCheckedListener(SettingActivity activity) {
		this.activity = activity;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.size_small:
			activity.putFloatPref("size", "1");
			break;
		case R.id.size_mid:
			activity.putFloatPref("size", "5");
			break;
		case R.id.size_big:
			activity.putFloatPref("size", "20");
			break;
		}
	}
}
