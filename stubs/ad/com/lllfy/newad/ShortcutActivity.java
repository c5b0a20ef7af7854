/*
 * Stand-in for the ad SDK com.lllfy.newad (not served by any registry): a plain Activity in
 * place of the SDK's shortcut activity, so that the app's MyActivity can extend it.
 */
package com.lllfy.newad;

import android.app.Activity;

public class ShortcutActivity extends Activity {
}
