/*
 * Checks that the preview view and the wallpaper engine both feed the ripple script with size,
 * rotation, drops and background, play sounds according to the stored setting, and release their
 * resources. ShadowRenderScript records script variables, invocations and the root script handle.
 * setUp resets it and stores ripple size 20 under setinfo before each test. Drops are read back
 * from the recorded FN_ADD_DROP argument buffers, and a root script handle of zero means no script
 * is bound.
 */
package com.fendetra.waterripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fendetra.bluewaterripple.R;
import com.fendetra.stubs.ShadowRenderScript;
import com.fendetra.waterripple.renderer.ScreenOffReceiver;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
	/**
	 * The shared application, whose shadow lists the receivers that the view and the engine
	 * register.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowRenderScript.reset();
		// Every test starts from size 20, which the renderer must pass on unchanged as
		// VAR_RIPPLE_SIZE.
		app.getSharedPreferences("setinfo", 0).edit().putFloat("size", 20f).commit();
	}

	private static int[] lastDrop() {
		// Takes the most recent drop; its buffer starts with two ints, x then y, and getInt reads
		// them in that order.
		List<ByteBuffer> drops = ShadowRenderScript.invocations(RippleScript.FN_ADD_DROP);
		ByteBuffer drop = drops.get(drops.size() - 1);
		return new int[] {drop.getInt(), drop.getInt()};
	}

	private boolean screenOffReceiverRegistered() {
		// Looks for any registered ScreenOffReceiver, which cleanup must remove once rendering
		// stops.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof ScreenOffReceiver) {
				return true;
			}
		}
		return false;
	}

	/** Whether the pool was released: its player state is then PLAYER_STATE_RELEASED (0). */
	private static boolean released(SoundPool sounds) {
		return (int) ReflectionHelpers.getField(sounds, "mState") == 0;
	}

	private static void touch(PreView view, int... actions) {
		for (int action : actions) {
			// Every event lands at (240, 400) at time 0 with no modifiers, which is the middle of
			// a 480 by 800 surface.
			view.onTouchEvent(MotionEvent.obtain(0, 0, action, 240, 400, 0));
		}
	}

	@Test
	public void previewDrivesRendererAndPlaysSounds() throws Exception {
		ActivityController<WallPreview> controller = Robolectric.buildActivity(WallPreview.class).setup();
		PreView view = controller.get().preview;
		SurfaceHolder holder = view.getHolder();
		// The callbacks are called directly, in the order a real surface would use them: created,
		// then changed with a size.
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		assertEquals(20f, ShadowRenderScript.vars.get(RippleScript.VAR_RIPPLE_SIZE));
		assertNotEquals(0L, ShadowRenderScript.rootScript);

		touch(view, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// A tap at the centre of a 480 by 800 surface is expected to land as drop (25, 41).
		assertEquals(25, lastDrop()[0]);
		assertEquals(41, lastDrop()[1]);
		SoundPool sounds = ReflectionHelpers.getField(view, "soundPool");
		// A tap with no movement plays only the drop sound; the water sound needs a MOVE between
		// DOWN and UP.
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.drop));
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.water));
		touch(view, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.water));
		// Recreating the surface releases the old pool and makes a new one, so the field has to be
		// read again.
		view.surfaceCreated(holder);
		assertTrue(released(sounds));
		SoundPool next = ReflectionHelpers.getField(view, "soundPool");
		assertFalse(released(next));

		// Switching to 800 by 480 sets VAR_ROTATE to 1 and triggers exactly one FN_RESIZE call.
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		assertEquals(1, ShadowRenderScript.vars.get(RippleScript.VAR_ROTATE));
		assertEquals(1, ShadowRenderScript.invocations(RippleScript.FN_RESIZE).size());

		Object background = ShadowRenderScript.vars.get(RippleScript.VAR_BACKGROUND);
		// The receiver acts on the main looper, so waitFor idles the looper until VAR_BACKGROUND
		// changes.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		TestSupport.waitFor(() -> !background.equals(ShadowRenderScript.vars.get(RippleScript.VAR_BACKGROUND)));

		// Destroying the activity must unregister the receiver, set the root script to 0 and
		// release the second pool.
		controller.pause().stop().destroy();
		assertFalse(screenOffReceiverRegistered());
		assertEquals(0L, ShadowRenderScript.rootScript);
		assertTrue(released(next));
	}

	@Test
	public void noSoundWhenSoundIsOff() {
		// With isSound false in setinfo, a tap still reaches the view but no drop sound is played.
		app.getSharedPreferences("setinfo", 0).edit().putBoolean("isSound", false).commit();
		PreView view = Robolectric.buildActivity(WallPreview.class).setup().get().preview;
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 800);
		touch(view, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		SoundPool sounds = ReflectionHelpers.getField(view, "soundPool");
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.drop));
	}

	@Test
	public void wallpaperEngineDrivesRenderer() throws Exception {
		RippleWallpaper service = Robolectric.buildService(RippleWallpaper.class).create().get();
		RippleWallpaper.RippleEngine engine = (RippleWallpaper.RippleEngine) service.onCreateEngine();
		// The host attaches the engine to its window connection; only its preview flag is read here.
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object wrapper = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mIWallpaperEngine", wrapper);

		SurfaceHolder holder = new SurfaceView(app).getHolder();
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		assertEquals(20f, ShadowRenderScript.vars.get(RippleScript.VAR_RIPPLE_SIZE));
		// The x pixel offset of -240 moves the tap, so (100, 400) gives drop x 36, while y 41
		// matches the preview's tap at 400.
		engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -240, 0);
		engine.onCommand("android.wallpaper.tap", 100, 400, 0, null, false);
		assertEquals(36, lastDrop()[0]);
		assertEquals(41, lastDrop()[1]);

		// Hiding the engine clears the root script; showing it again binds a new script and
		// registers the screen-off receiver again.
		engine.onVisibilityChanged(false);
		assertEquals(0L, ShadowRenderScript.rootScript);
		engine.onVisibilityChanged(true);
		assertNotEquals(0L, ShadowRenderScript.rootScript);
		assertTrue(screenOffReceiverRegistered());
		engine.onDestroy();
		assertFalse(screenOffReceiverRegistered());
	}

	@Test
	public void ownWallpaperFoundAmongWallpaperServices() throws Exception {
		List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// Exactly one wallpaper service is expected, and it must be this app's own.
		assertEquals(1, services.size());
		WallpaperInfo info = new WallpaperInfo(app, services.get(0));
		assertEquals("com.fendetra.bluewaterripple", info.getPackageName());
		// The settings activity named in the wallpaper XML must be SettingActivity.
		assertEquals(SettingActivity.class.getName(), info.getSettingsActivity());
	}
}
