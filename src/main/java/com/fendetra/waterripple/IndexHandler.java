/*
 * After a load result, waits out the rest of the splash delay, then posts the activity's pollTask.
 */
package com.fendetra.waterripple;

import android.os.Handler;
import android.os.Message;

/**
 * 加载成功或失败都进入主页（失败时主页用上次缓存的列表），启动页至少显示 delayMillis
 */
class IndexHandler extends Handler {
    final IndexActivity activity;

    IndexHandler(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        long elapsed = System.currentTimeMillis() - activity.startTime;
        // E.g. delayMillis 3000 with 1200 ms elapsed posts after 1800 ms; at 3500 ms elapsed max
        // gives 0, so it runs at once.
        postDelayed(activity.pollTask, Math.max(0, activity.delayMillis - elapsed));
    }
}
