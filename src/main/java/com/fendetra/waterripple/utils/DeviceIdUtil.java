/*
 * Builds a device identifier from the secure ANDROID_ID joined to a screen size that setScreenSize
 * must store beforehand.
 */
package com.fendetra.waterripple.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtil {
	private static int width;

	private static int height;

	public static void setScreenSize(int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * 设备标识：ANDROID_ID 加屏幕尺寸
	 */
	public static String getDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Before setScreenSize runs, both sizes are 0, giving "<id>_0x0"; a null ANDROID_ID
		// becomes the text "null".
		return androidId + "_" + width + "x" + height;
	}
}
