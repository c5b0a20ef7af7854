/*
 * Starts MainActivity, then finishes the splash so Back does not return to it.
 */
package com.fendetra.waterripple;

import android.content.Intent;

/**
 * 打开主页并关闭启动页
 */
class PollTask implements Runnable {
    final IndexActivity activity;

    PollTask(IndexActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
