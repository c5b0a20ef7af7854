package com.fendetra.waterripple;

import com.fendetra.waterripple.receiver.MyInstalledReceiver;

/**
 * 安装广播：已安装的壁纸或应用标为“启动”
 */
class PushInstallListener implements MyInstalledReceiver.InstallListener {
	final PushActivity activity;

	PushInstallListener(PushActivity activity) {
		this.activity = activity;
	}

	public void onPackageAdded(String packageName) {
		activity.markFavorite(packageName);
	}

	public void onPackageRemoved(String packageName) {
	}
}
