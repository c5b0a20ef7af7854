/*
 * Tests the main wallpaper grid under Robolectric against TestSupport's server and ManageService.
 * They cover how the server catalogue and cached lists become grid items, the download and install
 * flow of a cell, the first-launch guide and the recommendation tile. The last test checks that
 * the grid and an opened PushActivity follow the same package install and removal. State is read
 * from adapter items, cell texts, started intents, AdManager counters and the server's request
 * log.
 */
package com.fendetra.waterripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.adapter.ViewHolder;
import com.fendetra.waterripple.dao.AerBean;
import com.fendetra.waterripple.dao.RecommendItemBean;
import com.fendetra.waterripple.dao.WallpaperInfoBean;
import com.fendetra.waterripple.utils.AppConfig;
import com.fendetra.waterripple.utils.FileUtils;
import com.fendetra.waterripple.utils.ThumbnailSize;
import com.lllfy.newad.core.AdManager;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.startManageService();
	}

	@After
	public void tearDown() {
		AdManager.enabled = true;
	}

	private MainActivity open() throws Exception {
		return TestSupport.launch();
	}

	private static GridView grid(MainActivity main) {
		return (GridView) main.findViewById(R.id.mainPage);
	}

	@Test
	public void cellsFromServerCatalogueWithRecommendedAppWhenAdsOn() throws Exception {
		GridView grid = grid(open());
		// With ads on there are 8 items: this app at 0, an AerBean at 1, five wallpapers at 2 to 6
		// and a RecommendItemBean at 7.
		assertEquals(8, grid.getAdapter().getCount());
		WallpaperInfoBean own = (WallpaperInfoBean) grid.getAdapter().getItem(0);
		assertEquals("com.fendetra.bluewaterripple", own.getPackageName());
		assertTrue(grid.getAdapter().getItem(1) instanceof AerBean);
		for (int i = 2; i < 7; i++) {
			assertTrue(((WallpaperInfoBean) grid.getAdapter().getItem(i)).getId() != null);
		}
		assertTrue(grid.getAdapter().getItem(7) instanceof RecommendItemBean);
		assertEquals("设置", TestSupport.text(((ViewHolder) grid.getChildAt(0).getTag()).settingText));
		// Opening the main screen leaves AdManager.service set to MyService's full class name.
		assertEquals("com.fendetra.waterripple.service.MyService", AdManager.service);
		// The tile's view, recycled for the recommended app, shows its texts again.
		ViewHolder reused = (ViewHolder) grid.getAdapter().getView(1, grid.getAdapter().getView(7, null, grid), grid).getTag();
		assertEquals(View.VISIBLE, reused.describeText.getVisibility());
		assertEquals(View.VISIBLE, reused.settingText.getVisibility());

		AdManager.enabled = false;
		// A fresh main screen with ads off has 7 items, and position 1 holds a wallpaper.
		GridView noAds = grid(open());
		assertEquals(7, noAds.getAdapter().getCount());
		assertTrue(noAds.getAdapter().getItem(1) instanceof WallpaperInfoBean);
	}

	@Test
	public void ownAndDownloadedCatalogueEntriesInARowAreAllSortedOut() throws Exception {
		// The catalogue lists this app as wall1 and wall2, and wall5 and wall6 are downloaded.
		TestSupport.cacheLists();
		// Both the wall1 and wall2 package names become this app's package in the cached "acer"
		// text.
		FileUtils.saveCache(RuntimeEnvironment.getApplication(), FileUtils.readCache(RuntimeEnvironment.getApplication(), "acer")
				.replaceAll("com.example.wallpaper.wall[12]", "com.fendetra.bluewaterripple"), "acer");
		// Empty files at the download path mark wall5 and wall6 as downloaded.
		for (String name : new String[] {"wall5.apk", "wall6.apk"}) {
			File file = new File(Environment.getExternalStorageDirectory() + "/livewallpaper365/download/wallpaper/" + name);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		TestSupport.noServer();
		GridView grid = grid(open());
		StringBuilder ids = new StringBuilder();
		// Skips this app at 0, the entry at 1 and the recommendation tile at the end.
		for (int i = 2; i < grid.getAdapter().getCount() - 1; i++) {
			ids.append(((WallpaperInfoBean) grid.getAdapter().getItem(i)).getId());
		}
		// The expected ids leave out wall1 and wall2, and put wall5 and wall6 ahead of wall3 and
		// wall4.
		assertEquals("5634", ids.toString());
	}

	@Test
	public void cellDownloadsInstallsAndStarts() throws Exception {
		MainActivity main = open();
		ViewHolder cell = (ViewHolder) grid(main).getChildAt(2).getTag();
		String key = cell.tagKey;
		// A wallpaper that is neither downloaded nor installed shows "下载".
		assertEquals("下载", TestSupport.text(cell.settingText));
		WallpaperInfoBean bean = (WallpaperInfoBean) main.findItemByTag(key);
		// Setting the gate before the tap keeps the download open, so the progress text ending in
		// "%" can be observed.
		TestSupport.server.gate = new CountDownLatch(1);
		cell.settingText.performClick();
		TestSupport.waitFor(() -> TestSupport.text(TestSupport.cell(grid(main), key).settingText).endsWith("%"));
		TestSupport.server.gate.countDown();
		// After the release, the cell shows "安装", and the installer intent must point at the APK
		// in the download directory.
		TestSupport.waitFor(() -> TestSupport.text(TestSupport.cell(grid(main), key).settingText).equals("安装"));
		Intent installer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// A key of "wall_3" becomes "wall3.apk" once its underscore is removed.
		assertTrue(installer.getData().getPath().endsWith("/livewallpaper365/download/wallpaper/" + key.replace("_", "") + ".apk"));

		int interstitials = AdManager.interstitials;
		PackageInfo info = new PackageInfo();
		info.packageName = bean.getPackageName();
		// The package is registered in the package manager before PACKAGE_ADDED is sent, so an
		// installed check during the broadcast finds it.
		shadowOf(main.getPackageManager()).installPackage(info);
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + bean.getPackageName())));
		// After the install the cell shows "启动", and the AdManager.interstitials counter rises by
		// exactly one.
		TestSupport.waitFor(() -> TestSupport.text(TestSupport.cell(grid(main), key).settingText).equals("启动"));
		assertEquals(interstitials + 1, AdManager.interstitials);
		// An action 1 statistics request with this key and the screen's userId must reach the
		// server.
		TestSupport.waitFor(() -> TestSupport.server.requests.contains("content.example/api/stat.php?key=" + key + "&action=1&user=" + main.userId));
	}

	@Test
	public void firstLaunchGuideShownOverFirstCellAndHiddenByTap() throws Exception {
		// ThumbnailSize is static, so it is reset here so this screen measures its first thumbnail
		// again.
		ThumbnailSize.width = 0;
		ThumbnailSize.height = 0;
		MainActivity main = open();
		TestSupport.waitFor(() -> main.guideLayout.getVisibility() == View.VISIBLE);
		// The guide takes the measured thumbnail width, which must be above 0.
		assertEquals(ThumbnailSize.width, AppConfig.guideWidth);
		assertTrue(AppConfig.guideWidth > 0);
		main.guideLayout.performClick();
		assertEquals(View.GONE, main.guideLayout.getVisibility());
	}

	@Test
	public void recommendTileOpensPushWallOnlyWithServerData() throws Exception {
		TestSupport.noServer();
		MainActivity bare = open();
		// Without server data the grid has just 2 items, and the tile at 1 opens HomeWallActivity.
		assertEquals(2, grid(bare).getAdapter().getCount());
		((ViewHolder) grid(bare).getChildAt(1).getTag()).iconView.performClick();
		assertEquals(HomeWallActivity.class.getName(), shadowOf(bare).getNextStartedActivity().getComponent().getClassName());

		TestSupport.server();
		MainActivity main = open();
		GridView grid = grid(main);
		// With server data, a view made for position 7 opens PushActivity when its icon is tapped.
		View tile = grid.getAdapter().getView(7, null, grid);
		((ViewHolder) tile.getTag()).iconView.performClick();
		assertEquals(PushActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Counts the installer screens started since the last call. */
	private static int installersStarted() {
		int count = 0;
		// Drains every intent recorded on the application and counts each ACTION_VIEW among them,
		// so the next call starts from an empty record.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			count += Intent.ACTION_VIEW.equals(i.getAction()) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void wallOverMainScreenInstallsOnceAndBothFollowInstallAndRemoval() throws Exception {
		MainActivity main = open();
		View tile = grid(main).getAdapter().getView(7, null, grid(main));
		((ViewHolder) tile.getTag()).iconView.performClick();
		// The push screen is built from the intent the tile tap recorded, and the test waits until
		// it holds its manage binder.
		PushActivity push = Robolectric.buildActivity(PushActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestSupport.waitFor(() -> push.manageInterface != null);
		String key = null;
		// Walks the main grid from child 2 to the first wallpaper that also has a cell on the push
		// screen; if none exists, the loop never ends.
		for (int i = 2; key == null; i++) {
			String shown = ((ViewHolder) grid(main).getChildAt(i).getTag()).tagKey;
			key = TestSupport.cell(push.pushGrid, shown) != null ? shown : null;
		}
		final String k = key;
		String pkg = ((WallpaperInfoBean) main.findItemByTag(k)).getPackageName();
		// Clears earlier intents so the count after the tap covers only this download.
		installersStarted();
		TestSupport.cell(push.pushGrid, k).settingText.performClick();
		// A tap on the push screen must turn both grids to "安装" while starting one installer.
		TestSupport.waitFor(() -> TestSupport.text(TestSupport.cell(push.pushGrid, k).settingText).equals("安装")
				&& TestSupport.text(TestSupport.cell(grid(main), k).settingText).equals("安装"));
		assertEquals(1, installersStarted());

		int interstitials = AdManager.interstitials;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Installing the package and sending PACKAGE_ADDED must turn both grids to "启动". It must
		// also send exactly one action 1 statistics request and raise the interstitial counter
		// once.
		shadowOf(main.getPackageManager()).installPackage(info);
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		TestSupport.waitFor(() -> TestSupport.text(TestSupport.cell(push.pushGrid, k).settingText).equals("启动")
				&& TestSupport.text(TestSupport.cell(grid(main), k).settingText).equals("启动"));
		TestSupport.waitFor(() -> TestSupport.count(TestSupport.server.requests, "key=" + k + "&action=1", 0) > 0);
		// The sleep gives a duplicate statistics request time to arrive before the count is
		// checked.
		Thread.sleep(300);
		assertEquals(1, TestSupport.count(TestSupport.server.requests, "key=" + k + "&action=1", 0));
		assertEquals(interstitials + 1, AdManager.interstitials);

		// Removing the package and sending PACKAGE_REMOVED must turn both grids back to "安装".
		shadowOf(main.getPackageManager()).deletePackage(pkg);
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		TestSupport.waitFor(() -> TestSupport.text(TestSupport.cell(push.pushGrid, k).settingText).equals("安装")
				&& TestSupport.text(TestSupport.cell(grid(main), k).settingText).equals("安装"));
		// A tap in each grid after removal starts one installer each, so two in all.
		TestSupport.cell(grid(main), k).settingText.performClick();
		TestSupport.cell(push.pushGrid, k).settingText.performClick();
		assertEquals(2, installersStarted());
	}
}
