/*
 * Each test starts from a fresh AudioCacheService and a loopback HttpServer with two paths: one
 * serves a short body as audio/mpeg, the other answers 404. Requests go in through send or
 * sendFile, each with a new start id. runStartedServices then does the system's part, running
 * every IntentService the cache started and draining the main looper after each one. lastBroadcast
 * finds the newest broadcast of an action, and the checks read the service's paths, states and the
 * files on disk.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives AudioCacheService the way the screens do: DOWNLOAD and DELETE intents with FROM_URI and
 * AUTOPLAY. The services it starts (FileDownloader, the loader, the saver) are run here in turn,
 * and the track comes from an HTTP server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	/**
	 * Prefix of the actions and extras the service accepts from the screens.
	 */
	private static final String D = "com.dalvitix.dev2.edoaudiobible";
	/**
	 * Prefix of every broadcast the tests read, and of the LOAD_CACHE action and its FILENAME
	 * extra.
	 */
	private static final String E = "com.example.dev2.edoaudiobible";
	/**
	 * The served body. The downloaded file is compared byte for byte with it.
	 */
	private static final byte[] SOUND = "ID3 not really a sound".getBytes();

	private HttpServer server;
	private String track;
	private String missing;
	private Application app;
	private ServiceController<AudioCacheService> controller;
	/**
	 * Grows by one on each send or sendFile, so each start command has its own id.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/track1.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// The length is the exact body size, so the client reads the body to its end.
			exchange.sendResponseHeaders(200, SOUND.length);
			OutputStream body = exchange.getResponseBody();
			body.write(SOUND);
			body.close();
		});
		server.createContext("/missing.mp3", exchange -> {
			// A length of -1 means the response has no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		// The real port is read after start, since 0 was asked for.
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		track   = host + "/track1.mp3";
		missing = host + "/missing.mp3";

		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// FileDeleteTask runs at once; its result still comes through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Only create runs here; each test starts its own commands.
		controller = Robolectric.buildService(AudioCacheService.class).create();
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	// As the screens' context menus send it.
	private void send(String action, String uri, boolean autoplay) {
		// The action is D, ".AudioCache.action." and the name, so DOWNLOAD gives D +
		// ".AudioCache.action.DOWNLOAD". The class makes the intent explicit.
		Intent intent = new Intent(D + ".AudioCache.action." + action, null, app, AudioCacheService.class);
		intent.putExtra(D + ".extra.FROM_URI", uri);
		intent.putExtra(D + ".extra.AUTOPLAY", autoplay);
		controller.withIntent(intent).startCommand(0, ++startId);
		// Idling delivers whatever the command posted to the main looper, such as an immediate
		// broadcast, before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void sendFile(String action, String filename) {
		Intent intent = new Intent(E + ".AudioCache.action." + action, null, app, AudioCacheService.class);
		intent.putExtra(E + ".extra.FILENAME", filename);
		// There is no idle here, because the load happens in the started service that
		// runStartedServices runs.
		controller.withIntent(intent).startCommand(0, ++startId);
	}

	// Runs every service started so far to its end, then delivers their broadcasts.
	@SuppressWarnings("unchecked")
	private void runStartedServices() throws Exception {
		Intent next;
		// getNextStartedService removes each intent it returns. Services started while the loop
		// runs are also picked up, and the loop ends when none remain.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			// The class comes from the intent's component name, so any IntentService the cache
			// starts can be run.
			Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(next.getComponent().getClassName());
			// handleIntent runs the service's work on this thread, so a download or load is
			// finished before the idle that follows.
			Robolectric.buildIntentService(type, next).create().handleIntent();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Walks from the end, so the newest of several same-action broadcasts wins; returns null
		// when none was sent.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	private AudioCacheService service() {
		return controller.get();
	}

	@Test
	public void downloadFetchesTrackIntoCacheFolder() throws Exception {
		// AUTOPLAY true goes in here and must come back in the DOWNLOADED broadcast.
		send("DOWNLOAD", track, true);
		runStartedServices();

		String path = service().getItemPath(track);
		// The file sits directly in the folder getCacheFile reports.
		assertEquals(new File(service().getCacheFile()), new File(path).getParentFile());
		assertTrue(Arrays.equals(SOUND, Files.readAllBytes(new File(path).toPath())));
		assertTrue(service().isCached(track));
		assertEquals(CacheState.DOWNLOADED, service().getItemStatus(track));
		Intent downloaded = lastBroadcast(E + ".AudioCache.broadcast.DOWNLOADED");
		assertEquals(track, downloaded.getStringExtra(E + ".extra.FROM_URI"));
		assertEquals(path, downloaded.getStringExtra(E + ".extra.TO_PATH"));
		assertTrue(downloaded.getBooleanExtra(E + ".extra.AUTOPLAY", false));
	}

	@Test
	public void askingAgainAnswersAlreadyInCache() throws Exception {
		// The first request, with autoplay false, fills the cache. The second, with true, must
		// answer from it.
		send("DOWNLOAD", track, false);
		runStartedServices();

		send("DOWNLOAD", track, true);

		// Null means the repeat request started no downloader.
		assertNull(shadowOf(app).getNextStartedService());
		Intent already = lastBroadcast(E + ".AudioCache.broadcast.ALREADY_IN_CACHE");
		assertEquals(service().getItemPath(track), already.getStringExtra(E + ".extra.TO_PATH"));
		assertTrue(already.getBooleanExtra(E + ".extra.AUTOPLAY", false));
	}

	@Test
	public void deleteRemovesFileAndCachedEntry() throws Exception {
		send("DOWNLOAD", track, false);
		runStartedServices();
		String path = service().getItemPath(track);

		// No runStartedServices is needed, because FileDeleteTask runs during send on the
		// overridden executor and send's idle delivers its result.
		send("DELETE", track, false);

		assertFalse(new File(path).exists());
		assertFalse(service().isCached(track));
		// A deleted item goes back to READY, not ERROR.
		assertEquals(CacheState.READY, service().getItemStatus(track));
		assertEquals(track, lastBroadcast(E + ".AudioCache.broadcast.DELETED").getStringExtra(E + ".extra.FROM_URI"));
	}

	@Test
	public void notFoundEndsInErrorAndLeavesNoFile() throws Exception {
		// This path answers 404, so the downloader fails.
		send("DOWNLOAD", missing, false);
		runStartedServices();

		assertEquals(CacheState.ERROR, service().getItemStatus(missing));
		assertFalse(service().isCached(missing));
		assertFalse(new File(service().getItemPath(missing)).exists());
		// The error names the item, and carries the downloader's message apart.
		Intent error = lastBroadcast(E + ".AudioCache.broadcast.ERROR");
		assertEquals(missing, error.getStringExtra(E + ".extra.FILE"));
		assertTrue(error.hasExtra(E + ".extra.ERROR_MESSAGE"));
	}

	@Test
	public void cacheIsSavedOnDestroyAndLoadedByNewInstance() throws Exception {
		// Loads the named file first, so the later destroy has a file to save the download into.
		sendFile("LOAD_CACHE", "Audio26782_cache.dat");
		runStartedServices();
		send("DOWNLOAD", track, false);
		runStartedServices();
		String path = service().getItemPath(track);

		// Destroy starts the saver, which the following run writes out before the new instance
		// loads the same file.
		controller.destroy();
		runStartedServices();
		controller = Robolectric.buildService(AudioCacheService.class).create();
		sendFile("LOAD_CACHE", "Audio26782_cache.dat");
		runStartedServices();

		assertTrue(service().isCached(track));
		assertEquals(path, service().getItemPath(track));
		assertEquals("Audio26782_cache.dat", lastBroadcast(E + ".AudioCache.broadcast.LOADED").getStringExtra(E + ".extra.FILENAME"));
	}

	@Test
	public void cancelNamesFileDownloader() throws Exception {
		// The downloader start is cleared so the next started service is the cancel. The state is
		// set to DOWNLOADING, the state cancelDownload is meant to act on.
		send("DOWNLOAD", track, false);
		shadowOf(app).clearStartedServices();
		service().setItemStatus(track, CacheState.DOWNLOADING);

		service().cancelDownload(track);

		Intent cancel = shadowOf(app).getNextStartedService();
		assertEquals(FileDownloader.class.getName(), cancel.getComponent().getClassName());
		// The cancel carries FileDownloader's own D-prefixed action.
		assertEquals(D + ".FileDownloader.action.CANCEL", cancel.getAction());
		// The downloader takes the cancel for no download of its own.
		Robolectric.buildIntentService(FileDownloader.class, cancel).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(lastBroadcast(E + ".AudioCache.broadcast.ERROR"));
	}

	@Test
	public void afterARestartTheReloadedCachesTrackPlaysFromItsFile() throws Exception {
		// The switch loads its file through a started service, so the run below completes it.
		service().switchCacheFile("Audio26775_cache.dat");
		runStartedServices();
		send("DOWNLOAD", track, false);
		runStartedServices();
		// The shadow player needs media info for each data source it may open: here a 1000 ms
		// duration and no preparation delay. Both the file and the URL are registered, so
		// isStreaming below, not a failure to open, shows which one is used.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service().getItemPath(track)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller.destroy();
		runStartedServices();

		// The app starts again and binds both services; the cache reloads the screen's map.
		ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class).create();
		controller = Robolectric.buildService(AudioCacheService.class).create();
		service().switchCacheFile("Audio26775_cache.dat");
		runStartedServices();
		// The playlist holds only the downloaded URL, typed "file", under Audio26775's id, whose
		// cache map was reloaded above.
		audio.get().setPlaylist(new PlaylistExpander(app).setPlaylistId("Audio26775/playlist")
				.addTracks(new String[] {track}, new String[] {"Track three"}, new String[1], new String[] {"file"}).build());
		// Start id 1 suits the new AudioService controller.
		audio.withIntent(new Intent(audio.get().getPlayAction(), null, app, AudioService.class)).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.get().isPlaying());
		// Not streaming shows the player opened the cached file and not the URL.
		assertFalse(audio.get().isStreaming());
	}
}
