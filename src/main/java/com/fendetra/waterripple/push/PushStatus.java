/*
 * Returns 1 when the "acer" cache holds anything and 0 when it reads back empty.
 */
package com.fendetra.waterripple.push;

import android.content.Context;

import com.fendetra.waterripple.utils.FileUtils;

public class PushStatus {

	/**
	 * 有服务器推荐数据（已缓存 acer 列表）时不为 0
	 */
	public static int getStatus(Context context) {
		return FileUtils.readCache(context, "acer").equals("") ? 0 : 1;
	}
}
