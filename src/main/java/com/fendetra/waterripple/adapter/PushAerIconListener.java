/*
 * Handles a tap on an AerBean row's icon in PushAdapter. It rechecks the APK at path and, when it
 * is valid, launches the installed package or installs the file; otherwise it queues a download
 * through PushActivity's manageInterface.
 */
package com.fendetra.waterripple.adapter;

import android.os.Environment;
import android.view.View;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.dao.AerBean;
import com.fendetra.waterripple.utils.ApkInstaller;
import com.fendetra.waterripple.utils.ExitApplication;
import com.fendetra.waterripple.utils.FileUtils;
import com.fendetra.waterripple.utils.PathUtil;

class PushAerIconListener implements View.OnClickListener {
	final PushAdapter adapter;
	private final String path;
	private final ViewHolder holder;
	private final AerBean item;
	
	PushAerIconListener(PushAdapter adapter, String path, ViewHolder holder, AerBean item) {
		this.adapter = adapter;
		this.path = path;
		this.holder = holder;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		boolean isApkValid = FileUtils.isApkFileValid(
				adapter.activity.getPackageManager(), path);
		if (isApkValid) {
			String settingText = holder.settingText.getText().toString();
			// R.string.star is what PushAdapter shows for a valid APK whose package is installed;
			// any other label means the file is installed instead of launched.
			if (settingText.equals(adapter.activity.getString(R.string.star))) {
				ApkInstaller.launch(adapter.activity, item.getPackageName());
				ExitApplication.getInstance().finishAll();
			} else {
				String installPath = Environment.getExternalStorageDirectory().getPath()
						+ "/livewallpaper365/download/aer";
				ApkInstaller.install(
						adapter.activity,
						installPath,
						PathUtil.getFileName(item.getDownloadUrl()));
			}
		} else {

			try {
				// A failed addTask is printed and does not leave onClick; the "aer_" key matches
				// holder.tagKey.
				adapter.activity.manageInterface.addTask(
						"aer_"
								+ item.getId(),
								item.getDescription(),
								item.getIconUrl(),
								item.getDownloadUrl(),
								item.getPackageName(),
								null, null,
								item.getSummary(), -1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
