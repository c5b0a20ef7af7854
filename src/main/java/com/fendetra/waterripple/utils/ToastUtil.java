/*
 * Builds a Toast whose view is a plain TextView with the given text and colour; the caller still
 * has to call show().
 */
package com.fendetra.waterripple.utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

	public static Toast makeText(Context context, String text, int duration, int textColor) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(textColor);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}
}
