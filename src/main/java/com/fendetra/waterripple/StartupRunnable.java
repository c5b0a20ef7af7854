/*
 * Polls every 100 ms until ThumbnailSize has a nonzero width and height, then copies both into
 * AppConfig and has MainActivity fit the guide to them.
 */
package com.fendetra.waterripple;

import com.fendetra.waterripple.utils.AppConfig;
import com.fendetra.waterripple.utils.ThumbnailSize;

/**
 * 首次启动：按第一张缩略图的尺寸显示引导，尺寸未知时稍后再试
 */
class StartupRunnable implements Runnable {
	final MainActivity activity;

	StartupRunnable(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// Set on every pass, retries included.
		ThumbnailSize.measureFlag = 1;
		if (ThumbnailSize.width == 0 || ThumbnailSize.height == 0) {
			// 重新取一次格子，已布局的缩略图才有尺寸
			activity.pageGrid.invalidateViews();
			activity.handler.postDelayed(this, 100);
			return;
		}
		AppConfig.guideWidth = ThumbnailSize.width;
		AppConfig.guideHeight = ThumbnailSize.height;
		activity.adjustGuideLayout();
	}
}
