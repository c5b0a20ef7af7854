/*
 * Hands each pushed event to the listener on one worker thread, so events are handled one at a
 * time in push order. The listener receives the same event object later, on that thread.
 */
package com.fendetra.waterripple.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务队列：在自己的线程上按顺序把事件交给监听者，提交方立即返回
 */
public class TaskQueue {
	private final TaskListListener listener;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public TaskQueue(TaskListListener listener) {
		this.listener = listener;
	}

	public void push(final TaskEvent event) {
		executor.execute(new Runnable() {
			public void run() {
				listener.onTaskEvent(event);
			}
		});
	}
}
