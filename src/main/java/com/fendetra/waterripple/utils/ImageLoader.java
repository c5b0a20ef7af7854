/*
 * Thumbnails load on a two-thread pool. Each URL maps to a file named after its last path segment
 * under AppConfig.imageDir on external storage; the file is downloaded only if absent, then
 * decoded. The bitmap goes back to the main thread, where it is set on the holder's icon if the
 * holder still shows the requested position.
 */
package com.fendetra.waterripple.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.fendetra.waterripple.adapter.ViewHolder;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缩略图加载：先找外部存储上的缓存，没有再下载
 */
public class ImageLoader {
	private static ImageLoader instance = new ImageLoader();

	/**
	 * With two workers, at most two thumbnails download or decode at once; further requests wait
	 * in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static ImageLoader getInstance() {
		return instance;
	}

	public void display(final String url, final int position, final ViewHolder holder) {
		executor.execute(new Runnable() {
			public void run() {
				// For a URL ending in "/aer101.png", the cache file is aer101.png in the imageDir
				// directory.
				File file = new File(Environment.getExternalStorageDirectory().getPath()
						+ AppConfig.imageDir, PathUtil.getFileName(url));
				// An existing file is used without contacting the server. A failed download
				// returns quietly, leaving the cell's current background as it is.
				if (!file.exists() && !HttpHelper.download(url, file)) {
					return;
				}
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				// Views may only be touched on the main thread, hence the post through the
				// main-looper handler.
				handler.post(new Runnable() {
					public void run() {
						// 列表项已被复用给别的位置时不再设置
						if (bitmap != null && holder.position == position) {
							holder.iconView.setBackgroundDrawable(new BitmapDrawable(
									holder.iconView.getResources(), bitmap));
						}
					}
				});
			}
		});
	}
}
