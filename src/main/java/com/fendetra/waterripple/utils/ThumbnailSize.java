package com.fendetra.waterripple.utils;

/**
 * 第一张缩略图的尺寸，measureFlag 为 1 时由 WallpaperAdapter 记录
 */
public class ThumbnailSize {
	public static int width;

	public static int height;

	/**
	 * These static fields are shared by the whole process; width and height stay 0 until recorded.
	 */
	public static int measureFlag;
}
