/*
 * Immutable wallpaper record; the long constructor stores name as description, image as iconUrl,
 * apk as downloadUrl, packName as packageName, version as detail and versionCode as preview.
 */
package com.fendetra.waterripple.dao;

/**
 * 壁纸信息：服务器列表中的一项，或本应用自己的壁纸（id 为 null）
 */
public class WallpaperInfoBean {
	private String id;
	private String description;
	private String iconUrl;
	private String downloadUrl;
	private String packageName;
	private String detail;
	private String preview;

	public WallpaperInfoBean(String id, String name, String image, String apk,
			String packName, String version, String versionCode) {
		this.id = id;
		this.description = name;
		this.iconUrl = image;
		this.downloadUrl = apk;
		this.packageName = packName;
		this.detail = version;
		this.preview = versionCode;
	}

	/**
	 * Leaves id, icon and URLs null; HomeWallAdapter treats the null id as this app's own
	 * wallpaper.
	 */
	public WallpaperInfoBean(String description, String packageName) {
		this.description = description;
		this.packageName = packageName;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDetail() {
		return detail;
	}

	public String getPreview() {
		return preview;
	}
}
