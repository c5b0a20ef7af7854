/*
 * Starts and stops download threads to match the saved task list. refresh asks a TaskListListener
 * for the tasks, starts a thread for each state 2 task not yet running, and stops the running one
 * of each state 1 task. A static map of task id to Download, locked on itself, is shared by all
 * dispatchers. Each Download streams its URL into a file, reports every chunk and one final state,
 * then leaves the map.
 */
package com.fendetra.waterripple.download;

import android.os.Environment;

import com.fendetra.waterripple.entity.DownloadTask;
import com.fendetra.waterripple.utils.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载调度：按保存的任务状态开始（2）或暂停（1）下载
 */
public class TaskDispatcher {
	private final ProgressListener progressListener;

	private final StateListener stateListener;

	// 正在下载的任务 id -> Download，各调度器共用：服务再次启动时，新的调度器接着看见还在下载的任务
	private static final HashMap downloads = new HashMap();

	public TaskDispatcher(ProgressListener progressListener, StateListener stateListener) {
		this.progressListener = progressListener;
		this.stateListener = stateListener;
	}

	public void refresh(TaskListListener listener) {
		// The listener fills the list while the lock is held, so no thread joins or leaves the map
		// during the pass.
		synchronized (downloads) {
			ArrayList tasks = new ArrayList();
			listener.updateTasks(tasks);
			for (int i = 0; i < tasks.size(); i++) {
				DownloadTask task = (DownloadTask) tasks.get(i);
				Download running = (Download) downloads.get(task.getId());
				// A task listed twice, or already running, finds an entry and is not started
				// again.
				if (task.getState() == 2 && running == null) {
					Download download = new Download(task);
					downloads.put(task.getId(), download);
					new Thread(download).start();
				} else if (task.getState() == 1 && running != null) {
					// The entry goes before the thread sees the flag, so a later refresh can
					// restart the same id at once.
					downloads.remove(task.getId());
					running.stopped = true;
				}
			}
		}
	}

	/**
	 * 是否有任务正在下载
	 */
	public static boolean isDownloading() {
		synchronized (downloads) {
			return !downloads.isEmpty();
		}
	}

	void finish(Download download) {
		synchronized (downloads) {
			// The identity check stops a paused, replaced thread from removing its successor's
			// entry under the same id.
			if (downloads.get(download.task.getId()) == download) {
				downloads.remove(download.task.getId());
			}
		}
	}

	/**
	 * 文件位置：外部存储 /livewallpaper365/download/wallpaper 或 aer（extra 不为空）
	 */
	static File targetFile(DownloadTask task) {
		return new File(Environment.getExternalStorageDirectory().getPath()
				+ "/livewallpaper365/download/" + (task.getExtra() == null ? "wallpaper" : "aer"),
				PathUtil.getFileName(task.getDownloadUrl()));
	}

	class Download implements Runnable {
		final DownloadTask task;

		/**
		 * Written by the refreshing thread and read by the download thread, hence volatile.
		 */
		volatile boolean stopped;

		Download(DownloadTask task) {
			this.task = task;
		}

		public void run() {
			File file = targetFile(task);
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(task.getDownloadUrl()).openConnection();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new java.io.IOException("HTTP " + conn.getResponseCode());
				}
				// getContentLength returns -1 when the length is unknown, and that value reaches
				// listeners as total.
				long total = conn.getContentLength();
				file.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				long progress = 0;
				int len;
				// The flag is checked before each read, so a pause stops after at most one more
				// 4096-byte chunk and keeps the partial file.
				while (!stopped && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					progress += len;
					progressListener.onProgress(progress, total, task);
				}
				out.close();
				in.close();
				conn.disconnect();
				// 先报告状态（完成时存为 4），再离开下载集合，免得其间的刷新按状态 2 重新下载
				stateListener.onStateChange(task, stopped ? 106 : 100);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, a non-200 response included, deletes the partial file and reports
				// 105.
				file.delete();
				stateListener.onStateChange(task, 105);
			} finally {
				finish(this);
			}
		}
	}
}
