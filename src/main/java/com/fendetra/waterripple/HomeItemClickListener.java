/*
 * Routes a click on an installed-wallpaper row by its package and by which view was tapped.
 */
package com.fendetra.waterripple;

import android.view.View;

import com.fendetra.waterripple.utils.ApkInstaller;
import com.fendetra.waterripple.utils.IntentHelper;

/**
 * 已装壁纸的点击：本应用的壁纸图标进设置、按钮去设置壁纸；其他壁纸启动该应用
 */
class HomeItemClickListener implements View.OnClickListener {
	final HomeWallActivity activity;
	private final String packageName;
	private final boolean icon;

	HomeItemClickListener(HomeWallActivity activity, String packageName, boolean icon) {
		this.activity = activity;
		this.packageName = packageName;
		this.icon = icon;
	}

	public void onClick(View view) {
		// Another package is launched; for this app's own row the icon opens SettingActivity and
		// the text button goes to setting the wallpaper.
		if (!activity.getPackageName().equals(packageName)) {
			ApkInstaller.launch(activity, packageName);
		} else if (icon) {
			IntentHelper.startActivityOf(activity, SettingActivity.class);
		} else {
			IntentHelper.startEntry(activity);
		}
	}
}
