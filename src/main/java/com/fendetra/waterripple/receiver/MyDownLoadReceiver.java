/*
 * Forwards each download broadcast's id, state, progress and file length to the one registered
 * listener; without a listener it does nothing.
 */
package com.fendetra.waterripple.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 下载状态广播（ManageService.ACTION）
 */
public class MyDownLoadReceiver extends BroadcastReceiver {

	public interface DownloadListener {
		void onDownload(String id, int state, long progress, long total);
	}

	private DownloadListener listener;

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			// Missing extras arrive as state 0, which the shown listeners ignore, and as -1
			// progress and length, which keep them from showing a percentage.
			listener.onDownload(intent.getStringExtra("_id"),
					intent.getIntExtra("_state", 0),
					intent.getLongExtra("_progress", -1L),
					intent.getLongExtra("_file_lenght", -1L));
		}
	}
}
