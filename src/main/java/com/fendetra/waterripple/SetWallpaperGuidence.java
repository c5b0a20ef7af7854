/*
 * Guide screen whose images and buttons are sized from DisplayUtil's screen size. The next and
 * no-longer buttons are handled by separate listener classes, and a helper opens the live
 * wallpaper chooser.
 */
package com.fendetra.waterripple;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.utils.DisplayUtil;
import com.fendetra.waterripple.utils.ExitApplication;

public class SetWallpaperGuidence extends Activity {
	SharedPreferences prefs;
	private Button nextButton;

	private Button noLongButton;
	private LinearLayout guideLayout;
	private ImageView guideImage1;
	private ImageView guideImage2;
	private ImageView guideImage3;

	/**
	 * Opens the system live wallpaper chooser in a new task with request code 0.
	 */
	void openWallpaperChooser() {
		Intent wallpaperIntent = new Intent();
		wallpaperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		wallpaperIntent
				.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		startActivityForResult(wallpaperIntent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_wallpaper_guide);
		ExitApplication.getInstance().addActivity(SetWallpaperGuidence.this);

		guideLayout = (LinearLayout) findViewById(R.id.set_guide_lay);
		// Alpha 50 out of 255 leaves the layout background mostly transparent.
		guideLayout.getBackground().setAlpha(50);

		guideImage1 = (ImageView) findViewById(R.id.setting_guide_image1);

		// With a screen height of 1280 this is 213 by 320 pixels after integer division. The
		// activity never calls DisplayUtil.init, so unset sizes give zero-sized views.
		guideImage1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.screenHeight / 6,
				DisplayUtil.screenHeight / 4));

		guideImage2 = (ImageView) findViewById(R.id.setting_guide_image2);

		// A width of 720 gives 360 by 90.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.screenWidth / 2, DisplayUtil.screenWidth / 8);

		guideImage2.setLayoutParams(lp);

		guideImage3 = (ImageView) findViewById(R.id.setting_guide_image3);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Top margin is the dimension in pixels, plus one sixteenth of the screen width.
		lp3.setMargins(
				0,
				getResources()
						.getDimensionPixelSize(R.dimen.setting_guide_image2_mar_top)
						+ DisplayUtil.screenWidth / 16, 0, 0);

		// At a width of 720 the added part of the margin is 45 pixels.
		guideImage3.setLayoutParams(lp3);

		nextButton = (Button) findViewById(R.id.next);
		noLongButton = (Button) findViewById(R.id.no_long);

		// Both buttons are a third of the width by a ninth, for example 240 by 80 at width 720.
		nextButton.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.screenWidth / 3,
				DisplayUtil.screenWidth / 9));

		noLongButton.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.screenWidth / 3,
				DisplayUtil.screenWidth / 9));

		nextButton.setOnClickListener(new GuideNextClickListener(this));
		noLongButton.setOnClickListener(new GuideNoLongerClickListener(this));
	}

}
