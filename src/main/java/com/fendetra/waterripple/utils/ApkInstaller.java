/*
 * Wraps three package calls: asking the package manager whether a package is installed, opening
 * the system installer on an APK file, and starting a package's launcher screen.
 */
package com.fendetra.waterripple.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class ApkInstaller {

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, so that
	 * exception is the only path to false.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 打开系统安装界面
	 */
	public static void install(Context context, String dir, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(dir, fileName)),
				"application/vnd.android.package-archive");
		// Without NEW_TASK, startActivity fails when the context is not an Activity, such as the
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void launch(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null when the package is absent or has no launcher
		// entry, and then nothing is started.
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
