/*
 * On install, a MainActivity in front handles the package itself; otherwise, and on any removal,
 * the grid just redraws its cells from current state.
 */
package com.fendetra.waterripple;

import com.fendetra.waterripple.receiver.MyInstalledReceiver;

/**
 * 安装广播：已安装的壁纸或应用标为“启动”，卸载的按状态重新显示
 */
class InstallCallback implements MyInstalledReceiver.InstallListener {
	final MainActivity activity;

	InstallCallback(MainActivity activity) {
		this.activity = activity;
	}

	public void onPackageAdded(String packageName) {
		if (activity.isFront()) {
			activity.onPackageInstalled(packageName);
		} else {
			activity.pageGrid.invalidateViews();
		}
	}

	public void onPackageRemoved(String packageName) {
		activity.pageGrid.invalidateViews();
	}
}
