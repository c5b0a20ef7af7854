/*
 * Launches the app in Robolectric with native graphics after starting TestSupport's server and
 * ManageService. It waits until the last visible grid cell shows its thumbnail, then prints each
 * cell's describe and setting texts. Finally it draws the window's decor view into a bitmap saved
 * as target/main-screen.png.
 */
package com.fendetra.waterripple;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.fendetra.bluewaterripple.R;
import com.fendetra.waterripple.adapter.ViewHolder;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app launched in Robolectric, its host, against the stand-in content
 * server; prints the main screen's cells and saves a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The server and ManageService come first so the main screen can load its lists and bind
		// the service at launch.
		TestSupport.server();
		TestSupport.startManageService();
		MainActivity main = TestSupport.launch();
		GridView grid = (GridView) main.findViewById(R.id.mainPage);
		// Thumbnails load asynchronously, so waiting on the last visible child ensures the earlier
		// cells have had time to load theirs too.
		TestSupport.waitFor(() -> TestSupport.showsThumbnail((ViewHolder) grid.getChildAt(grid.getChildCount() - 1).getTag()));
		for (int i = 0; i < grid.getChildCount(); i++) {
			ViewHolder cell = (ViewHolder) grid.getChildAt(i).getTag();
			System.out.println("cell " + i + ": " + cell.describeText.getText() + " [" + cell.settingText.getText() + "]");
		}
		View screen = main.getWindow().getDecorView();
		// NATIVE graphics mode makes draw produce real pixels in this ARGB_8888 bitmap sized to
		// the decor view.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		// PNG is lossless, so the quality value 100 has no effect.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/main-screen.png");
	}
}
