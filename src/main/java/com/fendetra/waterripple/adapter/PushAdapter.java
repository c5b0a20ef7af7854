/*
 * Binds a mixed list of WallpaperInfoBean and AerBean entries to push_list rows for PushActivity.
 * Each getView call reuses or inflates a row with its ViewHolder and loads the icon through
 * ImageLoader. It derives the settingText label from the state of the downloaded APK on external
 * storage and attaches fresh icon and setting listeners, which read that label through the shared
 * holder when tapped. Items of any other type only get the holder's background and position
 * refreshed and keep their previous text and listeners.
 */
package com.fendetra.waterripple.adapter;

import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.PushActivity;
import com.fendetra.waterripple.dao.AerBean;
import com.fendetra.waterripple.dao.WallpaperInfoBean;
import com.fendetra.waterripple.utils.ApkInstaller;
import com.fendetra.waterripple.utils.DisplayUtil;
import com.fendetra.waterripple.utils.FileUtils;
import com.fendetra.waterripple.utils.ImageLoader;
import com.fendetra.waterripple.utils.PathUtil;

import java.io.File;
import java.util.List;

public class PushAdapter extends BaseAdapter {
	
	PushActivity activity;

	private final LayoutInflater inflater;
	/**
	 * This is a raw list whose elements are tested with instanceof in getView, so it may mix bean
	 * types.
	 */
	private List items;

	public PushAdapter(PushActivity activity, List items) {
		this.activity = activity;
		this.items = items;
		inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Views are inflated and looked up only once per row; a recycled convertView brings its
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.push_list, parent, false);
			holder = new ViewHolder();

			holder.iconView = (ImageView) convertView.findViewById(R.id.push_wallpaper_icon);
			holder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.push_wallpaper_info);
			// The info area is one third of the screen height, e.g. 1920 px gives 640.
			holder.infoLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					DisplayUtil.screenHeight / 3));
			holder.describeText = (TextView) convertView.findViewById(R.id.push_wallpaper_describe);
			holder.settingText = (TextView) convertView.findViewById(R.id.push_wallpaper_setting);
			// Width uses integer math with the multiply first: 720 px gives 1440 / 7 = 205, where
			// dividing first would give 204.
			holder.settingText.setLayoutParams(new RelativeLayout.LayoutParams(
					DisplayUtil.screenWidth * 2 / 7,
					DisplayUtil.dipToPx(activity, 28.0F)));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind because the holder may still carry the background of another row.
		holder.iconView.setBackgroundResource(R.drawable.plus_page_click);

		// Stored before ImageLoader.display receives the holder, so the holder carries the row it
		// is bound to now.
		holder.position = position;
		Object item = items.get(position);

		try {
			activity.manageInterface.getState(0);
		} catch (Exception e) {
			// ignored
		}

		if (item instanceof WallpaperInfoBean) {
			WallpaperInfoBean wallInfo = (WallpaperInfoBean) item;

			// This is the same key the wallpaper listeners pass to addTask.
			holder.tagKey = "wall_" + wallInfo.getId();
			final String packagePath = Environment.getExternalStorageDirectory().getPath()
					+ "/livewallpaper365/download/wallpaper" + File.separator
					+ PathUtil.getFileName(wallInfo.getDownloadUrl());

			ImageLoader.getInstance().display(wallInfo.getIconUrl(), position, holder);
			holder.describeText.setText(wallInfo.getDescription());
			// Label states: no file gives unload, and a file that is not a valid APK gives load. A
			// valid APK gives star if its package is installed and uninstall if not.
			if (FileUtils.isFileExist(packagePath)) {
				boolean isApkValid = FileUtils.isApkFileValid(
						activity.getPackageManager(),
						packagePath);
				if (isApkValid) {
					boolean installed = ApkInstaller.isInstalled(activity, wallInfo.getPackageName());
					if (installed) {
						holder.settingText.setText(activity.getString(R.string.star));
					} else {
						holder.settingText.setText(activity.getString(R.string.uninstall));
					}
				} else {
					holder.settingText.setText(activity.getString(R.string.load));
				}
			} else {
				holder.settingText.setText(activity.getString(R.string.unload));
			}

			// New listeners are created on each bind, so a recycled row never keeps the path or
			// bean of the item it showed before.
			holder.iconView.setOnClickListener(new PushWallpaperIconListener(this,
					packagePath, holder, wallInfo));

			holder.settingText.setOnClickListener(new PushWallpaperSettingListener(
					this, packagePath, holder, wallInfo));
		} else if (item instanceof AerBean) {
			AerBean aer = (AerBean) item;

			holder.tagKey = "aer_" + aer.getId();
			ImageLoader.getInstance().display(aer.getIconUrl(), position, holder);
			holder.describeText.setText(aer.getDescription());
			// Aer downloads live under a separate aer directory, with the file name taken from the
			// download URL by PathUtil.
			final String packagePath = Environment.getExternalStorageDirectory().getPath()
					+ "/livewallpaper365/download/aer" + File.separator
					+ PathUtil.getFileName(aer.getDownloadUrl());

			if (FileUtils.isFileExist(packagePath)) {
				boolean isApkValid = FileUtils.isApkFileValid(
						activity.getPackageManager(),
						packagePath);
				if (isApkValid) {
					boolean installed = ApkInstaller.isInstalled(activity, aer.getPackageName());
					if (installed) {
						holder.settingText.setText(activity.getString(R.string.star));
					} else {
						holder.settingText.setText(activity.getString(R.string.uninstall));
					}
				} else {
					holder.settingText.setText(activity.getString(R.string.load));
				}
			} else {
				holder.settingText.setText(activity.getString(R.string.unload));
			}

			holder.settingText.setOnClickListener(new PushAerSettingListener(this,
					packagePath, holder, aer));

			holder.iconView.setOnClickListener(new PushAerIconListener(this,
					packagePath, holder, aer));
		}

		return convertView;
	}

}
