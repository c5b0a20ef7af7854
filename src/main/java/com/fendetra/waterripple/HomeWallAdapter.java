/*
 * Binds HomeWallActivity.displayList to rows of the wallpaper_list layout and reuses row views
 * through ViewHolder. A bean with a null id is drawn as this app's own wallpaper with a built-in
 * thumbnail and the install text. Any other bean gets a placeholder background, has its icon
 * loaded from its URL, and shows the star text.
 */
package com.fendetra.waterripple;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.adapter.ViewHolder;
import com.fendetra.waterripple.dao.WallpaperInfoBean;
import com.fendetra.waterripple.utils.ImageLoader;

/**
 * 已装壁纸列表：本应用的壁纸和已安装的推荐壁纸
 */
class HomeWallAdapter extends BaseAdapter {
	final HomeWallActivity activity;

	private final LayoutInflater inflater;

	HomeWallAdapter(HomeWallActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return activity.displayList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.displayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they shift when items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows look up their four child views once and keep them in the tag; recycled rows
		// read them back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wallpaper_list, parent, false);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.wallpaper_icon);
			holder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.main_wallpaper_info);
			holder.describeText = (TextView) convertView.findViewById(R.id.wallpaper_describe);
			holder.settingText = (TextView) convertView.findViewById(R.id.wallpaper_setting);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled holder still carries the previous row's position
		// and key; a null id makes the key "wall_null" through string concatenation.
		holder.position = position;
		WallpaperInfoBean bean = (WallpaperInfoBean) activity.displayList.get(position);
		holder.tagKey = "wall_" + bean.getId();
		holder.describeText.setText(bean.getDescription());
		if (bean.getId() == null) {
			holder.iconView.setBackgroundResource(R.drawable.thumbnail);
			holder.settingText.setText(activity.getString(R.string.install));
		} else {
			// The placeholder background is set before ImageLoader is asked for the icon of this
			// position and holder.
			holder.iconView.setBackgroundResource(R.drawable.plus_page_click);
			ImageLoader.getInstance().display(bean.getIconUrl(), position, holder);
			holder.settingText.setText(activity.getString(R.string.star));
		}
		// Listeners are rebuilt on each bind so a recycled row never keeps the package of the row
		// it showed before.
		holder.iconView.setOnClickListener(new HomeItemClickListener(activity, bean.getPackageName(), true));
		holder.settingText.setOnClickListener(new HomeItemClickListener(activity, bean.getPackageName(), false));
		return convertView;
	}
}
