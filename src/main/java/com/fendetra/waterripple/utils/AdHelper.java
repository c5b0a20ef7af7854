/*
 * Keeps the ad library's interstitial call behind one static method for activities.
 */
package com.fendetra.waterripple.utils;

import android.app.Activity;

import com.lllfy.newad.core.AdManager;

public class AdHelper {

	/**
	 * 插屏广告
	 */
	public static void showInterstitial(Activity activity) {
		AdManager.showInterstitial(activity);
	}
}
