package com.fendetra.waterripple.download;

/**
 * Called on the download thread, not the main thread.
 */
public interface StateListener {
	/**
	 * @param state 100 完成，105 失败，106 暂停
	 */
	void onStateChange(Object task, int state);
}
