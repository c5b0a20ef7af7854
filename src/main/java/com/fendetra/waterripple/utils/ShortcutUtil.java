/*
 * Asks the launcher, by broadcast, to add a home screen shortcut that opens the target class with
 * the given name and icon.
 */
package com.fendetra.waterripple.utils;

import android.app.Activity;
import android.content.Intent;

public class ShortcutUtil {

	/**
	 * 请求桌面添加快捷方式
	 */
	public static void addShortcut(Activity activity, Class target, String name, int iconRes) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// A false "duplicate" extra asks the launcher not to add a second shortcut with the same
		// name.
		shortcut.putExtra("duplicate", false);
		Intent launch = new Intent(activity, target);
		// The launch intent is explicit; ACTION_MAIN marks it as a main entry.
		launch.setAction(Intent.ACTION_MAIN);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, iconRes));
		// The broadcast returns nothing, so whether a launcher added the shortcut is not reported.
		activity.sendBroadcast(shortcut);
	}
}
