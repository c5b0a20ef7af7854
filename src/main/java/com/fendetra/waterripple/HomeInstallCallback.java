/*
 * Keeps HomeWallActivity's installed-wallpaper list in step with package installs and removals.
 */
package com.fendetra.waterripple;

import com.fendetra.waterripple.receiver.MyInstalledReceiver;

/**
 * 安装广播：装上的壁纸加入列表，卸载的移除
 */
class HomeInstallCallback implements MyInstalledReceiver.InstallListener {
	final HomeWallActivity activity;

	HomeInstallCallback(HomeWallActivity activity) {
		this.activity = activity;
	}

	public void onPackageAdded(String packageName) {
		// The item is added before notifyDataSetChanged, so the refresh already includes it.
		activity.addPackageItems(packageName);
		activity.adapter.notifyDataSetChanged();
	}

	public void onPackageRemoved(String packageName) {
		activity.removeByPackage(packageName);
	}
}
