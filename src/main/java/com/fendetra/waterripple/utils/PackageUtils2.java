/*
 * Reports whether a service whose class name matches is among the running services listed by
 * ActivityManager.
 */
package com.fendetra.waterripple.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class PackageUtils2 {

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for all running services, so no entry is cut off before the
		// search.
		List services = manager.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < services.size(); i++) {
			ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) services.get(i);
			// Only the class name is compared, not the package, and a null className throws
			// NullPointerException here.
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
