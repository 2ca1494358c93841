/*
 * Tests Helper's voice chat entry points end to end against the voice chat SDK replacement, using
 * a voice folder under tmp that @Before sets up after GameTestBase starts the activity. The SDK
 * keeps one shared instance, so every test points it at its own folder again. Recording tests move
 * time with idle. The download test serves from a local JDK HttpServer and polls the log, because
 * downloads finish on their own thread.
 */
package com.solmetro.nuolan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class VoiceChatTest extends GameTestBase {

	private File folder;

	@Before
	public void initChatSdk() {
		// The folder is not created here; initChatSdk must create it, as the first test checks.
		folder = new File(tmp.getRoot(), "voice");
		Helper.initChatSdk(folder.getPath());
	}

	@Test
	public void initMakesFolderAndNotifiesGame() {
		assertTrue(folder.isDirectory());
		// The path follows "initChatSdk" directly, with no separator.
		assertEquals("Main.Message: initChatSdk" + folder.getPath(), sent());
	}

	@Test
	public void recordingStoppedAfterThreeSecondsSendsItsFile() {
		Helper.startRecordAudio(60);
		// The SDK measures the recording with SystemClock, which idle advances, so 3000 ms gives
		// "3". Seconds are truncated, so 3999 ms would also give 3.
		idle(3000);
		Helper.stopRecordAudio();
		// The expected format is "audio::path::seconds".
		String[] parts = sent().split("::");
		assertEquals("Main.Message: audio", parts[0]);
		assertEquals(folder, new File(parts[1]).getParentFile());
		assertTrue(new File(parts[1]).isFile());
		assertEquals("3", parts[2]);
	}

	@Test
	public void recordingStopsAtItsMaxDuration() {
		// With a maximum of 2 and no stop call, advancing 2000 ms fires the delayed stop, which
		// reports 2 seconds for an .amr file.
		Helper.startRecordAudio(2);
		idle(2000);
		assertTrue(sent(), sent().matches("Main\\.Message: audio::.*\\.amr::2"));
	}

	@Test
	public void playStartsAPlayerUnlessDisabledOrMissing() throws IOException {
		List<MediaPlayer> players = new ArrayList<>();
		// Empty media info lets prepare accept the empty file, and the create listener collects
		// every player made.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		String file = tmp.newFile("voice.amr").getPath();
		Helper.setAudioPlayDisable();
		Helper.startPlayAudio(file);
		// While play is disabled, no player is even created.
		assertTrue(players.isEmpty());
		Helper.setAudioPlayEnable();
		Helper.startPlayAudio(file);
		assertTrue(players.get(0).isPlaying());
		Helper.stopPlayAudio();
		// Stopping releases the player, which puts it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		List<String> before = messages();
		// A missing file fails before any player is created, and Helper sends the game nothing for
		// it.
		Helper.startPlayAudio(file + ".missing");
		assertEquals(1, players.size());
		assertEquals(before, messages());
	}

	/** Waits up to ten seconds for the game to receive one more message, and returns it. */
	private static String awaitMessage(int count) throws InterruptedException {
		// Polls every 100 ms while the count is unchanged. If nothing arrives in time, it returns
		// the old last message, or null.
		for (int i = 0; i < 100 && messages().size() == count; i++) {
			Thread.sleep(100);
		}
		return sent();
	}

	@Test
	public void downloadSavesServedFileOrReportsFailure() throws Exception {
		byte[] body = "#!AMR\n".getBytes();
		// Port 0 picks a free port, and backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this path is served; the server answers other paths with 404, which the download
		// treats as a failure.
		server.createContext("/voice/a.amr", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/voice/";
		try {
			Helper.startDownloadAudio(base + "a.amr");
			File saved = new File(folder, "a.amr");
			// One message (initChatSdk) is already logged, and the file is saved under its URL's
			// last path segment.
			assertEquals("Main.Message: AudioDownloadSuccess::" + saved.getPath(), awaitMessage(1));
			assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
			Helper.startDownloadAudio(base + "missing.amr");
			// Two messages precede the failure: initChatSdk and the success.
			String failure = awaitMessage(2);
			assertTrue(failure, failure.startsWith("Main.Message: AudioDownloadFail::"));
		} finally {
			// Stops the server even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void clearCacheEmptiesTheFolder() throws IOException {
		// A true result shows the file was new, so the later empty listing proves it was deleted.
		assertTrue(new File(folder, "old.amr").createNewFile());
		Helper.clearCache();
		// The folder itself stays; only its contents go.
		assertEquals(0, folder.list().length);
	}
}
