/*
 * Calls renderer.onRefresh for every broadcast it receives, whatever the action; the intent filter
 * chosen at registration decides when.
 */
package com.fendetra.waterripple.renderer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 灭屏时重新加载背景，亮屏后显示新的背景
 */
public class ScreenOffReceiver extends BroadcastReceiver {
    private final RippleRenderer renderer;

    public ScreenOffReceiver(RippleRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        renderer.onRefresh();
    }
}
