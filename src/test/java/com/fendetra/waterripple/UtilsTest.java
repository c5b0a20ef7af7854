/*
 * Robolectric tests of app storage helpers: a task row is inserted, read back, found, updated,
 * deleted and checked gone; a named cache is read while missing, saved and read again; and a
 * bundled APK is checked whole and then as a copy that holds only its first half.
 */
package com.fendetra.waterripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.fendetra.waterripple.database.TaskDatabase;
import com.fendetra.waterripple.entity.DownloadTask;
import com.fendetra.waterripple.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void taskRowReadsBackWhatWasInserted() {
		TaskDatabase database = new TaskDatabase(app);
		database.insert("wall_3", "name", "image", "apk", "pack", "7", "1.2", "tool", 2);
		// queryAll fills this caller-supplied list with DownloadTask rows rather than returning a
		// new list.
		ArrayList list = new ArrayList();
		database.queryAll(list);
		DownloadTask task = (DownloadTask) list.get(0);
		// The nine fields, joined by spaces, must come back in the order they were inserted, e.g.
		// "7" as the preview and 2 as the state.
		assertEquals("wall_3 name image apk pack 7 1.2 tool 2", task.getId() + " " + task.getDescription() + " " + task.getIconUrl() + " "
				+ task.getDownloadUrl() + " " + task.getPackageName() + " " + task.getPreview() + " " + task.getType() + " "
				+ task.getExtra() + " " + task.getState());
		assertTrue(database.exists("wall_3"));
		database.updateState("wall_3", 4);
		database.delete("wall_3");
		// The list still holds the earlier row, so the empty check also expects queryAll to clear
		// the list before it adds rows.
		database.queryAll(list);
		assertTrue(list.isEmpty());
		assertFalse(database.exists("wall_3"));
	}

	@Test
	public void cacheRoundTripAndMissingCacheReadsEmpty() {
		assertEquals("", FileUtils.readCache(app, "acer"));
		FileUtils.saveCache(app, "[\"水波\"]", "acer");
		assertEquals("[\"水波\"]", FileUtils.readCache(app, "acer"));
	}

	@Test
	public void apkValidOnlyWhenComplete() throws Exception {
		File apk = new File("stubs/server/data/files/wall1.apk");
		assertTrue(FileUtils.isApkFileValid(app.getPackageManager(), apk.getPath()));
		byte[] bytes = Files.readAllBytes(apk.toPath());
		File part = new File(app.getCacheDir(), "part.apk");
		FileOutputStream out = new FileOutputStream(part);
		// Integer division keeps the first half, e.g. 1001 bytes writes 500.
		out.write(bytes, 0, bytes.length / 2);
		out.close();
		assertFalse(FileUtils.isApkFileValid(app.getPackageManager(), part.getPath()));
	}
}
