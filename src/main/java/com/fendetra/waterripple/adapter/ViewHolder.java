/*
 * Caches one row's views and is set as the row's tag, plus the item key (tagKey) and the position
 * of its latest bind.
 */
package com.fendetra.waterripple.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {
	public ImageView iconView;
	public RelativeLayout infoLayout;
	public TextView describeText;
	public TextView settingText;
	public String tagKey;
	public int position;
}
