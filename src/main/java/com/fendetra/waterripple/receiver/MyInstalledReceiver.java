/*
 * Reports package additions and removals to one listener by package name; other actions, and
 * intents without data, are ignored.
 */
package com.fendetra.waterripple.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 应用安装、卸载广播
 */
public class MyInstalledReceiver extends BroadcastReceiver {

	public interface InstallListener {
		void onPackageAdded(String packageName);

		void onPackageRemoved(String packageName);
	}

	private InstallListener listener;

	public void setListener(InstallListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener == null || intent.getData() == null) {
			return;
		}
		// For a package URI the scheme-specific part is the bare name, e.g.
		// package:com.example.app gives com.example.app.
		String packageName = intent.getData().getSchemeSpecificPart();
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			listener.onPackageAdded(packageName);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			listener.onPackageRemoved(packageName);
		}
	}
}
