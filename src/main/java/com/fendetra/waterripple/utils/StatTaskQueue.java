/*
 * Statistics requests are queued on one worker thread. Each enqueue builds the request URL on the
 * caller's thread, and the worker sends the requests one at a time with HttpHelper.get.
 */
package com.fendetra.waterripple.utils;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计队列：按顺序在工作线程上发送到统计地址
 */
public class StatTaskQueue {
	public static final String STAT_URL = "http://content.example/api/stat.php";

	private static StatTaskQueue instance = new StatTaskQueue();

	/**
	 * A single thread sends requests strictly in enqueue order, which
	 * HelpersTest.statsArriveInOrder checks.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static StatTaskQueue getInstance() {
		return instance;
	}

	/**
	 * @param action 0 展示，1 安装后启动，4 下载完成
	 */
	public void enqueue(Object item, int action, String key, String user) {
		// key and user are URL-encoded; String.valueOf turns a null user into "null", while a null
		// key throws here on the caller's thread.
		final String url = STAT_URL + "?key=" + URLEncoder.encode(key) + "&action=" + action
				+ "&user=" + URLEncoder.encode(String.valueOf(user));
		executor.execute(new Runnable() {
			public void run() {
				// The response is ignored, and a failed request is dropped without retry.
				HttpHelper.get(url);
			}
		});
	}
}
