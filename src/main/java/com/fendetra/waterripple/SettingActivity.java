/*
 * Settings screen for sound, background and ripple size, stored in the "setinfo" preferences that
 * the ripple preview also reads. onCreate finds the views and hides the set-wallpaper link when
 * the launching intent has extras. It then binds listeners and loads stored values into the
 * controls. Changes go through listener classes, with putFloatPref available to store a parsed
 * float. The row layouts flip their checkboxes, so tapping a row and tapping its box take the same
 * path.
 */
package com.fendetra.waterripple;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.utils.DisplayUtil;
import com.fendetra.waterripple.utils.ExitApplication;
import com.fendetra.waterripple.utils.IntentHelper;
import com.fendetra.waterripple.utils.ToastUtil;

public class SettingActivity extends Activity implements View.OnClickListener {

	private CheckBox soundCheck;
	private CheckBox backCheck;
	private LinearLayout backLayout;
	private LinearLayout previewButton;
	private LinearLayout soundLayout;

	private LinearLayout backgroundLayout;
	SharedPreferences prefs;

	private RadioGroup sizeGroup;

	private ImageView backIcon;

	private TextView setWallpaperText;

	private void bindListeners() {
		backCheck.setOnCheckedChangeListener(new BackgroundCheckedListener(this));
		soundCheck.setOnCheckedChangeListener(new SoundCheckedListener(this));

		backLayout.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		setWallpaperText.setOnClickListener(this);
		soundLayout.setOnClickListener(this);
		backgroundLayout.setOnClickListener(this);
		sizeGroup.setOnCheckedChangeListener(new SizeCheckedListener(this));
	}

	/**
	 * The value must parse as a float, or Float.parseFloat throws; for example, "20" stores 20.0f,
	 * and commit writes synchronously.
	 */
	void putFloatPref(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(key, Float.parseFloat(value));
		editor.commit();
	}

	/**
	 * Sizes 1, 5 and 20 select small, mid and big, and any other stored value leaves the group as
	 * the layout set it. Exact float comparison works because these integers are exact in float.
	 */
	private void loadSettings() {

		soundCheck.setChecked(prefs.getBoolean("isSound", true));
		backCheck.setChecked(prefs.getBoolean("isBack", true));
		float size = prefs.getFloat("size", 5);

		if (size == 1) {
			sizeGroup.check(R.id.size_small);
		}

		if (size == 5) {
			sizeGroup.check(R.id.size_mid);
		}

		if (size == 20) {
			sizeGroup.check(R.id.size_big);
		}
	}

	private ScrollView scrollView;

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.setting_back);
		backIcon = (ImageView) findViewById(R.id.setting_back_icon);

		scrollView = (ScrollView) findViewById(R.id.set_scrollView);

		// Over-scroll mode exists from API level 9.
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 8) {

			scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		previewButton = (LinearLayout) findViewById(R.id.but_preview);
		soundLayout = (LinearLayout) findViewById(R.id.but_sound_lay);
		backgroundLayout = (LinearLayout) findViewById(R.id.but_background_lay);
		sizeGroup = (RadioGroup) findViewById(R.id.but_size_select);
		soundCheck = (CheckBox) findViewById(R.id.but_sound_select);
		backCheck = (CheckBox) findViewById(R.id.but_back_select);

		setWallpaperText = (TextView) findViewById(R.id.set_wallpaper);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.setting_back:
			finish();
			break;
		case R.id.setting_back_icon:
			finish();
			break;
		case R.id.but_preview:
			// The preview needs API level 10 or above; older systems get a toast instead.
			if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 10) {
				IntentHelper.startActivityOf(SettingActivity.this,
						WallPreview.class);
			} else {
				ToastUtil.makeText(
						getApplicationContext(),
						getString(R.string.toast_sdk),
						1000,
						Color.BLACK)
						.show();
			}
			break;
		case R.id.but_background_lay:
			// Flipping the checkbox runs its checked-change listener, just as tapping the box
			// does.
			if (backCheck.isChecked()) {
				backCheck.setChecked(false);
			} else {
				backCheck.setChecked(true);
			}
			break;

		case R.id.but_sound_lay:
			if (soundCheck.isChecked()) {
				soundCheck.setChecked(false);
			} else {
				soundCheck.setChecked(true);
			}
			break;
		case R.id.set_wallpaper:

			IntentHelper.startEntry(SettingActivity.this);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		ExitApplication.getInstance().addActivity(SettingActivity.this);

		if (DisplayUtil.screenWidth == 0 || DisplayUtil.screenHeight == 0) {

			DisplayUtil.init(SettingActivity.this);
		}

		initViews();

		// Any extras at all hide the link; their content is not read.
		if (this.getIntent().getExtras() != null) {
			setWallpaperText.setVisibility(View.GONE);
		} else {
			setWallpaperText.setVisibility(View.VISIBLE);
		}

		bindListeners();
		prefs = getSharedPreferences("setinfo", Context.MODE_PRIVATE);

		// Runs after bindListeners and after prefs is assigned. setChecked and check call the
		// bound listeners whenever they change a control's state.
		loadSettings();
	}
}
