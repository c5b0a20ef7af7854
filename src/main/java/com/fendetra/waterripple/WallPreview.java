/*
 * Preview screen that hosts the PreView ripple view from its layout. It has a set button with its
 * own listener and three back controls that finish the activity.
 */
package com.fendetra.waterripple;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.utils.ExitApplication;

public class WallPreview extends Activity {

	PreView preview;
	private TextView setButton;
	private LinearLayout backLayout;
	private ImageView backIcon;

	private TextView backText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		ExitApplication.getInstance().addActivity(WallPreview.this);
		setButton = (TextView) findViewById(R.id.preview_set);
		backLayout = (LinearLayout) findViewById(R.id.preview_back);
		backText = (TextView) findViewById(R.id.back_slet);

		preview = (PreView) findViewById(R.id.wall_preview);

		setButton.setOnClickListener(new PreviewSetClickListener(this));

		backText.setOnClickListener(new FinishClickListener(this));

		backLayout.setOnClickListener(new FinishClickListener(this));

		backIcon = (ImageView) findViewById(R.id.preview_back_icon);
		backIcon.setOnClickListener(new FinishClickListener(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means that leaving the screen always ends it. The PreView then
		// releases its renderer and sounds once it is detached from the window.
		finish();
	}
}
