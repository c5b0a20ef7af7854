/*
 * Mutable record of one download; TaskDispatcher keys running downloads by id and names the saved
 * file from downloadUrl.
 */
package com.fendetra.waterripple.entity;

/**
 * 下载任务
 */
public class DownloadTask {
	private String id;
	private String description;
	private String iconUrl;
	private String downloadUrl;
	private String packageName;
	private String preview;
	private String type;
	/**
	 * When non-null, TaskDispatcher saves the file under the aer folder instead of wallpaper.
	 */
	private String extra;
	/**
	 * refresh starts state 2 tasks that are not running and stops running ones in state 1; other
	 * values leave threads alone.
	 */
	private int state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
