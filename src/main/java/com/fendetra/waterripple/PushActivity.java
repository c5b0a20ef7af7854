/*
 * Builds the push screen's grid of wallpaper and promoted-app entries from two cached JSON files,
 * and reacts to downloads and package installs. onCreate parses the caches into pictureList,
 * wallpaperList and aerList. loadAll then prunes entries whose packages are this app or already
 * installed, moves downloaded wallpapers into displayList, and interleaves promoted entries with
 * the remaining wallpapers. displayList is handed to PushAdapter, and tag lookups, installs and
 * relabelling all search it, with tags of the form "wall_<id>" or "aer_<id>".
 */
package com.fendetra.waterripple;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lllfy.newad.core.AdManager;
import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.adapter.PushAdapter;
import com.fendetra.waterripple.adapter.ViewHolder;
import com.fendetra.waterripple.app.BaseAcitity;
import com.fendetra.waterripple.app.ManageService;
import com.fendetra.waterripple.dao.WallpaperInfoBean;
import com.fendetra.waterripple.dao.AerBean;
import com.fendetra.waterripple.receiver.MyDownLoadReceiver;
import com.fendetra.waterripple.receiver.MyInstalledReceiver;
import com.fendetra.waterripple.utils.AdHelper;
import com.fendetra.waterripple.utils.ApkInstaller;
import com.fendetra.waterripple.utils.AppConfig;
import com.fendetra.waterripple.utils.DisplayUtil;
import com.fendetra.waterripple.utils.ExitApplication;
import com.fendetra.waterripple.utils.FileUtils;
import com.fendetra.waterripple.utils.PathUtil;
import com.fendetra.waterripple.utils.RandomUtil;
import com.fendetra.waterripple.utils.StatTaskQueue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class PushActivity extends BaseAcitity {

	/**
	 * Filled from the "picture" array of the "acer" cache; only removeByPackage prunes it.
	 */
	private ArrayList pictureList = new ArrayList();
	/**
	 * Wallpapers parsed from the "wallpaper" cache. loadAll removes installed and downloaded ones,
	 * and insertAds copies what is left into displayList.
	 */
	private ArrayList wallpaperList = new ArrayList();
	/**
	 * Promoted entries from the "aer" array. addRandomAer and removeInstalledAer remove items, and
	 * insertAds reads them by position.
	 */
	private ArrayList aerList = new ArrayList();
	/**
	 * Grid contents in display order, passed to PushAdapter; it holds both WallpaperInfoBean and
	 * AerBean objects.
	 */
	private List displayList = new ArrayList();

	private PushAdapter adapter;

	private PackageManager packageManager;

	private MyDownLoadReceiver downloadReceiver;
	private MyInstalledReceiver installedReceiver;

	GridView pushGrid;

	private LinearLayout backLayout;

	private ImageView backIcon;

	public SharedPreferences prefs;

	/**
	 * Read from the "userid" preference (default "0") in onCreate and sent with each stat event
	 * here.
	 */
	public String userId;

	private LinearLayout homeWallLay;

	private ImageView homeWallIcon;

	private void setGridAdapter(PushAdapter adapter) {
		pushGrid.setAdapter(adapter);
	}

	/**
	 * Walks only the grid's currently attached child views, so cells not attached at the time are
	 * not touched. Each child must carry a ViewHolder tag, and a null tag matches nothing.
	 */
	void updateItemText(String tag, String str) {
		int i = pushGrid.getChildCount();
		for (int index = 0; index < i; index++) {

			View view = pushGrid.getChildAt(index);
			ViewHolder holder = (ViewHolder) view.getTag();
			if (tag != null && tag.equals(holder.tagKey)) {
				holder.settingText.setText(str);
			}
		}
	}

	/**
	 * Any exception is only printed, so if the first registration throws, the download receiver is
	 * not registered either.
	 */
	private void registerReceivers() {
		try {

			IntentFilter intentFilter = new IntentFilter();
			// 安装apk广播
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			// 卸载apk
			intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package broadcasts carry a package: data URI, so without this scheme the filter
			// would match none of them.
			intentFilter.addDataScheme("package");
			registerReceiver(installedReceiver, intentFilter);

			IntentFilter downloadFilter = new IntentFilter();
			downloadFilter.addAction(ManageService.ACTION);
			registerReceiver(downloadReceiver, downloadFilter);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Each parser catches its own failures, so a bad cache leaves its lists empty or partly
	 * filled.
	 */
	private void loadWallpapers() {
		String aerJson = FileUtils.readCache(this, "acer");
		parseAerJson(aerJson);
		String wallJson = FileUtils.readCache(this, "wallpaper");
		parseWallpaperJson(wallJson);
	}

	/**
	 * Resolves the tag to a display entry and installs its APK from the matching download folder,
	 * named by the file name of the entry's download URL. An unknown tag does nothing, and the
	 * else branch relies on findItemByTag returning only the two bean types.
	 */
	void installItem(String tag) {

		Object obj = findItemByTag(tag);
		if (obj != null) {
			if (obj instanceof WallpaperInfoBean) {
				ApkInstaller.install(this, Environment.getExternalStorageDirectory()
						+ "/livewallpaper365/download/wallpaper", PathUtil
						.getFileName(((WallpaperInfoBean) obj).getDownloadUrl()));
			} else {
				ApkInstaller.install(this, Environment.getExternalStorageDirectory()
						+ "/livewallpaper365/download/aer", PathUtil
						.getFileName(((AerBean) obj).getDownloadUrl()));
			}
		}
	}

	/**
	 * Order matters. Entries for this app and for installed promoted apps are dropped first. A
	 * random promoted entry becomes the first display item. Installed wallpaper services then
	 * prune the lists. Downloaded files move over only when external storage is mounted. Finally,
	 * insertAds appends whatever wallpapers remain.
	 */
	private void loadAll() {
		removeByPackage(getPackageName());
		removeInstalledAer();
		addRandomAer();
		findWallpaperServices();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			addDownloadedWallpapers();
		}

		insertAds();
	}

	/**
	 * Expects an object with "aer" and "picture" arrays, and both are looked up before either
	 * loop, so a missing key leaves both lists empty. Pictures are read first, so a failure in a
	 * promoted item keeps every picture already added.
	 */
	private void parseAerJson(String json) {

		try {
			JSONArray aerArray = new JSONObject(json).getJSONArray("aer");
			JSONArray pictureArray = new JSONObject(json)
					.getJSONArray("picture");
			for (int index = 0; index < pictureArray.length(); index++) {

				JSONObject picturejson = pictureArray.getJSONObject(index);
				WallpaperInfoBean bean = new WallpaperInfoBean(
						picturejson.getString("id"),
						picturejson.getString("name"),
						picturejson.getString("image"),
						picturejson.getString("apk"),
						picturejson.getString("packname"),
						picturejson.getString("version"),
						picturejson.getString("versioncode"));
				pictureList.add(bean);
			}

			for (int index = 0; index < aerArray.length(); index++) {

				JSONObject aerJson = aerArray.getJSONObject(index);

				AerBean aerBean = new AerBean(aerJson.getString("id"),
						aerJson.getString("name"), aerJson.getString("type"),
						aerJson.getString("url"), aerJson.getString("packname"),
						aerJson.getString("image"));
				aerList.add(aerBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removing at index and then decrementing stops the loop skipping the element that shifts into
	 * the freed slot. For example, with files for items 0 and 1, both move over and the loop ends
	 * at size 0.
	 */
	private void addDownloadedWallpapers() {

		for (int index = 0; index < wallpaperList.size(); index++) {

			String downloadUrl = ((WallpaperInfoBean) wallpaperList.get(index))
					.getDownloadUrl();
			String filePath = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/livewallpaper365/download/wallpaper"
					+ File.separator
					+ PathUtil.getFileName(downloadUrl);
			if (FileUtils.isFileExist(filePath)) {
				displayList.add(wallpaperList.remove(index));
				index--;
			}

		}
	}

	/**
	 * The "wallpaper" cache is a top-level JSON array of objects with the same seven string fields
	 * as the picture entries.
	 */
	private void parseWallpaperJson(String json) {

		try {
			JSONArray wallpaperArray = new JSONArray(json);

			for (int index = 0; index < wallpaperArray.length(); index++) {

				JSONObject wallpaperJson = wallpaperArray.getJSONObject(index);

				WallpaperInfoBean wallpaper = new WallpaperInfoBean(
						wallpaperJson.getString("id"),
						wallpaperJson.getString("name"),
						wallpaperJson.getString("image"),
						wallpaperJson.getString("apk"),
						wallpaperJson.getString("packname"),
						wallpaperJson.getString("version"),
						wallpaperJson.getString("versioncode"));
				wallpaperList.add(wallpaper);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Example with ads enabled, one random promoted entry already in displayList and enough
	 * promoted entries: wallpapers are appended at sizes 1 to 5, at size 6 an ad goes in followed
	 * by a wallpaper, and the next ad comes at size 12. Ads therefore sit at indices 0, 6 and 12.
	 */
	private void insertAds() {

		int adsIndex = 0;

		for (int bgIndex = 0; bgIndex < wallpaperList.size(); bgIndex++) {

			// when ads are enabled, every sixth slot gets an ad entry
			if (AdManager.isAdEnabled(this)) {

				if (displayList.size() % 6 == 0) {

					if (adsIndex < aerList.size()) {

						displayList.add(aerList.get(adsIndex));

						// Each promoted entry added to the grid is reported with code 0; installs
						// are reported with 1 in onPackageInstalled.
						StatTaskQueue.getInstance().enqueue(
								aerList.get(adsIndex), 0,
								"aer_" + ((AerBean) aerList.get(adsIndex)).getId(),
								userId);

					}

					// Advances even when the promoted list is used up, so from then on that slot
					// just gets the next wallpaper.
					adsIndex++;
				}

			}

			displayList.add(wallpaperList.get(bgIndex));

		}

	}

	/**
	 * Drops listings whose package provides an installed live wallpaper service other than this
	 * app. Services whose wallpaper metadata fails to parse are logged and skipped.
	 */
	private void findWallpaperServices() {

		List services = packageManager.queryIntentServices(new Intent(
				"android.service.wallpaper.WallpaperService"),
				PackageManager.GET_META_DATA);

		for (int index = 0; index < services.size(); index++) {

			WallpaperInfo info;

			ResolveInfo resolveInfo = (ResolveInfo) services.get(index);

			ServiceInfo serviceInfo = resolveInfo.serviceInfo;
			try {
				// WallpaperInfo parses the service's wallpaper metadata, which is why the query
				// asks for GET_META_DATA.
				info = new WallpaperInfo(PushActivity.this, resolveInfo);

			} catch (XmlPullParserException xppe) {
				Log.e("PushActivity", "Skipping wallpaper " + serviceInfo, xppe);
				continue;
			} catch (IOException ioe) {
				Log.e("PushActivity", "Skipping wallpaper " + serviceInfo, ioe);
				continue;
			}

			// This app's own package is skipped because loadAll already removed it.
			if (!info.getPackageName().equals(getPackageName())) {

				removeByPackage(info.getPackageName());
			}
		}

	}

	/**
	 * Sets the shared AppConfig directories from the last package segment only when one is unset;
	 * for example, package "a.b.c" gives "/livewallpaper365/c/image". prefs is assigned here and
	 * must be set before onCreate reads the user id.
	 */
	private void initViews() {

		if (AppConfig.imageDir == null || AppConfig.updateDir == null) {

			String packageName = getPackageName();

			String lastSegment = packageName.substring(
					packageName.lastIndexOf(".") + 1, packageName.length());

			AppConfig.imageDir = "/livewallpaper365/" + lastSegment + "/image";
			AppConfig.updateDir = "/livewallpaper365/" + lastSegment + "/update";

		}

		// DisplayUtil keeps the screen size in static fields, and zero means it has not been
		// measured yet.
		if (DisplayUtil.screenWidth == 0 || DisplayUtil.screenHeight == 0) {

			DisplayUtil.init(this);
		}

		prefs = getSharedPreferences("setinfo", Context.MODE_PRIVATE);

		pushGrid = (GridView) findViewById(R.id.pushPage);
		backLayout = (LinearLayout) findViewById(R.id.push_back);
		backLayout.setOnClickListener(new FinishClickListener(this));

		backIcon = (ImageView) findViewById(R.id.push_back_icon);

		backIcon.setOnClickListener(new FinishClickListener(this));

		homeWallLay = (LinearLayout) findViewById(R.id.home_wall_lay);

		homeWallLay.setOnClickListener(new HomeWallClickListener(this));

		homeWallIcon = (ImageView) findViewById(R.id.home_wall_icon);

		homeWallIcon.setOnClickListener(new HomeWallClickListener(this));

	}

	/**
	 * The chosen entry is removed from aerList so insertAds cannot show it again. Nothing happens
	 * when ads are disabled or the list is empty.
	 */
	public void addRandomAer() {

		if (AdManager.isAdEnabled(this)) {

			if (aerList.size() > 0) {

				int index = RandomUtil.randomIndex(aerList.size());
				AerBean item = (AerBean) aerList.remove(index);
				displayList.add(item);
				StatTaskQueue.getInstance().enqueue(item, 0,
						"aer_" + item.getId(), userId);
			}

		}

	}

	/**
	 * Relabels and reports only the first display entry with the given package. A wallpaper
	 * install also shows an interstitial unless the "inslook" preference is false.
	 */
	public void onPackageInstalled(String packageName) {

		// Starts at index 0: there is no own-wallpaper entry here, so the first cell is matched too.
		for (int index = 0; index < displayList.size(); index++) {

			Object obj = displayList.get(index);

			if (obj instanceof WallpaperInfoBean) {

				if (((WallpaperInfoBean) obj).getPackageName().equals(packageName)) {

					StatTaskQueue.getInstance().enqueue(obj,
							1, "wall_" + ((WallpaperInfoBean) obj).getId(), userId);

					updateItemText("wall_" + ((WallpaperInfoBean) obj).getId(),
							getString(R.string.star));

					if (prefs.getBoolean("inslook", true)) {

						AdHelper.showInterstitial(this);
					}
					break;
				}
			} else if (obj instanceof AerBean) {

				if (((AerBean) obj).getPackageName().equals(packageName)) {

					StatTaskQueue.getInstance().enqueue(obj, 1,
							"aer_" + ((AerBean) obj).getId(), userId);

					updateItemText("aer_" + ((AerBean) obj).getId(),
							getString(R.string.star));
					break;
				}

			}

		}

	}

	/**
	 * The id is the text after the first underscore, so "aer_17" gives "17", and the prefix must
	 * also match the entry's type. A tag without an underscore keeps its whole text as the id and
	 * contains neither prefix, so the method returns null; a null tag throws.
	 */
	public Object findItemByTag(String tag) {

		String id = tag.substring(tag.indexOf("_") + 1);

		Object obj = null;

		for (int index = 0; index < displayList.size(); index++) {

			if (displayList.get(index) instanceof WallpaperInfoBean) {

				obj = displayList.get(index);
				if (((WallpaperInfoBean) obj).getId().equals(id)
						&& tag.contains("wall_")) {

					return obj;
				}

			} else if (displayList.get(index) instanceof AerBean) {

				obj = displayList.get(index);
				if (((AerBean) obj).getId().equals(id) && tag.contains("aer_")) {

					return obj;
				}

			}

		}

		return null;
	}

	/**
	 * Drops promoted entries whose package ApkInstaller reports as installed; index-- revisits the
	 * slot the next item shifts into.
	 */
	public void removeInstalledAer() {

		for (int index = 0; index < aerList.size(); index++) {

			AerBean aerItem = (AerBean) aerList.get(index);

			String packageName = aerItem.getPackageName();
			boolean hasInstalled = ApkInstaller.isInstalled(this, packageName);
			if (hasInstalled) {

				aerList.remove(index);
				index--;
			}

		}

	}

	/**
	 * Removes matching entries from pictureList and wallpaperList. Wallpaper package names are
	 * trimmed before comparing, but picture package names are not.
	 */
	public void removeByPackage(String packageName) {

		for (int index = 0; index < pictureList.size(); index++) {
			if (packageName.equals(((WallpaperInfoBean) pictureList.get(index))
					.getPackageName())) {
				pictureList.remove(index);
				index--;
			}
		}

		for (int index = 0; index < wallpaperList.size(); index++) {

			String itemPackage = ((WallpaperInfoBean) wallpaperList.get(index))
					.getPackageName().trim();

			if (packageName.equals(itemPackage)) {
				wallpaperList.remove(index);
				index--;
			}

		}

	}

	/**
	 * initViews must run before the userid read because it assigns prefs, and both caches are
	 * parsed before loadAll prunes them. The adapter is built only after displayList is complete.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push);

		ExitApplication.getInstance().addActivity(PushActivity.this);

		downloadReceiver = new MyDownLoadReceiver();
		installedReceiver = new MyInstalledReceiver();

		registerReceivers();

		packageManager = getPackageManager();

		initViews();

		userId = prefs.getString("userid", "0");

		loadWallpapers();
		loadAll();

		adapter = new PushAdapter(PushActivity.this, displayList);
		setGridAdapter(adapter);

		// Over-scroll mode exists from API level 9, hence the check on the SDK string.
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 8) {

			pushGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// The receivers were registered earlier in onCreate; their listeners are attached only
		// here.
		downloadReceiver.setListener(new PushDownloadListener(this));
		installedReceiver.setListener(new PushInstallListener(this));
	}

	@Override
	protected void onDestroy() {
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}

		if (installedReceiver != null) {
			unregisterReceiver(installedReceiver);
		}

		super.onDestroy();
	}
}
