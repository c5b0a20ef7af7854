/*
 * Exercises SettingActivity, the set-wallpaper guide and the preview buttons. It checks that
 * stored settings show again in a new activity and that each button starts the expected activity
 * or chooser. started reads the next started intent and returns its explicit class name, or its
 * action when it has no component, so explicit and implicit starts can both be compared as
 * strings.
 */
package com.fendetra.waterripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.utils.AppConfig;
import com.fendetra.waterripple.utils.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
	}

	@Test
	public void settingsStoredAndShownAgain() {
		SettingActivity settings = open();
		// Defaults on first open: sound on and medium size.
		assertTrue(((CheckBox) settings.findViewById(R.id.but_sound_select)).isChecked());
		assertEquals(R.id.size_mid, ((RadioGroup) settings.findViewById(R.id.but_size_select)).getCheckedRadioButtonId());
		// Clicking the sound row toggles its checkbox, and AppConfig.soundEnabled follows at once.
		settings.findViewById(R.id.but_sound_lay).performClick();
		settings.findViewById(R.id.but_back_select).performClick();
		assertFalse(AppConfig.soundEnabled);
		// Each size is stored when clicked, and a freshly opened activity must show it, with sound
		// and back both off.
		for (int size : new int[] {R.id.size_small, R.id.size_big}) {
			settings.findViewById(size).performClick();
			SettingActivity again = open();
			assertFalse(((CheckBox) again.findViewById(R.id.but_sound_select)).isChecked());
			assertFalse(((CheckBox) again.findViewById(R.id.but_back_select)).isChecked());
			assertEquals(size, ((RadioGroup) again.findViewById(R.id.but_size_select)).getCheckedRadioButtonId());
		}
		// After size_big, the last size clicked, the stored ripple size is 20.
		assertEquals(20f, settings.prefs.getFloat("size", 0), 0);
	}

	@Test
	public void previewRowAndSetWallpaperLink() {
		SettingActivity settings = open();
		settings.findViewById(R.id.but_preview).performClick();
		assertEquals(WallPreview.class.getName(), started(settings));
		settings.findViewById(R.id.set_wallpaper).performClick();
		assertEquals(SetWallpaperGuidence.class.getName(), started(settings));
		// Opened with the PREVIEW_MODE extra set, the activity must hide the set-wallpaper link.
		Intent fromChooser = new Intent().putExtra("android.service.wallpaper.PREVIEW_MODE", true);
		SettingActivity opened = Robolectric.buildActivity(SettingActivity.class, fromChooser).setup().get();
		assertEquals(View.GONE, opened.findViewById(R.id.set_wallpaper).getVisibility());
	}

	@Test
	public void guideOpensChooserAndNoLongerSkipsIt() {
		SetWallpaperGuidence guide = Robolectric.buildActivity(SetWallpaperGuidence.class).setup().get();
		guide.findViewById(R.id.next).performClick();
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", started(guide));
		// The first entry from an activity still shows the guide; after no_long is clicked, the
		// same entry goes straight to the chooser, even from the Application context.
		IntentHelper.startEntry(guide);
		assertEquals(SetWallpaperGuidence.class.getName(), started(guide));
		guide.findViewById(R.id.no_long).performClick();
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", started(guide));
		IntentHelper.startEntry(RuntimeEnvironment.getApplication());
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void previewButtonsSetWallpaperAndGoBack() {
		// Each of the three back controls must finish a freshly built preview.
		for (int back : new int[] {R.id.preview_back, R.id.preview_back_icon, R.id.back_slet}) {
			WallPreview preview = Robolectric.buildActivity(WallPreview.class).setup().get();
			preview.findViewById(back).performClick();
			assertTrue(preview.isFinishing());
		}
		WallPreview preview = Robolectric.buildActivity(WallPreview.class).setup().get();
		preview.findViewById(R.id.preview_set).performClick();
		assertEquals(SetWallpaperGuidence.class.getName(), started(preview));
	}
}
