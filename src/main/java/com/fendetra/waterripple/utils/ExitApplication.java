/*
 * A single shared list records activities through addActivity, and finishAll finishes each of them
 * in the order they were added.
 */
package com.fendetra.waterripple.utils;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 记录打开的页面，启动壁纸后一起关闭
 */
public class ExitApplication {
	private static ExitApplication instance = new ExitApplication();

	/**
	 * Holds strong references, so every added activity stays reachable until finishAll runs.
	 */
	private ArrayList activities = new ArrayList();

	public static ExitApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishAll() {
		for (int i = 0; i < activities.size(); i++) {
			((Activity) activities.get(i)).finish();
		}
		// Clearing the list keeps a later finishAll from finishing the same activities again.
		activities.clear();
	}
}
