/*
 * Pairs an icon resource with a title for one list entry.
 */
package com.fendetra.waterripple.dao;

/**
 * “推荐”入口
 */
public class RecommendItemBean {
	private int iconResId;
	private String title;

	public RecommendItemBean(int iconResId, String title) {
		this.iconResId = iconResId;
		this.title = title;
	}

	public int getIconResId() {
		return iconResId;
	}
}
