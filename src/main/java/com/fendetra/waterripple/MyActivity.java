/*
 * Empty subclass that gives ShortcutActivity a class in this package.
 */
package com.fendetra.waterripple;

import com.lllfy.newad.ShortcutActivity;

public class MyActivity extends ShortcutActivity {

}
