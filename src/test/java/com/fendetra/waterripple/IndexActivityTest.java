/*
 * Runs the splash screen under Robolectric, with and without TestSupport's server. Each run waits
 * until the splash finishes and checks that it opened MainActivity. The stored results are then
 * compared: the cached lists, the user id and the isOne preference.
 */
package com.fendetra.waterripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fendetra.waterripple.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	/**
	 * The splash may finish only after its network work, so the test polls isFinishing before
	 * reading the started intent.
	 */
	private IndexActivity runSplash() throws Exception {
		IndexActivity splash = Robolectric.buildActivity(IndexActivity.class).setup().get();
		TestSupport.waitFor(splash::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		return splash;
	}

	@Test
	public void splashCachesListsRegistersAndOpensMain() throws Exception {
		TestSupport.server();
		IndexActivity splash = runSplash();
		// With the server up, the "acer" cache holds an "aer" key and the "wallpaper" cache lists
		// wall7.apk.
		assertTrue(FileUtils.readCache(splash, "acer").contains("\"aer\""));
		assertTrue(FileUtils.readCache(splash, "wallpaper").contains("wall7.apk"));
		// The user id must be a positive decimal number with no leading zero, such as "7".
		assertTrue(splash.prefs.getString("userid", "0").matches("[1-9][0-9]*"));
		// The isOne preference is stored as 2 after a run with the server up.
		assertEquals(2, splash.prefs.getInt("isOne", 0));
	}

	@Test
	public void splashMovesOnWithoutServer() throws Exception {
		// Without a server the splash still opens the main screen. Its caches read "" because
		// readCache gives "" for a missing file, and no user id is stored.
		TestSupport.noServer();
		IndexActivity splash = runSplash();
		assertEquals("", FileUtils.readCache(splash, "acer"));
		assertEquals("", splash.prefs.getString("userid", ""));
	}
}
