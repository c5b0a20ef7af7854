/*
 * Holds MainActivity for work posted to it; it overrides no message handling.
 */
package com.fendetra.waterripple;

import android.os.Handler;

/**
 * 主页面的 Handler，首次启动引导在其上执行
 */
class MainHandler extends Handler {
	final MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}
}
