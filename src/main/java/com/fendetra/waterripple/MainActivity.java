/*
 * Main grid screen. It reads the cached "acer" JSON into pictureList and aerList, and the
 * "wallpaper" JSON into wallpaperList. setupList then builds displayList: the description entry,
 * at most one random aer entry, downloaded wallpapers, up to five cached pictures and a final
 * recommend entry. Package-change and download receivers report back through InstallCallback and
 * DownloadCallback. Items are found by tags of the form "wall_<id>" or "aer_<id>", which
 * findItemByTag and updateItemText use. onDestroy reports the session length in seconds and
 * unregisters both receivers. It stops ManageService unless a download is still running.
 */
package com.fendetra.waterripple;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lllfy.newad.core.AdManager;
import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.adapter.ViewHolder;
import com.fendetra.waterripple.adapter.WallpaperAdapter;
import com.fendetra.waterripple.app.BaseAcitity;
import com.fendetra.waterripple.app.ManageService;
import com.fendetra.waterripple.dao.AerBean;
import com.fendetra.waterripple.dao.RecommendItemBean;
import com.fendetra.waterripple.dao.WallpaperInfoBean;
import com.fendetra.waterripple.download.TaskDispatcher;
import com.fendetra.waterripple.push.PushStatus;
import com.fendetra.waterripple.receiver.MyDownLoadReceiver;
import com.fendetra.waterripple.receiver.MyInstalledReceiver;
import com.fendetra.waterripple.service.MyService;
import com.fendetra.waterripple.utils.AdHelper;
import com.fendetra.waterripple.utils.AppConfig;
import com.fendetra.waterripple.utils.ApkInstaller;
import com.fendetra.waterripple.utils.DisplayUtil;
import com.fendetra.waterripple.utils.ExitApplication;
import com.fendetra.waterripple.utils.FileUtils;
import com.fendetra.waterripple.utils.PathUtil;
import com.fendetra.waterripple.utils.RandomUtil;
import com.fendetra.waterripple.utils.ShortcutUtil;
import com.fendetra.waterripple.utils.StatTaskQueue;
import com.fendetra.waterripple.utils.UpdateManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 主页面
 * 
 */

public class MainActivity extends BaseAcitity {

	GridView pageGrid;

	private WallpaperAdapter gridAdapter;

	private MyDownLoadReceiver downloadReceiver;

	private MyInstalledReceiver installReceiver;

	private PackageManager packageManager;

	private ArrayList pictureList = new ArrayList();

	private ArrayList aerList = new ArrayList();

	private ArrayList wallpaperList = new ArrayList();

	/**
	 * Grid contents in display order; it mixes WallpaperInfoBean, AerBean and RecommendItemBean
	 * objects.
	 */
	private List displayList = new ArrayList();

	public String userId;

	public long startTime;

	public int selectedIndex = 0;

	Handler handler = new MainHandler(this);

	public SharedPreferences prefs;

	RelativeLayout guideLayout;
	public Runnable startupTask = new StartupRunnable(this);

	/**
	 * Only rows currently attached to the grid are visited, so a row scrolled out of view keeps
	 * its old text until it is bound again. Rows match when their holder's tagKey equals tag.
	 */
	final void updateItemText(String tag, String text) {
		int i = pageGrid.getChildCount();
		for (int j = 0; j < i; j++) {
			View v = pageGrid.getChildAt(j);
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			if (tag != null && tag.equals(viewHolder.tagKey)) {
				viewHolder.settingText.setText(text);
			}
		}
	}

	private LinearLayout guide4Layout;
	private ImageView guideImage1;
	private ImageView guideImage2;

	@SuppressWarnings("deprecation")
	final void adjustGuideLayout() {
		guideLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				(AppConfig.guideWidth + DisplayUtil.dipToPx(this, 8)),
				(AppConfig.guideHeight + DisplayUtil.dipToPx(this, 3)));

		guideImage1.setLayoutParams(lParams);
		LinearLayout.LayoutParams g4Params = new LinearLayout.LayoutParams(
				(AppConfig.guideWidth + DisplayUtil.dipToPx(this, 8)),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		guide4Layout.setLayoutParams(g4Params);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				((DisplayUtil.screenWidth * 2 / 7) + DisplayUtil.dipToPx(this,
						10)), DisplayUtil.dipToPx(this, 40));

		guideImage2.setLayoutParams(imgParams);
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		UpdateManager updateManager = new UpdateManager(MainActivity.this);
		updateManager.checkUpdate();
	}

	/**
	 * A tag that matches no item does nothing. Wallpaper entries install from the
	 * download/wallpaper folder, and every other item is cast to AerBean and installs from
	 * download/aer. In both cases the file name is taken from the item's download URL.
	 */
	final void installItem(String tag) {
		Object selectObj = findItemByTag(tag);
		String path = "";
		if (selectObj != null) {
			if (selectObj instanceof WallpaperInfoBean) {
				WallpaperInfoBean selectItem = (WallpaperInfoBean) selectObj;
				path = Environment.getExternalStorageDirectory()
						+ "/livewallpaper365/download/wallpaper";
				ApkInstaller.install(this, path,
						PathUtil.getFileName(selectItem.getDownloadUrl()));
			} else {
				AerBean selectItem = (AerBean) selectObj;
				path = Environment.getExternalStorageDirectory()
						+ "/livewallpaper365/download/aer";
				ApkInstaller.install(this, path,
						PathUtil.getFileName(selectItem.getDownloadUrl()));
			}

		}
	}

	/**
	 * The install filter needs the "package" scheme because package broadcasts carry a package:
	 * data URI. The download filter listens for ManageService.ACTION. Both receivers must already
	 * be created when this runs.
	 */
	private void registerReceivers() {
		try {
			IntentFilter installFilter = new IntentFilter();
			installFilter.addAction("android.intent.action.PACKAGE_ADDED");
			installFilter.addAction("android.intent.action.PACKAGE_REMOVED");
			installFilter.addDataScheme("package");
			registerReceiver(installReceiver, installFilter);

			IntentFilter downloadFilter = new IntentFilter();
			downloadFilter.addAction(ManageService.ACTION);
			registerReceiver(downloadReceiver, downloadFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseRecommendJson(String json) {
		if (json == null || json.equals("")) {
			return;
		}
		try {
			// Both arrays are fetched before any entry is parsed, so a missing "aer" array leaves
			// both lists empty. An error inside a loop keeps the entries parsed before it.
			JSONArray aer = new JSONObject(json).getJSONArray("aer");
			JSONArray pic = new JSONObject(json).getJSONArray("picture");

			for (int i = 0; i < pic.length(); i++) {
				JSONObject object = pic.getJSONObject(i);
				String id = object.getString("id");
				String name = object.getString("name");
				String image = object.getString("image");
				String apk = object.getString("apk");
				String packName = object.getString("packname");
				String version = object.getString("version");
				String versionCode = object.getString("versioncode");
				WallpaperInfoBean bean = new WallpaperInfoBean(id, name, image,
						apk, packName, version, versionCode);
				pictureList.add(bean);
			}
			for (int i = 0; i < aer.length(); i++) {
				JSONObject object = aer.getJSONObject(i);
				String id = object.getString("id");
				String name = object.getString("name");
				String type = object.getString("type");
				String url = object.getString("url");
				String packName = object.getString("packname");
				String image = object.getString("image");
				AerBean aerBean = new AerBean(id, name, type, url, packName,
						image);
				aerList.add(aerBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从本地加载缓存数据
	 */
	private void loadCachedLists() {
		// Reads the two caches that the start screen's loadServerData stored.
		String pastRecommendJson = FileUtils.readCache(this, "acer");
		parseRecommendJson(pastRecommendJson);
		String picJson = FileUtils.readCache(this, "wallpaper");
		parseWallpaperJson(picJson);
	}

	private void parseWallpaperJson(String json) {
		if (json == null || json.equals("")) {
			return;
		}
		try {
			JSONArray pic = new JSONArray(json);
			for (int i = 0; i < pic.length(); i++) {
				JSONObject object = pic.getJSONObject(i);
				String id = object.getString("id");
				String name = object.getString("name");
				String image = object.getString("image");
				String apk = object.getString("apk");
				String packName = object.getString("packname");
				String version = object.getString("version");
				String versionCode = object.getString("versioncode");
				WallpaperInfoBean bean = new WallpaperInfoBean(id, name, image,
						apk, packName, version, versionCode);
				wallpaperList.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		prefs = getSharedPreferences("setinfo", MODE_PRIVATE);
		this.pageGrid = ((GridView) findViewById(R.id.mainPage));
		this.guideLayout = ((RelativeLayout) findViewById(R.id.guide_lay));
		this.guideLayout.getBackground().setAlpha(80);
		this.guideImage1 = ((ImageView) findViewById(R.id.index_guide_image1));
		this.guide4Layout = ((LinearLayout) findViewById(R.id.guide4_lay));
		this.guideImage2 = ((ImageView) findViewById(R.id.index_guide_image2));
		guideImage2.setOnClickListener(new GuideClickListener(this));
		guideLayout.setOnClickListener(new GuideSkipClickListener(this));
		this.userId = prefs.getString("userid", "0");
		AppConfig.userId = this.userId;
	}

	/**
	 * The order matters. This app's own pictures are dropped first, and installed aer apps are
	 * pruned before one is picked at random. Pictures whose package is already an installed
	 * wallpaper are removed before downloaded files are moved into the grid. Those files are
	 * therefore not picked again by pickRandomItems.
	 */
	private void setupList() {
		this.removePackageItems(getPackageName());
		this.displayList.add(new WallpaperInfoBean(getString(R.string.description), getPackageName()));
		removeInstalledAer();
		// 添加短广告
		this.addRandomAer();
		scanWallpaperServices();
		// 如果有SD卡，则加入本地已下载的壁纸
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			addDownloadedWallpapers();
		}
		pickRandomItems();
		this.displayList.add(new RecommendItemBean(R.drawable.plus_page,
				"推荐"));
	}

	/**
	 * Each picture whose apk file already exists under the wallpaper download folder is moved from
	 * pictureList into displayList.
	 */
	private void addDownloadedWallpapers() {
		for (int i = 0; i < pictureList.size(); i++) {
			// 如果图片已经在本地存在
			WallpaperInfoBean bean = (WallpaperInfoBean) pictureList.get(i);
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/livewallpaper365/download/wallpaper"
					+ File.separator
					+ PathUtil.getFileName(bean.getDownloadUrl());
			if (FileUtils.isFileExist(path)) {
				WallpaperInfoBean removedItem = (WallpaperInfoBean) pictureList
						.remove(i);
				this.displayList.add(removedItem);
				// Stepping back re-checks the element that shifted into slot i after the removal.
				i--;
			}
		}
	}

	/**
	 * Removes from pictureList any entry whose package already provides an installed wallpaper
	 * service, apart from this app. Services whose metadata cannot be parsed are logged and
	 * skipped.
	 */
	private void scanWallpaperServices() {
		Intent intent = new Intent(
				"android.service.wallpaper.WallpaperService");
		List services = this.packageManager.queryIntentServices(intent,
				PackageManager.GET_META_DATA);
		for (int i = 0; i < services.size(); i++) {
			ResolveInfo resolveInfo = (ResolveInfo) services.get(i);
			ServiceInfo serviceInfo = resolveInfo.serviceInfo;
			WallpaperInfo info = null;
			try {
				info = new WallpaperInfo(this, resolveInfo);
			} catch (XmlPullParserException e) {
				Log.e("MainActivity", "Skipping wallpaper " + serviceInfo,
						e);
				continue;
			} catch (IOException e) {
				Log.e("MainActivity", "Skipping wallpaper " + serviceInfo,
						e);
				continue;
			}

			if (!info.getPackageName()
					.equals(getPackageName())) {
				this.removePackageItems(info.getPackageName());
			}
		}
	}

	/**
	 * With fewer than five pictures, all of them are added. Otherwise five neighbouring entries
	 * are added, starting at the index RandomUtil returns and wrapping to 0. Example: size 6 and
	 * start 4 gives indices 4, 5, 0, 1, 2.
	 */
	private void pickRandomItems() {
		if (this.pictureList.size() < 5) {
			for (int i = 0; i < this.pictureList.size(); i++) {
				this.displayList.add(this.pictureList.get(i));
			}
			return;
		} else {
			int index = RandomUtil.randomIndex(this.pictureList.size());
			this.displayList.add(this.pictureList.get(index));
			int nextIndex = index + 1;
			if (nextIndex > pictureList.size() - 1) {
				nextIndex = 0;
			}
			this.displayList.add(pictureList.get(nextIndex));
			nextIndex = nextIndex + 1;
			if (nextIndex > pictureList.size() - 1) {
				nextIndex = 0;
			}
			this.displayList.add(pictureList.get(nextIndex));
			nextIndex = nextIndex + 1;
			if (nextIndex > pictureList.size() - 1) {
				nextIndex = 0;
			}
			this.displayList.add(pictureList.get(nextIndex));
			nextIndex = nextIndex + 1;
			if (nextIndex > pictureList.size() - 1) {
				nextIndex = 0;
			}
			this.displayList.add(pictureList.get(nextIndex));
		}

	}

	/**
	 * Drops each aer entry for which ApkInstaller.isInstalled returns true, stepping back after
	 * each removal so no entry is skipped.
	 */
	public void removeInstalledAer() {

		for (int i = 0; i < aerList.size(); i++) {

			if (ApkInstaller.isInstalled(this, (((AerBean) aerList.get(i))
					.getPackageName()))) {
				aerList.remove(i);
				i--;
			}
		}

	}

	/**
	 * Only the first display entry with that package is handled. Its install is queued to
	 * StatTaskQueue with code 1, and its row text changes to the star string. Wallpaper entries
	 * also show an interstitial when the "inslook" preference is true, which is the default.
	 */
	public void onPackageInstalled(String packName) {
		for (int i = 0; i < displayList.size(); i++) {
			Object item = displayList.get(i);
			// If Start a Picture
			if (item instanceof WallpaperInfoBean && ((WallpaperInfoBean) item).getPackageName().equals(packName)) {
				StatTaskQueue.getInstance().enqueue(item, 1, "wall_" + ((WallpaperInfoBean) item).getId(), this.userId);
				updateItemText("wall_" + ((WallpaperInfoBean) item).getId(), getString(R.string.star));
				if (prefs.getBoolean("inslook", true)) {
					AdHelper.showInterstitial(this);
				}
				break;
			}
			// If Start a Aer
			if (item instanceof AerBean && ((AerBean) item).getPackageName().equals(packName)) {
				StatTaskQueue.getInstance().enqueue(item, 1, "aer_" + ((AerBean) item).getId(), this.userId);
				updateItemText("aer_" + ((AerBean) item).getId(), getString(R.string.star));
				break;
			}
		}
	}

	/**
	 * The id is the text after the first underscore, so "wall_12" looks for id "12" among
	 * wallpaper entries only. The scan starts at 1, skipping slot 0 where both list-building paths
	 * place the description entry. Returns null when nothing matches.
	 */
	public Object findItemByTag(String tag) {
		String id = tag.substring(tag.indexOf("_") + 1);
		for (int i = 1; i < this.displayList.size(); i++) {
			Object obj = displayList.get(i);

			if (obj instanceof WallpaperInfoBean) {
				WallpaperInfoBean bean = (WallpaperInfoBean) obj;
				if (bean.getId().equals(id) && tag.contains("wall_")) {
					return obj;
				}
			} else if (obj instanceof AerBean) {
				AerBean bean = (AerBean) obj;
				if (bean.getId().equals(id) && tag.contains("aer_")) {
					return obj;
				}
			}
		}
		return null;
	}

	/**
	 * Adds at most one aer entry, and only when ads are enabled. Its display is queued to
	 * StatTaskQueue with code 0, while onPackageInstalled uses code 1 for installs.
	 */
	public void addRandomAer() {
		if (AdManager.isAdEnabled(this)) { // 有广告才添加，无广告完全不提供入口
			if (aerList.size() > 0) {

				int index = RandomUtil.randomIndex(this.aerList.size());
				AerBean aer = (AerBean) this.aerList.get(index);
				this.displayList.add(aer);
				StatTaskQueue.getInstance().enqueue(aer, 0,
						"aer_" + aer.getId(), this.userId);
			}
		}
	}

	/**
	 * Removes matching entries from pictureList only; entries already in displayList are left as
	 * they are.
	 */
	public void removePackageItems(String packName) {
		for (int i = 0; i < pictureList.size(); i++) {
			WallpaperInfoBean bean = (WallpaperInfoBean) pictureList.get(i);
			if (packName.equals(bean.getPackageName())) {
				pictureList.remove(i);
				i--;
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ExitApplication.getInstance().addActivity(this);
		// Both receivers must exist before registerReceivers runs, and packageManager must be set
		// before setupList scans the wallpaper services.
		this.installReceiver = new MyInstalledReceiver();
		this.downloadReceiver = new MyDownLoadReceiver();
		registerReceivers();
		packageManager = getPackageManager();
		// initViews sets userId, which addRandomAer sends with its queued entry during setupList.
		initViews();
		// Loading Cached Wallpaper List
		loadCachedLists();
		// With no cached pictures, the grid shows only the description and recommend entries.
		if (pictureList.size() == 0) {
			this.displayList.add(new WallpaperInfoBean(getString(R.string.description), getPackageName()));
			this.displayList.add(new RecommendItemBean(R.drawable.plus_page,
					"推荐"));
		} else {
			setupList();
		}
		this.gridAdapter = new WallpaperAdapter(this, displayList);
		this.pageGrid.setAdapter(this.gridAdapter);
		if (Integer.valueOf(Build.VERSION.SDK).intValue() > 8)
			this.pageGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);

		downloadReceiver.setListener(new DownloadCallback(this));
		installReceiver.setListener(new InstallCallback(this));

		// The startup task is posted only when the start screen counted this as the first launch.
		if (AppConfig.launchCount == 1) {
			handler.post(startupTask);
		}

		/**
		 * 快捷添加： 1.有广告 2.从未添加过快捷
		 */
		if (AdManager.isAdEnabled(this)
				&& !FileUtils.hasFlag(getApplicationContext(), "short")
				&& PushStatus.getStatus(getApplicationContext()) != 0) {
			// The flag is set before the shortcut is added, so the shortcut is created at most
			// once even if adding it fails.
			FileUtils.setFlag(getApplicationContext(), "short");
			// 添加推送快捷方式
			ShortcutUtil
					.addShortcut(
							this,
							PushActivity.class,
							getResources().getString(R.string.push_icon_name),
							R.drawable.icon);
		}

		if (PushStatus.getStatus(getApplicationContext()) != 0) {
			checkUpdate();
		}

		// 开启广告
		AdManager.start(this, MyActivity.class.getName(), null,
				MyService.class.getName());

		// Start of the session whose length onDestroy reports.
		startTime = System.currentTimeMillis();
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		// 关闭广告，上报使用时长（秒）
		int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
		// Elapsed whole seconds, for example 125,400 ms gives 125.
		AdManager.onExit(this, time);

		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
		if (installReceiver != null) {
			unregisterReceiver(installReceiver);
		}

		Intent intent = new Intent(this, ManageService.class);
		// ManageService keeps running while TaskDispatcher still reports a download in progress.
		if (!TaskDispatcher.isDownloading())
			stopService(intent);
		super.onDestroy();
	}
}
