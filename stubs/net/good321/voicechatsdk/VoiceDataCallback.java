// Part of a small working replacement for the net.good321 voice chat SDK, which no registry serves.
package net.good321.voicechatsdk;

public interface VoiceDataCallback {

	/** A recording ended: its bytes, its whole seconds and its file's path. */
	void onRecordFinish(byte[] voiceData, int duration, String filepath);
}
