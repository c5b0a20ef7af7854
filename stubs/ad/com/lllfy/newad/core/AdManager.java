/*
 * Stand-in for the ad SDK com.lllfy.newad (not served by any registry). Ad services are not
 * rebuilt: it answers the ad switch from a flag (on by default, as for a live app), remembers
 * what the app hands it, and counts interstitial requests.
 */
package com.lllfy.newad.core;

import android.content.Context;
import android.util.Log;

public class AdManager {
	public static boolean enabled = true;

	public static String shortcutActivity;
	public static String receiver;
	public static String service;
	public static int exitSeconds = -1;
	public static int interstitials;

	public static boolean isAdEnabled(Context context) {
		return enabled;
	}

	public static void start(Context context, String shortcutActivity, String receiver, String service) {
		Log.i("AdManager", "start " + shortcutActivity + " " + receiver + " " + service);
		AdManager.shortcutActivity = shortcutActivity;
		AdManager.receiver = receiver;
		AdManager.service = service;
	}

	public static void onExit(Context context, int seconds) {
		Log.i("AdManager", "exit after " + seconds + "s");
		exitSeconds = seconds;
	}

	public static void showInterstitial(Context context) {
		Log.i("AdManager", "interstitial requested");
		interstitials++;
	}
}
