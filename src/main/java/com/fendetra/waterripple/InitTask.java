/*
 * On a background thread, registers the device only when no "userid" is saved, then always loads
 * the server list.
 */
package com.fendetra.waterripple;

/**
 * 启动页后台线程：未注册时先注册设备，再加载服务器列表
 */
class InitTask implements Runnable {
    final IndexActivity activity;

    InitTask(IndexActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.prefs.getString("userid", "").equals("")) {
            activity.registerDevice();
        }
        activity.loadServerData();
    }
}
