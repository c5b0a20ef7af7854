/*
 * Called per downloaded chunk with the bytes so far, the server's content length and the
 * DownloadTask.
 */
package com.fendetra.waterripple.download;

public interface ProgressListener {
	void onProgress(long progress, long total, Object task);
}
