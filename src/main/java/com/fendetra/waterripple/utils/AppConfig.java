/*
 * Process-wide settings live here as mutable static fields that other classes write and read. Only
 * the background image has a default, so each of the others stays 0, false or null until some code
 * assigns it.
 */
package com.fendetra.waterripple.utils;

/**
 * 全局配置
 */
public class AppConfig {
	// 下载完成统计时代替用户id发送
	public static final String DONE_TYPE = "done";

	public static String userId;

	public static int launchCount;

	// 外部存储下的缩略图、更新包目录
	public static String imageDir;

	public static String updateDir;

	// 首次启动引导的尺寸
	public static int guideWidth;

	public static int guideHeight;

	public static int rippleMode;

	public static float rippleSize;

	public static boolean soundEnabled;

	// 波纹下的背景图
	public static int backgroundImage = com.fendetra.bluewaterripple.R.drawable.water_background;
}
