/*
 * Small storage helpers: UTF-8 text files in app-private storage, existence and APK-parse checks
 * for paths, and boolean flags in the "flag" shared preferences file.
 */
package com.fendetra.waterripple.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {

	/**
	 * 读取应用私有缓存文件，不存在时为 ""
	 */
	public static String readCache(Context context, String name) {
		try {
			FileInputStream in = context.openFileInput(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies the stream in 4 KB chunks until read returns -1, so a file of any size is
			// read whole before decoding.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// A present but empty file also yields "", so callers cannot tell it apart from a
			// missing or unreadable file.
			return "";
		}
	}

	public static void saveCache(Context context, String text, String name) {
		try {
			// MODE_PRIVATE replaces the whole file, so each save overwrites the previous text
			// instead of appending.
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			// Failures are only printed; the caller gets no signal that the text was not stored.
			e.printStackTrace();
		}
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 能解析成安装包才算下载完整
	 */
	public static boolean isApkFileValid(PackageManager pm, String path) {
		return pm.getPackageArchiveInfo(path, 0) != null;
	}

	public static boolean hasFlag(Context context, String name) {
		// A name that was never set reads as false; setFlag only ever writes true, so nothing here
		// clears a flag.
		return context.getSharedPreferences("flag", Context.MODE_PRIVATE).getBoolean(name, false);
	}

	public static void setFlag(Context context, String name) {
		// commit writes synchronously, so a hasFlag call right after sees the new value.
		context.getSharedPreferences("flag", Context.MODE_PRIVATE).edit().putBoolean(name, true).commit();
	}
}
