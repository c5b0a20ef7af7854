/*
 * String slicing helpers for the last segment of a URL and for the part after the last underscore.
 */
package com.fendetra.waterripple.utils;

public class PathUtil {

	/**
	 * 地址最后一个 / 之后的文件名，null 为空名
	 */
	public static String getFileName(String url) {
		if (url == null) {
			return "";
		}
		// With no '/', lastIndexOf gives -1 and the whole string is returned; a trailing '/' gives
		// "".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 最后一个 _ 之后的部分："wall_12" 得 "12"
	 */
	public static String afterLastUnderscore(String id) {
		// An id without '_' is returned whole, and a null id throws NullPointerException.
		return id.substring(id.lastIndexOf('_') + 1);
	}
}
