// A small working replacement for the net.good321 voice chat SDK, which no registry serves: it
// records AMR with MediaRecorder, plays with MediaPlayer and downloads with java.net, all in one
// folder.
package net.good321.voicechatsdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class VoiceChatSDK {

	private static VoiceChatSDK instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable stopTask = new Runnable() {
		@Override
		public void run() {
			stopRecording();
		}
	};
	private File folder;
	private VoiceDataCallback voiceDataCallback;
	private MediaRecorder recorder;
	private FileOutputStream recordOut;
	private File recordFile;
	private long recordStart;
	private MediaPlayer player;
	private boolean playEnabled = true;

	public static synchronized VoiceChatSDK getInstance(Context context) {
		if (instance == null) {
			instance = new VoiceChatSDK();
		}
		return instance;
	}

	public void setPath(String path) {
		folder = new File(path);
		folder.mkdirs();
	}

	public void setVoiceDataCallBack(VoiceDataCallback callback) {
		voiceDataCallback = callback;
	}

	/** Records the microphone into a new .amr file in the folder until stopRecording or maxMillis. */
	public void startRecording(int maxMillis) {
		try {
			recordFile = new File(folder, System.currentTimeMillis() + ".amr");
			recordOut = new FileOutputStream(recordFile);
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordOut.getFD());
			recorder.prepare();
			recorder.start();
			recordStart = SystemClock.elapsedRealtime();
			handler.postDelayed(stopTask, maxMillis);
		} catch (IOException | RuntimeException e) {
			Log.e("VoiceChatSDK", "startRecording", e);
			release();
		}
	}

	/** Stops a recording and hands its file to the voice data callback. */
	public void stopRecording() {
		if (recorder == null) {
			return;
		}
		int seconds = (int) ((SystemClock.elapsedRealtime() - recordStart) / 1000);
		try {
			recorder.stop();
			release();
			byte[] data = new byte[(int) recordFile.length()];
			try (DataInputStream in = new DataInputStream(new FileInputStream(recordFile))) {
				in.readFully(data);
			}
			if (voiceDataCallback != null) {
				voiceDataCallback.onRecordFinish(data, seconds, recordFile.getPath());
			}
		} catch (IOException | RuntimeException e) {
			Log.e("VoiceChatSDK", "stopRecording", e);
			release();
		}
	}

	private void release() {
		handler.removeCallbacks(stopTask);
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		try {
			if (recordOut != null) {
				recordOut.close();
			}
		} catch (IOException e) {
			Log.e("VoiceChatSDK", "release", e);
		}
		recordOut = null;
	}

	public void playMediaFile(String path, MediaPlayer.OnCompletionListener listener) throws IOException {
		if (!playEnabled) {
			return;
		}
		stopPlaying();
		try (FileInputStream in = new FileInputStream(path)) {
			player = new MediaPlayer();
			player.setDataSource(in.getFD());
		}
		player.setOnCompletionListener(listener);
		player.prepare();
		player.start();
	}

	public void stopPlaying() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public void setAudioPlayEnable() {
		playEnabled = true;
	}

	public void setAudioPlayDisable() {
		playEnabled = false;
	}

	/** Fetches url on a background thread into the folder, named after its last path segment. */
	public void download(final String url, final DownloadCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL source = new URL(url);
					URLConnection connection = source.openConnection();
					if (connection instanceof HttpURLConnection) {
						int status = ((HttpURLConnection) connection).getResponseCode();
						if (status >= 400) {
							throw new IOException("HTTP " + status + " for " + url);
						}
					}
					String name = source.getPath();
					File file = new File(folder, name.substring(name.lastIndexOf('/') + 1));
					try (InputStream in = connection.getInputStream();
							OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
						}
					}
					callback.onSuccess(file.getPath());
				} catch (IOException e) {
					callback.onError(e.toString());
				}
			}
		}).start();
	}

	/** Deletes the files in the folder. */
	public void clearCache() {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
