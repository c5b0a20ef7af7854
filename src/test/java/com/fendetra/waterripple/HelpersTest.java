/*
 * Tests for the helpers as the running app uses them: the update check from the main screen,
 * ordered statistics requests and thumbnail caching. Each test starts TestSupport's server and
 * ManageService first, and results are read from dialogs, started activities, files under external
 * storage and the server's request log.
 */
package com.fendetra.waterripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.adapter.ViewHolder;
import com.fendetra.waterripple.utils.AppConfig;
import com.fendetra.waterripple.utils.ImageLoader;
import com.fendetra.waterripple.utils.StatTaskQueue;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.startManageService();
	}

	@Test
	public void updateOfferedForHigherVersionAndInstalledOnYes() throws Exception {
		// Launching the main screen leads to the update dialog this test waits for and confirms.
		MainActivity main = TestSupport.launch();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
		// reads that same installer intent.
		TestSupport.waitFor(() -> {
			Intent next = shadowOf(main).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		// The expected file is named after the last segment of the apk URL the server offers.
		File apk = new File(Environment.getExternalStorageDirectory() + AppConfig.updateDir, "bluewaterripple_1.1.apk");
		assertEquals(apk.getPath(), shadowOf(main).getNextStartedActivity().getData().getPath());
		// A non-empty file shows the download wrote the response into the update directory.
		assertTrue(apk.length() > 0);
	}

	@Test
	public void noUpdateOfferedForSameVersion() throws Exception {
		// Sets the installed versionCode to 2 so that, per this test's name, it matches the
		// server's code and no dialog should be offered.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.fendetra.bluewaterripple").versionCode = 2;
		TestSupport.launch();
		// Waits until the update request has reached the server, then sleeps so the check thread
		// can finish its comparison before the assert.
		TestSupport.waitFor(() -> TestSupport.server.requests.contains("content.example/api/update.php?package=com.fendetra.bluewaterripple"));
		Thread.sleep(300);
		TestSupport.waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void statsArriveInOrder() throws Exception {
		// Three requests are enqueued with actions 0, 4 and 1; the single worker thread should
		// send them in that order.
		StatTaskQueue.getInstance().enqueue(null, 0, "aer_101", "7");
		StatTaskQueue.getInstance().enqueue(null, 4, "wall_3", AppConfig.DONE_TYPE);
		StatTaskQueue.getInstance().enqueue(null, 1, "wall_3", "7");
		String prefix = "content.example/api/stat.php?key=";
		List<String> requests = TestSupport.server.requests;
		TestSupport.waitFor(() -> requests.contains(prefix + "wall_3&action=1&user=7"));
		// lastIndexOf is used because the request log can hold earlier entries with the same text.
		int shown = requests.lastIndexOf(prefix + "aer_101&action=0&user=7");
		int done = requests.lastIndexOf(prefix + "wall_3&action=4&user=done");
		assertTrue(0 <= shown && shown < done && done < requests.lastIndexOf(prefix + "wall_3&action=1&user=7"));
	}

	@Test
	public void thumbnailCachedAndSetOnlyOnItsOwnCell() throws Exception {
		MainActivity main = TestSupport.launch();
		GridView grid = (GridView) main.findViewById(R.id.mainPage);
		// Child 2 is the first wallpaper cell; child 0 holds this app and child 1 the tile
		// MainActivityTest finds there.
		ViewHolder cell = (ViewHolder) grid.getChildAt(2).getTag();
		TestSupport.waitFor(() -> TestSupport.showsThumbnail(cell));
		// A tagKey of "wall_3" gives substring(5) = "3", so the cached file is wall3.png.
		String image = "wall" + cell.tagKey.substring(5) + ".png";
		File cached = new File(Environment.getExternalStorageDirectory() + AppConfig.imageDir, image);
		assertTrue(cached.isFile());

		// A holder outside the grid gets an ImageView, and display is asked to fill it for
		// position 4.
		ViewHolder reused = new ViewHolder();
		reused.iconView = new ImageView(main);
		ImageLoader.getInstance().display("http://content.example/files/aer101.png", 4, reused);
		// Moving the holder to position 9 before the download finishes makes the main-thread check
		// see a different position.
		reused.position = 9;
		File other = new File(cached.getParentFile(), "aer101.png");
		// The file arriving shows the load ran; the sleep and the trivial wait give the post time
		// to run before the assert.
		TestSupport.waitFor(other::isFile);
		Thread.sleep(200);
		TestSupport.waitFor(() -> true);
		// The background stays null because the holder's position no longer matches the requested
		// one.
		assertNull(reused.iconView.getBackground());
	}
}
