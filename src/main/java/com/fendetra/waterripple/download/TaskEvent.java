/*
 * Carries one DownloadTask from TaskQueue.push to TaskListListener.onTaskEvent.
 */
package com.fendetra.waterripple.download;

import com.fendetra.waterripple.entity.DownloadTask;

/**
 * 任务事件
 */
public class TaskEvent {
	public DownloadTask task;
}
