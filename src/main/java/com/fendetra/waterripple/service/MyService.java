/*
 * Does no work of its own and refuses binding, since onBind returns null.
 */
package com.fendetra.waterripple.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 交给广告 SDK 的服务
 */
public class MyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
