package com.fendetra.waterripple;

import com.fendetra.waterripple.receiver.MyInstalledReceiver;

/**
 * 安装广播：已安装的壁纸或应用标为“启动”
 */
class InstallCallback implements MyInstalledReceiver.InstallListener {
	final MainActivity activity;

	InstallCallback(MainActivity activity) {
		this.activity = activity;
	}

	public void onPackageAdded(String packageName) {
		activity.onItemStarred(packageName);
	}

	public void onPackageRemoved(String packageName) {
	}
}
