/*
 * Drives the push page and the home wall page through Robolectric, with ManageService running and
 * the picture lists already cached. It checks cell order, button targets, install tracking and a
 * start from a home-screen shortcut. Each test reads cells through their ViewHolder tags: tagKey
 * names the item, and settingText holds the action label. install fakes a package install in the
 * shadow package manager and sends ACTION_PACKAGE_ADDED, which the pages are expected to follow.
 * AdManager.enabled is a static switch that one test turns off and tearDown turns back on.
 */
package com.fendetra.waterripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.adapter.ViewHolder;
import com.fendetra.waterripple.app.ManageService;
import com.lllfy.newad.core.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PushHomeWallTest {
	/**
	 * The ManageService started in setUp; tests push download states through it with
	 * broadcastState.
	 */
	private ManageService service;

	@Before
	public void setUp() throws Exception {
		// Builds the stub content server once per JVM, clears its gate and routes HTTP through it
		// as a proxy, so list and file requests reach local data.
		TestSupport.server();
		// The service must exist and its binder must be registered before any activity in a test
		// binds to it.
		service = TestSupport.startManageService().get();
		// Writes the index list as the acer cache and the wallpaper list as the wallpaper cache,
		// so pages fill as they would after a successful start.
		TestSupport.cacheLists();
	}

	@After
	public void tearDown() {
		// AdManager.enabled is static and one test clears it, so restoring it here lets later
		// tests see recommended-app cells again.
		AdManager.enabled = true;
	}

	/**
	 * Collects the tag key of every adapter item, not only the laid-out children, by asking the
	 * adapter for a fresh view (null convertView) at each position.
	 */
	private static List<String> keys(GridView grid) {
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			keys.add(((ViewHolder) grid.getAdapter().getView(i, null, grid).getTag()).tagKey);
		}
		return keys;
	}

	/** Installs a package as Android would, with the live wallpaper service it declares, and announces it. */
	private static void install(String packageName) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		ServiceInfo service = new ServiceInfo();
		service.packageName = packageName;
		service.name = packageName + ".Wallpaper";
		service.applicationInfo = info.applicationInfo;
		service.metaData = new Bundle();
		// The meta-data points at this app's own wallpaper XML; the resources mapping below lets
		// that ID resolve under the fake package name.
		service.metaData.putInt("android.service.wallpaper", R.xml.wallpaper);
		pm.installPackage(info);
		pm.addOrUpdateService(service);
		// Without this filter, a query for WallpaperService intents would not return the new
		// service.
		pm.addIntentFilterForService(new ComponentName(packageName, service.name),
				new IntentFilter("android.service.wallpaper.WallpaperService"));
		ShadowPackageManager.resources.put(packageName, RuntimeEnvironment.getApplication().getResources());
		// Pages listening for ACTION_PACKAGE_ADDED get a package: URI naming the new package, as
		// they would after a real install.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
	}

	@Test
	public void pushWallOrdersCellsWithRecommendedAppsEverySixth() throws Exception {
		// An empty wall4.apk in the wallpaper download folder marks wall 4 as downloaded, and the
		// expected order puts it ahead of walls 1 to 3.
		File downloaded = new File(Environment.getExternalStorageDirectory() + "/livewallpaper365/download/wallpaper/wall4.apk");
		downloaded.getParentFile().mkdirs();
		downloaded.createNewFile();
		List<String> keys = keys((GridView) Robolectric.buildActivity(PushActivity.class).setup().get().findViewById(R.id.pushPage));
		// Recommended-app cells, keyed aer_, sit at positions 0 and 6, so six wallpaper cells fall
		// between them.
		assertTrue(keys.get(0).startsWith("aer_") && keys.get(6).startsWith("aer_"));
		// Index 6 is removed first, because removing index 0 first would shift the second ad cell
		// to index 5.
		keys.remove(6);
		keys.remove(0);
		assertEquals(List.of("wall_4", "wall_1", "wall_2", "wall_3", "wall_5", "wall_6", "wall_7"), keys);

		// With ads off, the same seven wallpapers come back in the same order and no aer_ cell
		// appears.
		AdManager.enabled = false;
		List<String> noAds = keys((GridView) Robolectric.buildActivity(PushActivity.class).setup().get().findViewById(R.id.pushPage));
		assertEquals(List.of("wall_4", "wall_1", "wall_2", "wall_3", "wall_5", "wall_6", "wall_7"), noAds);
	}

	@Test
	public void pushCellInstalledAfterDownloadShowsStartFirstCellIncluded() throws Exception {
		PushActivity push = Robolectric.buildActivity(PushActivity.class).setup().get();
		GridView grid = (GridView) push.findViewById(R.id.pushPage);
		// getChildAt reads the first laid-out cell; with ads on, the first test shows this is an
		// aer_ cell.
		String key = ((ViewHolder) grid.getChildAt(0).getTag()).tagKey;
		// Reports state 4 for that key through the service, after which the page is expected to
		// start an installer for the downloaded file.
		service.broadcastState(key, 4, -1, -1);
		TestSupport.waitFor(() -> shadowOf(push).peekNextStartedActivity() != null);
		Intent installer = shadowOf(push).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		// Strips the four-character aer_ prefix, so key aer_7 gives id 7 and an installer path
		// ending in /download/aer/aer7.apk.
		String id = key.substring(4);
		assertTrue(installer.getData().getPath().endsWith("/download/aer/aer" + id + ".apk"));
		assertEquals("安装", TestSupport.text(((ViewHolder) grid.getChildAt(0).getTag()).settingText));
		// Installing a package whose name ends in aer plus the id is expected to turn the label
		// from 安装 into 启动.
		install("com.example.app.aer" + id);
		TestSupport.waitFor(() -> TestSupport.text(((ViewHolder) grid.getChildAt(0).getTag()).settingText).equals("启动"));
	}

	@Test
	public void backButtonsFinishAndHomeWallButtonOpensHomeWall() throws Exception {
		// Each click gets a freshly built activity, since an activity that is already finishing
		// cannot be checked again.
		int[][] buttons = {{R.id.push_back}, {R.id.push_back_icon}};
		for (int[] button : buttons) {
			Activity push = Robolectric.buildActivity(PushActivity.class).setup().get();
			push.findViewById(button[0]).performClick();
			assertTrue(push.isFinishing());
		}
		// Both the text row and its icon must open HomeWallActivity by explicit component.
		for (int button : new int[] {R.id.home_wall_lay, R.id.home_wall_icon}) {
			Activity push = Robolectric.buildActivity(PushActivity.class).setup().get();
			push.findViewById(button).performClick();
			assertEquals(HomeWallActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
		}
		for (int button : new int[] {R.id.home_wall_back, R.id.home_wall_back_icon}) {
			Activity home = Robolectric.buildActivity(HomeWallActivity.class).setup().get();
			home.findViewById(button).performClick();
			assertTrue(home.isFinishing());
		}
	}

	@Test
	public void homeWallListsInstalledWallpapersAndFollowsInstalls() throws Exception {
		// Installed before the page opens, so the page's first load already includes wall 3.
		install("com.example.wallpaper.wall3");
		HomeWallActivity home = Robolectric.buildActivity(HomeWallActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.homePage);
		// The first cell, keyed wall_null, is a fixed entry with the 设置 label, and installed
		// wallpapers follow it.
		assertEquals(List.of("wall_null", "wall_3"), keys(grid));
		assertEquals("设置", TestSupport.text(((ViewHolder) grid.getAdapter().getView(0, null, grid).getTag()).settingText));
		assertEquals("启动", TestSupport.text(((ViewHolder) grid.getAdapter().getView(1, null, grid).getTag()).settingText));

		install("com.example.wallpaper.wall5");
		// The page can reach three cells only by reacting to the ADDED broadcast sent by install.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
		// Only the removal broadcast is sent; the package itself stays in the shadow package
		// manager.
		home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.wallpaper.wall3")));
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(List.of("wall_null", "wall_5"), keys(grid));
	}

	@Test
	public void wallOpenedFromItsShortcutInANewProcessFollowsItsDownloads() throws Exception {
		// Launching is expected to leave an INSTALL_SHORTCUT broadcast, and the loop below keeps
		// the target intent of the last such broadcast.
		TestSupport.launch();
		Application app = RuntimeEnvironment.getApplication();
		Intent shortcut = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				shortcut = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			}
		}
		// The shortcut target must be exported so that the launcher, a separate app, may start it.
		assertTrue(app.getPackageManager().getActivityInfo(shortcut.getComponent(), 0).exported);

		// A new process: the wall is created first, and Android starts ManageService after that.
		ManageService.ACTION = null;
		ServiceController<ManageService> next = Robolectric.buildService(ManageService.class);
		// The binder is registered now so the wall's bindService resolves, even though the
		// service's onCreate runs only after the activity is set up.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ManageService.class), next.get().onBind(null));
		ActivityController<PushActivity> wall = Robolectric.buildActivity(PushActivity.class, shortcut).setup();
		next.create().startCommand(0, 1);
		PushActivity push = wall.get();
		// manageInterface becomes non-null once the late bind completes, and the cells are used
		// only after that.
		TestSupport.waitFor(() -> push.manageInterface != null);
		ViewHolder cell = (ViewHolder) push.pushGrid.getChildAt(1).getTag();
		String key = cell.tagKey;
		cell.settingText.performClick();
		// Looks the cell up again by key, because the grid may rebind its child views while the
		// download runs.
		TestSupport.waitFor(() -> TestSupport.text(TestSupport.cell(push.pushGrid, key).settingText).equals("安装"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		push.findViewById(R.id.push_back).performClick();
		assertTrue(push.isFinishing());
		// Runs the pause, stop and destroy callbacks so the activity's teardown happens before the
		// next test.
		wall.pause().stop().destroy();
	}
}
