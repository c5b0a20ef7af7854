/*
 * Immutable record of one recommended app; the constructor stores name as description, type as
 * summary, url as downloadUrl, packName as packageName and image as iconUrl.
 */
package com.fendetra.waterripple.dao;

/**
 * 推荐应用
 */
public class AerBean {
	private String id;
	private String description;
	private String summary;
	private String downloadUrl;
	private String packageName;
	private String iconUrl;

	public AerBean(String id, String name, String type, String url,
			String packName, String image) {
		this.id = id;
		this.description = name;
		this.summary = type;
		this.downloadUrl = url;
		this.packageName = packName;
		this.iconUrl = image;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getSummary() {
		return summary;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
