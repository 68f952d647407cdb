/*
 * Feeds EXPAND, LOAD and CANCEL intents straight into Audio26775_PlaylistManager.onHandleIntent.
 * Each test then checks the broadcasts, the static current playlist and the stored PlaylistStatus.
 * Outcomes are read from Robolectric's record of broadcast intents, newest last. expandAndSave is
 * the shared setup: it makes a template playlist current, fills it from four resource arrays and
 * saves it to a JSON file, which the load tests then read back or alter.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Audio26775's PlaylistManager, started by intent the way its screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Prefix for both actions (PM + "action.X") and broadcasts (PM + "broadcast.X"); these strings
	 * must match the manager's names exactly.
	 */
	private static final String PM = "com.example.dev2.edoaudiobible.Audio26775.PlaylistManager.";
	/**
	 * Prefix for extra keys, including STATUS on the reply broadcasts.
	 */
	private static final String EXTRA = "com.example.dev2.edoaudiobible.PlaylistManager.extra.";
	private static final String FILENAME = "Audio26775_playlist.json";

	private Application app;
	private Audio26775_PlaylistManager manager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Starts the local media server on localhost:8765, the host that the expanded track URLs
		// name.
		ScreenHost.serveMedia(true);
		// The current playlist is static, so it is cleared here; otherwise one test's playlist
		// would carry into the next.
		Audio26775_PlaylistManager.setCurrentPlaylist(null);
		// Only create() is run; the tests call onHandleIntent themselves, so every intent is
		// handled synchronously on the test thread.
		manager = Robolectric.buildIntentService(Audio26775_PlaylistManager.class).create().get();
	}

	private Intent intent(String action) {
		return new Intent(PM + "action." + action, null, app, Audio26775_PlaylistManager.class);
	}

	private void expandAndSave() {
		// Only the id and the expand mode are set here; the tracks come from the arrays passed as
		// extras.
		Playlist template = new PlaylistExpander(app).setPlaylistId("Audio26775/playlist_255271_214224_26775")
				.setExpandMode(ExpandMode.AUTOMATIC).build();
		Audio26775_PlaylistManager.setCurrentPlaylist(template);
		Intent expand = intent("EXPAND");
		expand.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio26775_track_files);
		expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio26775_track_titles);
		expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio26775_track_descriptions);
		expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio26775_track_types);
		expand.putExtra(EXTRA + "FILENAME", FILENAME);
		// Requesting a save after expanding is what produces the second broadcast, PLAYLIST_SAVED.
		expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		manager.onHandleIntent(expand);
	}

	private Intent load(String filename) {
		Intent load = intent("LOAD");
		load.putExtra(EXTRA + "FILENAME", filename);
		manager.onHandleIntent(load);
		return lastBroadcast();
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Returns the newest broadcast; an empty list makes get throw IndexOutOfBoundsException.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void expandsThePlaylistFromTheArraysAndSavesIt() {
		expandAndSave();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The order is checked: first expanded, then saved.
		assertEquals(PM + "broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
		assertEquals(PM + "broadcast.PLAYLIST_SAVED", sent.get(1).getAction());
		Playlist playlist = Audio26775_PlaylistManager.getCurrentPlaylist();
		// The five items mix types: item 0 is an asset, item 2 is downloadable, and item 4 is a
		// URL on the media host. The audio folder equals the first segment of the id.
		assertEquals(5, playlist.size());
		assertTrue(playlist.getItem(0).isAsset());
		assertTrue(playlist.getItem(2).isDownloadable());
		assertEquals("http://localhost:8765/Audio26775/part2.ogg", playlist.getItemUri(4));
		assertEquals("Audio26775", playlist.getAudioFolder());
		assertTrue(app.getFileStreamPath(FILENAME).exists());
		// A save stores SAVED; a later successful load turns it into FRESH.
		assertEquals(PlaylistStatus.SAVED, Audio26775_PlaylistManager.getStoredStatus(app));
	}

	@Test
	public void loadsTheSavedPlaylistBack() {
		expandAndSave();
		// Clearing the in-memory playlist means the assertions can only pass if LOAD rebuilt it
		// from the file.
		Audio26775_PlaylistManager.setCurrentPlaylist(null);
		assertEquals(PM + "broadcast.PLAYLIST_LOADED", load(FILENAME).getAction());
		Playlist playlist = Audio26775_PlaylistManager.getCurrentPlaylist();
		assertEquals("Audio26775/playlist_255271_214224_26775", playlist.getId());
		assertEquals("http://localhost:8765/Audio26775/track3.ogg", playlist.getItemUri(2));
		assertEquals(PlaylistStatus.FRESH, Audio26775_PlaylistManager.getStoredStatus(app));
	}

	@Test
	public void reportsAStaleFile() throws Exception {
		expandAndSave();
		File file = app.getFileStreamPath(FILENAME);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// Moves the saved timestamp back two days (2 × 86,400,000 ms). The load then answers
		// STALE, so any age limit the manager applies is under two days.
		json.put("timestamp", System.currentTimeMillis() - 2 * 86400000L);
		FileOutputStream out = new FileOutputStream(file);
		out.write(json.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		Intent broadcast = load(FILENAME);
		assertEquals(PM + "broadcast.PLAYLIST_NOT_LOADED", broadcast.getAction());
		assertEquals("STALE", broadcast.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void reportsAMissingFile() {
		// A file that was never written gives a NOT_FOUND broadcast rather than an exception.
		Intent broadcast = load("no_such_playlist.json");
		assertEquals(PM + "broadcast.PLAYLIST_NOT_LOADED", broadcast.getAction());
		assertEquals("NOT_FOUND", broadcast.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void anExpandWithNoCurrentPlaylistEndsInError() {
		// setUp cleared the current playlist and no extras are given, so there is nothing to
		// expand.
		manager.onHandleIntent(intent("EXPAND"));
		Intent broadcast = lastBroadcast();
		assertEquals(PM + "broadcast.ERROR", broadcast.getAction());
		assertEquals("ERROR_EXPANDING", broadcast.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void aCancelEndsTheLoadWithCancelledLoading() {
		// CANCEL arrives through onStartCommand and is remembered, so the next handled LOAD ends
		// with CANCELLED_LOADING instead of reading the file.
		manager.onStartCommand(intent("CANCEL"), 0, 1);
		Intent broadcast = load(FILENAME);
		assertEquals(PM + "broadcast.ERROR", broadcast.getAction());
		assertEquals("CANCELLED_LOADING", broadcast.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void aCancelEndsTheExpandWithOneCancelledError() {
		manager.onStartCommand(intent("CANCEL"), 0, 1);
		expandAndSave();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Exactly one broadcast: a cancelled expand sends neither PLAYLIST_EXPANDED nor
		// PLAYLIST_SAVED. The CANCELLED_EXPANDING status is also stored.
		assertEquals(1, sent.size());
		assertEquals("CANCELLED_EXPANDING", sent.get(0).getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio26775_PlaylistManager.getStoredStatus(app));
	}
}
