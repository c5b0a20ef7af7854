/*
 * Serves TaskQueue events and fills the task list for TaskDispatcher.refresh, which holds its lock
 * meanwhile.
 */
package com.fendetra.waterripple.download;

import java.util.ArrayList;

public interface TaskListListener {
	void onTaskEvent(TaskEvent event);

	/**
	 * 用已保存的任务填充列表
	 */
	void updateTasks(ArrayList tasks);
}
