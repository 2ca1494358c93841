// Part of a small working replacement for the net.good321 voice chat SDK, which no registry serves.
package net.good321.voicechatsdk;

public interface DownloadCallback {

	/** The download failed; the failure's message. */
	void onError(String error);

	/** The download is saved; the saved file's path. */
	void onSuccess(String result);
}
