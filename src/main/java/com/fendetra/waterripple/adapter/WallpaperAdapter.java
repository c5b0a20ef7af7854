/*
 * Binds MainActivity's list of RecommendItemBean, WallpaperInfoBean and AerBean entries to
 * wallpaper_list rows. A RecommendItemBean row shows only its icon resource and routes taps to
 * HomeEntryListener. Wallpaper and aer rows load their icon, compute the settingText label from
 * the APK on external storage, and get fresh icon and setting listeners. Those listeners read the
 * label back when tapped, so the label set here decides what a tap does; a wallpaper naming this
 * app's own package is labelled R.string.install and opens app screens instead.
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
import com.fendetra.waterripple.MainActivity;
import com.fendetra.waterripple.dao.AerBean;
import com.fendetra.waterripple.dao.RecommendItemBean;
import com.fendetra.waterripple.dao.WallpaperInfoBean;
import com.fendetra.waterripple.utils.ApkInstaller;
import com.fendetra.waterripple.utils.DisplayUtil;
import com.fendetra.waterripple.utils.FileUtils;
import com.fendetra.waterripple.utils.ImageLoader;
import com.fendetra.waterripple.utils.PathUtil;
import com.fendetra.waterripple.utils.ThumbnailSize;

import java.io.File;
import java.util.List;

public class WallpaperAdapter extends BaseAdapter {

	MainActivity activity;

	private final LayoutInflater inflater;
	/**
	 * This is a raw list; getView branches on the runtime type of each element.
	 */
	private List items;

	public WallpaperAdapter(MainActivity activity, List items) {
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
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// the last row is always inflated anew
		if (convertView == null || position >= items.size() - 1) {
			convertView = inflater.inflate(R.layout.wallpaper_list, parent, false);
			holder = new ViewHolder();

			holder.iconView = (ImageView) convertView.findViewById(R.id.wallpaper_icon);
			holder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.main_wallpaper_info);
			// The info area takes a third of the screen height, e.g. 1920 px gives 640.
			holder.infoLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					DisplayUtil.screenHeight / 3));
			holder.describeText = (TextView) convertView.findViewById(R.id.wallpaper_describe);
			holder.settingText = (TextView) convertView.findViewById(R.id.wallpaper_setting);
			// Integer math multiplies before dividing: a 720 px screen gives 1440 / 7 = 205 px,
			// not the 204 that 720 / 7 * 2 would give.
			holder.settingText.setLayoutParams(new RelativeLayout.LayoutParams(
					DisplayUtil.screenWidth * 2 / 7,
					DisplayUtil.dipToPx(activity, 28.0F)));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset before the type branches because the holder may have shown another item; the
		// RecommendItemBean branch overrides it.
		holder.iconView.setBackgroundResource(R.drawable.plus_page_click);

		holder.position = position;
		Object item = items.get(position);

		try {
			activity.manageInterface.getState(0);
		} catch (Exception e) {
			// ignored
		}

		if (item instanceof RecommendItemBean) {
			// Both texts are hidden here, so the other branches must set them VISIBLE again when
			// this row view is recycled.
			holder.describeText.setVisibility(View.INVISIBLE);
			holder.settingText.setVisibility(View.INVISIBLE);
			holder.iconView.setBackgroundResource(((RecommendItemBean) item)
					.getIconResId());
			holder.iconView.setOnClickListener(new HomeEntryListener(this));
		} else if (item instanceof WallpaperInfoBean) {
			holder.iconView.setVisibility(View.VISIBLE);
			holder.describeText.setVisibility(View.VISIBLE);

			holder.settingText.setVisibility(View.VISIBLE);
			WallpaperInfoBean wallInfo = (WallpaperInfoBean) item;

			holder.tagKey = "wall_" + wallInfo.getId();
			final String packagePath = Environment.getExternalStorageDirectory().getPath()
					+ "/livewallpaper365/download/wallpaper" + File.separator
					+ PathUtil.getFileName(wallInfo.getDownloadUrl());

			// Rows whose bean has no id show the local thumbnail drawable instead of a loaded
			// icon.
			if (wallInfo.getId() != null) {
				ImageLoader.getInstance().display(wallInfo.getIconUrl(), position, holder);
			} else {
				holder.iconView.setBackgroundResource(R.drawable.thumbnail);
			}
			
			// Captures the icon size while measureFlag is 1. getWidth and getHeight return 0 until
			// the view is laid out, so the capture repeats on later binds until both are nonzero.
			if (ThumbnailSize.measureFlag == 1 && (ThumbnailSize.width == 0 || ThumbnailSize.height == 0)) {
				ThumbnailSize.width = holder.iconView.getWidth();
				ThumbnailSize.height = holder.iconView.getHeight();
			}

			holder.describeText.setText(wallInfo.getDescription());
			// Checked first: a bean naming this app's own package gets R.string.install without
			// any file check.
			if (activity.getPackageName().equals(wallInfo.getPackageName())) {
				holder.settingText.setText(activity.getString(R.string.install));
			} else if (FileUtils.isFileExist(packagePath)) {
				// Label states: no file gives unload and an invalid APK gives load. A valid APK
				// gives star if its package is installed and uninstall if not.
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

			// Listeners are rebuilt on every bind so they carry this row's bean and path, not
			// those of a recycled row.
			holder.iconView.setOnClickListener(new WallpaperIconListener(this,
					wallInfo, packagePath, holder));

			holder.settingText.setOnClickListener(new WallpaperSettingListener(
					this, wallInfo, packagePath, holder));
		} else if (item instanceof AerBean) {
			AerBean aer = (AerBean) item;
			// Made visible again in case this view last showed a RecommendItemBean.
			holder.describeText.setVisibility(View.VISIBLE);
			holder.settingText.setVisibility(View.VISIBLE);

			holder.tagKey = "aer_" + aer.getId();
			ImageLoader.getInstance().display(aer.getIconUrl(), position, holder);
			holder.describeText.setText(aer.getDescription());
			// Aer files sit in their own download directory, with the file name taken from the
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

			holder.settingText.setOnClickListener(new AerSettingListener(this,
					packagePath, holder, aer));

			holder.iconView.setOnClickListener(new AerIconListener(this,
					packagePath, holder, aer));
		}

		return convertView;
	}

}
