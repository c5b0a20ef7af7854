/*
 * Handles a tap on the settingText of a WallpaperInfoBean row in WallpaperAdapter. For this app's
 * own package it calls IntentHelper.startEntry. Otherwise it rechecks the APK at path and launches
 * the installed package, installs a valid file, or queues a download task, just as the icon
 * listener does.
 */
package com.fendetra.waterripple.adapter;

import android.os.Environment;
import android.view.View;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.dao.WallpaperInfoBean;
import com.fendetra.waterripple.utils.ApkInstaller;
import com.fendetra.waterripple.utils.ExitApplication;
import com.fendetra.waterripple.utils.FileUtils;
import com.fendetra.waterripple.utils.IntentHelper;
import com.fendetra.waterripple.utils.PathUtil;

class WallpaperSettingListener implements View.OnClickListener {
	final WallpaperAdapter adapter;
	private final WallpaperInfoBean bean;
	private final String path;
	private final ViewHolder holder;
	
	WallpaperSettingListener(WallpaperAdapter adapter, WallpaperInfoBean bean, String path, ViewHolder holder) {
		this.adapter = adapter;
		this.bean = bean;
		this.path = path;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// Rows of this app's own package carry the R.string.install label and skip every file
		// check.
		if (adapter.activity.getPackageName().equals(bean.getPackageName())) {
			IntentHelper.startEntry(adapter.activity);
		} else {
			boolean isApkValid = FileUtils.isApkFileValid(
					adapter.activity.getPackageManager(),
					path);
			if (isApkValid) {
				String settingText = holder.settingText.getText().toString();
				if (settingText.equals(adapter.activity.getString(R.string.star))) {
					ApkInstaller.launch(adapter.activity, bean.getPackageName());
					ExitApplication.getInstance().finishAll();
				} else {
					// This directory, joined with the download URL's file name, gives path, so the
					// validated file is the one installed.
					String installPath = Environment.getExternalStorageDirectory().getPath()
							+ "/livewallpaper365/download/wallpaper";
					ApkInstaller.install(
							adapter.activity,
							installPath,
							PathUtil
							.getFileName(bean.getDownloadUrl()));
				}
			} else {
				try {
					// Wallpaper tasks carry preview and detail and a null summary; failures are
					// printed and ignored.
					adapter.activity.manageInterface.addTask("wall_"
								+ bean.getId(), bean.getDescription(),
								bean.getIconUrl(), bean.getDownloadUrl(), bean.getPackageName(),
								bean.getPreview(),
								bean.getDetail(), null, -1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

}
