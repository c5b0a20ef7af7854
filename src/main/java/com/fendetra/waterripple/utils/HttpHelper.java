/*
 * Two blocking HTTP GET helpers built on HttpURLConnection, so callers run them on worker threads.
 * get decodes a 200 response as UTF-8 text and turns every failure into "". download streams a 200
 * response into a file and reports success as a boolean.
 */
package com.fendetra.waterripple.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

	/**
	 * GET 请求，返回内容；失败时为 ""
	 */
	public static String get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Each phase gives up after 10 seconds, and the resulting exception becomes "".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status but 200, such as 404 or 204, returns "" without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// An empty 200 body also gives "", so callers cannot tell it apart from a failure.
			return "";
		}
	}

	/**
	 * 下载到文件，成功返回 true
	 */
	public static boolean download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 status returns false before the file is opened, so any existing file at
			// that path is left untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			// Creates missing parent directories so the FileOutputStream below can open the file.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			// Deleting a partly written file keeps a later exists() check, such as the one in
			// ImageLoader, from treating it as a finished download.
			file.delete();
			return false;
		}
	}
}
