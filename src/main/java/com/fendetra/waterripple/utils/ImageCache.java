/*
 * Decoded resource bitmaps are kept in a map keyed by resource id and never evicted. Each id is
 * decoded at most once while the decode succeeds.
 */
package com.fendetra.waterripple.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * 按资源 id 缓存解码后的位图
 */
public class ImageCache {
	private static ImageCache instance = new ImageCache();

	private HashMap bitmaps = new HashMap();

	public static ImageCache getInstance() {
		return instance;
	}

	/**
	 * Synchronized so two threads asking for the same id do not both decode it. The options only
	 * matter on the first decode of an id; later calls get that first bitmap whatever options they
	 * pass.
	 */
	public synchronized Bitmap loadBitmap(Context context, int resId, BitmapFactory.Options options) {
		Bitmap bitmap = (Bitmap) bitmaps.get(Integer.valueOf(resId));
		// A failed decode stores null, and get returns null again next time, so that id is decoded
		// again on the next call.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
			bitmaps.put(Integer.valueOf(resId), bitmap);
		}
		return bitmap;
	}
}
