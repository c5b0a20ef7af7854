/*
 * Turns download broadcasts into button text for the matching item on PushActivity, and starts
 * installing a finished download only while the activity is in front.
 */
package com.fendetra.waterripple;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.receiver.MyDownLoadReceiver;

/**
 * 下载广播：更新对应格子的按钮文字，下载完成后打开安装
 */
class PushDownloadListener implements MyDownLoadReceiver.DownloadListener {
	final PushActivity activity;

	PushDownloadListener(PushActivity activity) {
		this.activity = activity;
	}

	public void onDownload(String id, int state, long progress, long total) {
		switch (state) {
		case 2:
			if (progress >= 0 && total > 0) {
				// Unknown sizes are skipped; e.g. progress 1 of 3 gives 1*100/3 = 33, shown as
				// "33%", since integer division drops the remainder.
				activity.updateItemText(id, progress * 100 / total + "%");
			}
			break;
		case 4:
			activity.updateItemText(id, activity.getString(R.string.uninstall));
			if (activity.isFront()) {
				activity.installItem(id);
			}
			break;
		case 1:
			activity.updateItemText(id, activity.getString(R.string.load));
			break;
		case 5:
			activity.updateItemText(id, activity.getString(R.string.unload));
			break;
		}
	}
}
