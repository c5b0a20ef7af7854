/*
 * Drives ManageService through its IManage binder under Robolectric. A task's path is followed
 * through three sources: the "_id _state" broadcasts, the stored row state in TaskDatabase and the
 * server's request log. Each test registers a receiver with start, adds tasks with add and polls
 * with TestSupport.waitFor. Many set the server's gate latch first and count it down only after
 * acting while the download request is still open. The cases cover repeated adds of one id, an
 * unknown APK file, an add with a last argument of 3, the main screen closing, a new service
 * instance, a second start request, a destroyed service and a locked task table.
 */
package com.fendetra.waterripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.fendetra.waterripple.app.ManageService;
import com.fendetra.waterripple.database.DatabaseHelper;
import com.fendetra.waterripple.database.TaskDatabase;
import com.fendetra.waterripple.entity.DownloadTask;
import com.fendetra.waterripple.ipc.IManage;
import com.fendetra.waterripple.ipc.ManageStub;
import com.fendetra.waterripple.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because the receiver appends while waitFor conditions read the list from the
	 * test.
	 */
	private final List<String> broadcasts = Collections.synchronizedList(new ArrayList<>());

	/**
	 * The receiver is registered before binding so no broadcast from the first add is missed. Each
	 * entry reads "id state", e.g. "wall_1 2", with 0 when "_state" is absent. onBind is called
	 * directly on the controller's service, and ManageStub.asInterface wraps the result, with no
	 * bindService involved.
	 */
	private IManage start(ServiceController<ManageService> controller) {
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getStringExtra("_id") + " " + intent.getIntExtra("_state", 0));
			}
		}, new IntentFilter(ManageService.ACTION));
		return ManageStub.asInterface(controller.get().onBind(null));
	}

	/**
	 * Only the id and the APK file name vary; title, thumbnail URL, package name, the "3" and
	 * "1.2" values, null and -1 stay fixed for every task added this way.
	 */
	private int add(IManage manage, String id, String file) throws Exception {
		return manage.addTask(id, "海浪", "http://content.example/files/wall1.png", "http://content.example/files/" + file,
				"com.example.wallpaper.wall1", "3", "1.2", null, -1);
	}

	/**
	 * Returns the state of the first stored row whose id matches, or -1 when no row has that id,
	 * which the tests use to mean the row was removed.
	 */
	private int rowState(String id) {
		ArrayList list = new ArrayList();
		new TaskDatabase(app).queryAll(list);
		for (Object task : list) {
			if (((DownloadTask) task).getId().equals(id)) {
				return ((DownloadTask) task).getState();
			}
		}
		return -1;
	}

	@Test
	public void downloadPausesContinuesAndCompletes() throws Exception {
		TestSupport.server().gate = new CountDownLatch(1);
		IManage manage = start(TestSupport.startManageService());
		// The first add of an id returns 0.
		assertEquals(0, add(manage, "wall_1", "wall1.apk"));
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 2"));
		// A second add of the same id while its download is open returns 1, and its row is then
		// stored with state 1.
		assertEquals(1, add(manage, "wall_1", "wall1.apk"));
		TestSupport.waitFor(() -> rowState("wall_1") == 1);
		Thread.sleep(200); // the dispatcher stops the download just after the row is stored
		TestSupport.server.gate.countDown();
		// Once the held response is let go, the task reports state 1 by broadcast.
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 1"));
		// A third add of the same id takes the task on until it reports 4 and its row stores 4.
		add(manage, "wall_1", "wall1.apk");
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 4"));
		assertEquals(4, rowState("wall_1"));
		// Completed APKs land in livewallpaper365/download/wallpaper under external storage, named
		// after the URL's file name.
		String path = Environment.getExternalStorageDirectory() + "/livewallpaper365/download/wallpaper/wall1.apk";
		// isApkFileValid parses the file as a package archive, so this passes only if the whole
		// served APK was written.
		assertTrue(FileUtils.isApkFileValid(app.getPackageManager(), path));
	}

	@Test
	public void missingPackageEndsInStateFiveAndDropsTheRow() throws Exception {
		// No gate is set here, so the request for wall9.apk is answered at once.
		TestSupport.server();
		IManage manage = start(TestSupport.startManageService());
		add(manage, "wall_9", "wall9.apk");
		TestSupport.waitFor(() -> broadcasts.contains("wall_9 5"));
		// After broadcasting state 5, the task leaves no row behind.
		assertEquals(-1, rowState("wall_9"));
	}

	@Test
	public void cancelStartsNoDownloadAndATaskStateIsFoundByItsId() throws Exception {
		// The request log is read from this index on, so requests made earlier by the fixture are
		// not counted.
		int before = TestSupport.server().requests.size();
		IManage manage = start(TestSupport.startManageService());
		// This add passes 3 as its last argument where add passes -1.
		manage.addTask("wall_3", "落叶", "http://content.example/files/wall3.png", "http://content.example/files/wall3.apk",
				"com.example.wallpaper.wall3", "3", "1.2", null, 3);
		add(manage, "7", "wall1.apk");
		// getState takes an int; 7 finds the task added under the id "7", which reports 2 at this
		// point.
		assertEquals(2, manage.getState(7));
		TestSupport.waitFor(() -> broadcasts.contains("7 4"));
		assertEquals(-1, rowState("wall_3"));
		// No request for wall3.apk appears in the log from the index taken above, and wall_3 has
		// no stored row.
		assertEquals(0, TestSupport.count(TestSupport.server.requests, "wall3.apk", before));
	}

	@Test
	public void closingTheMainScreenDuringADownloadKeepsTheServiceStarted() throws Exception {
		TestSupport.server().gate = new CountDownLatch(1);
		IManage manage = start(TestSupport.startManageService());
		// The main screen is fully set up and then torn down while wall_1's download is held open.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		add(manage, "wall_1", "wall1.apk");
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 2"));
		main.pause().stop().destroy();
		// No stopService request is recorded after the screen is destroyed, and the held download
		// still reaches state 4.
		assertNull(shadowOf(app).getNextStoppedService());
		TestSupport.server.gate.countDown();
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 4"));
	}

	@Test
	public void nextServiceInstanceLoadsStoredTasks() throws Exception {
		TestSupport.server().gate = new CountDownLatch(1);
		// These steps repeat downloadPausesContinuesAndCompletes up to the state 1 broadcast, so a
		// wall_1 row with state 1 is stored.
		IManage first = start(TestSupport.startManageService());
		add(first, "wall_1", "wall1.apk");
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 2"));
		add(first, "wall_1", "wall1.apk");
		TestSupport.waitFor(() -> rowState("wall_1") == 1);
		Thread.sleep(200); // the dispatcher stops the download just after the row is stored
		TestSupport.server.gate.countDown();
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 1"));

		// A second service instance with its own receiver, started after the first has stored the
		// row.
		IManage next = start(TestSupport.startManageService());
		// The new instance answers 1 for the same id, as the first did for a repeat add, so it
		// knows the stored wall_1 task.
		assertEquals(1, add(next, "wall_1", "wall1.apk"));
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 4"));
	}

	@Test
	public void openingAnotherScreenLeavesOneDownload() throws Exception {
		TestSupport.server().gate = new CountDownLatch(1);
		// The controller is kept so later start requests can be delivered to this same service
		// instance.
		ServiceController<ManageService> controller = TestSupport.startManageService();
		IManage manage = start(controller);
		add(manage, "wall_1", "wall1.apk");
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 2"));
		// Android reports the running service, and delivers any further start request to it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ManageService.class);
		// Makes a running-services query, such as PackageUtils2.isServiceRunning, list
		// ManageService.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		// Requests logged from here on come after wall_1's download request, which is already
		// open.
		int before = TestSupport.server.requests.size();
		Robolectric.buildActivity(PushActivity.class).setup();
		// Robolectric lists the bind among the started services, last: the others are start requests.
		List<Intent> requests = new ArrayList<>();
		// Drains every service intent recorded so far, including those from PushActivity's setup.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			requests.add(i);
		}
		// The last recorded intent is the bind, so only the earlier ones are delivered as start
		// commands, each with flags 0 and start id 2.
		for (Intent request : requests.subList(0, requests.size() - 1)) {
			controller.withIntent(request).startCommand(0, 2);
		}
		TestSupport.server.gate.countDown();
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 4"));
		// The pause gives a duplicate download time to reach the server before the log is checked.
		Thread.sleep(300);
		// Any wall1.apk request after the index taken above would mean a second download of the
		// task.
		assertEquals(0, TestSupport.server.requests.subList(before, TestSupport.server.requests.size()).stream()
				.filter(r -> r.endsWith("wall1.apk")).count());
	}

	@Test
	public void downloadLeftRunningWhenServiceStopsIsDoneOnceByTheNextService() throws Exception {
		TestSupport.server().gate = new CountDownLatch(1);
		// The log index is taken before either service starts, so every wall1.apk request from
		// both instances is counted.
		int before = TestSupport.server.requests.size();
		ServiceController<ManageService> first = TestSupport.startManageService();
		add(start(first), "wall_1", "wall1.apk");
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 2"));
		// The first service is destroyed while its download is still held, and a second instance
		// starts before the response is released.
		first.destroy();
		TestSupport.startManageService();
		TestSupport.server.gate.countDown();
		// The wait covers both the state 4 broadcast and the action 4 statistics request, since
		// the two may arrive in either order.
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 4") && TestSupport.count(TestSupport.server.requests, "key=wall_1&action=4", before) > 0);
		// The sleep and the main-looper idle give any late duplicate time to appear before the
		// counts are checked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one download request, one state 4 broadcast and one action 4 statistics request
		// across both service instances.
		assertEquals(1, TestSupport.count(TestSupport.server.requests, "wall1.apk", before));
		assertEquals(1, TestSupport.count(broadcasts, "wall_1 4", 0));
		assertEquals(1, TestSupport.count(TestSupport.server.requests, "key=wall_1&action=4", before));
	}

	@Test
	public void addingAnotherTaskWhileOneCompletesDoesNotStartItAgain() throws Exception {
		TestSupport.server().gate = new CountDownLatch(1);
		int before = TestSupport.server.requests.size();
		IManage manage = start(TestSupport.startManageService());
		add(manage, "wall_1", "wall1.apk");
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 2"));
		// Another connection holds the task table: the tap's event waits inside the service while the
		// first download completes, and refreshes the dispatcher as soon as it is let go.
		SQLiteDatabase other = SQLiteDatabase.openDatabase(app.getDatabasePath(DatabaseHelper.WALLPAPER_DB).getPath(), null, 0);
		// Android's beginTransaction takes an exclusive lock, so the service's writes to the
		// database wait until this transaction ends.
		other.beginTransaction();
		// wall_2 is added while the lock is held, and then wall_1's held response is released.
		add(manage, "wall_2", "wall2.apk");
		TestSupport.server.gate.countDown();
		// For this second, wall_1's download can complete while the wall_2 add is still waiting on
		// the lock.
		Thread.sleep(1000);
		// Ending without setTransactionSuccessful rolls back, which is harmless since this
		// connection wrote nothing.
		other.endTransaction();
		other.close();
		TestSupport.waitFor(() -> broadcasts.contains("wall_1 4") && broadcasts.contains("wall_2 4"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// wall1.apk is requested only once and its row ends at 4, so the refresh after wall_2's
		// add did not start wall_1 again.
		assertEquals(1, TestSupport.count(TestSupport.server.requests, "wall1.apk", before));
		assertEquals(4, rowState("wall_1"));
	}
}
