package com.fendetra.waterripple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fendetra.stubs.ContentServer;
import com.fendetra.waterripple.adapter.ViewHolder;
import com.fendetra.waterripple.app.ManageService;
import com.fendetra.waterripple.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** The host's part that Android does by itself, and the stand-in server, for the tests. */
class TestSupport {
	/**
	 * Resolved against the working directory the tests run in.
	 */
	static final File DATA = new File("stubs/server/data");
	static ContentServer server;

	static ContentServer server() throws Exception {
		// One server is kept for the whole JVM and reused by every test.
		if (server == null) {
			server = new ContentServer(0, DATA);
		}
		// Clears any gate an earlier test left on the shared server.
		server.gate = null;
		server.useAsProxy();
		return server;
	}

	/**
	 * Points HTTP at port 1 on the local host, where no server is expected, so requests fail.
	 */
	static void noServer() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
	}

	/** Starts ManageService as Android would, with an SD card, and hands its binder to bindService. */
	static ServiceController<ManageService> startManageService() {
		// ManageService is expected to need mounted external storage, and this shadow state is
		// unmounted unless set.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<ManageService> controller = Robolectric.buildService(ManageService.class).create().startCommand(0, 1);
		// bindService to this component then delivers this binder, without a real service
		// connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ManageService.class),
				controller.get().onBind(null));
		return controller;
	}

	/** Starts the app from its launcher: the splash, then the MainActivity it opens. */
	static MainActivity launch() throws Exception {
		IndexActivity splash = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// The splash finishes on its own, and the looper has to run for that to happen.
		waitFor(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// manageInterface is set only once the binding to ManageService completes.
		waitFor(() -> main.manageInterface != null);
		return main;
	}

	/** The lists as a successful start leaves them cached. */
	static void cacheLists() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The cache names "acer" and "wallpaper" are the ones the activities read back.
		FileUtils.saveCache(app, new String(Files.readAllBytes(new File(DATA, "picture_index.json").toPath()), "UTF-8"), "acer");
		FileUtils.saveCache(app, new String(Files.readAllBytes(new File(DATA, "picture_list.json").toPath()), "UTF-8"), "wallpaper");
	}

	/** Runs the main looper and lets the background threads work until cond holds. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// The deadline is 10 s of real time, and an AssertionError reports a timeout as a test
		// failure.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Advances the main looper 100 ms of fake clock, then sleeps 10 ms of real time so
			// background threads progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** The shown cell whose tag key is key, or null. */
	static ViewHolder cell(ViewGroup grid, String key) {
		// Only laid-out children are searched, so a cell scrolled out of view gives null.
		for (int i = 0; i < grid.getChildCount(); i++) {
			ViewHolder holder = (ViewHolder) grid.getChildAt(i).getTag();
			if (key.equals(holder.tagKey)) {
				return holder;
			}
		}
		return null;
	}

	/** Whether the cell shows a downloaded thumbnail rather than the loading placeholder. */
	static boolean showsThumbnail(ViewHolder cell) {
		android.graphics.drawable.Drawable shown = cell.iconView.getBackground();
		// Compares by constant state, because a fresh placeholder drawable is a different object
		// with the same state.
		return shown instanceof android.graphics.drawable.BitmapDrawable && shown.getConstantState()
				!= cell.iconView.getResources().getDrawable(com.fendetra.bluewaterripple.R.drawable.plus_page_click).getConstantState();
	}

	/** How many entries of a synchronized list, from index from on, contain part. */
	static long count(java.util.List<String> list, String part, int from) {
		// A synchronized list must be locked by hand while its sublist is streamed. A from beyond
		// the list size throws.
		synchronized (list) {
			return list.subList(from, list.size()).stream().filter(r -> r.contains(part)).count();
		}
	}

	static String text(View view) {
		// The view must be a TextView.
		return ((android.widget.TextView) view).getText().toString();
	}
}
