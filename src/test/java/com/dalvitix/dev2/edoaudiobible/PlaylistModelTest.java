/*
 * Exercises Playlist navigation under the repeat modes and shuffle, MediaType token parsing, an
 * AudioItem round trip through a Parcel, and the expansion of an M3U entry fetched from a local
 * HTTP server. Playlists are built with PlaylistExpander.addTracks from parallel arrays of files,
 * titles, descriptions and type tokens. build returns null for an unknown type token and for an
 * M3U that cannot be fetched.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

/** The playlist rules that the managers' and screens' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistModelTest {
	/**
	 * Three asset tracks a, b and c at indices 0 to 2, with no repeat mode set.
	 */
	private static Playlist threeTracks() {
		return new PlaylistExpander("Audio26775/test", "Test")
				.addTracks(new String[] {"a.ogg", "b.ogg", "c.ogg"}, new String[] {"A", "B", "C"},
						new String[] {"", "", ""}, new String[] {"asset", "asset", "asset"})
				.build();
	}

	@Test
	public void nextAndPreviousFollowTheRepeatMode() {
		Playlist playlist = threeTracks();
		playlist.setCurrentIndex(2);
		// With the default mode, a completed last track ends the list (-1). A manual next from
		// index 2 wraps to 0, and previous from 0 wraps back to 2.
		playlist.moveToNext(AdvanceReason.COMPLETED);
		assertEquals(-1, playlist.getCurrentIndex());
		playlist.setCurrentIndex(2);
		playlist.moveToNext(AdvanceReason.MANUAL);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.moveToPrevious();
		assertEquals(2, playlist.getCurrentIndex());
		// ALL_TRACKS makes completion at index 2 wrap to 0.
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.moveToNext(AdvanceReason.COMPLETED);
		assertEquals(0, playlist.getCurrentIndex());
		// ONE_TRACK replays index 0 on completion, while a manual next still moves on to 1.
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		playlist.moveToNext(AdvanceReason.COMPLETED);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.moveToNext(AdvanceReason.MANUAL);
		assertEquals(1, playlist.getCurrentIndex());
	}

	@Test
	public void shufflePlaysTheCurrentTrackFirstAndEveryTrackOnce() {
		Playlist playlist = threeTracks();
		playlist.setCurrentIndex(1);
		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		// Shuffling keeps the current track, index 1, as the first of the new order.
		playlist.shuffle();
		assertEquals(1, playlist.getCurrentIndex());
		Set<Integer> played = new HashSet<Integer>();
		int last = -1;
		// Walks the shuffled order until completion ends it at -1. The set's add fails on any
		// repeat, and three distinct indices mean each track played once.
		while (playlist.getCurrentIndex() != -1) {
			assertTrue(played.add(playlist.getCurrentIndex()));
			last = playlist.getCurrentIndex();
			playlist.moveToNext(AdvanceReason.COMPLETED);
		}
		assertEquals(3, played.size());
		playlist.setCurrentIndex(1);
		// Previous from the first shuffled track (index 1) wraps to the last track of the shuffled
		// order.
		playlist.moveToPrevious();
		assertEquals(last, playlist.getCurrentIndex());
		// Back in SEQUENTIAL order, next from 0 is 1 again, whatever the shuffle left behind.
		playlist.setPlayOrder(PlayOrder.SEQUENTIAL);
		playlist.setCurrentIndex(0);
		playlist.moveToNext(AdvanceReason.MANUAL);
		assertEquals(1, playlist.getCurrentIndex());
	}

	@Test
	public void parsesTrackTypeTokens() {
		assertEquals(MediaType.ASSET, MediaType.parse("asset"));
		assertEquals(MediaType.FILE, MediaType.parse("file"));
		// Parsing trims the token and ignores case: " Stream " gives a live type, while "playlist"
		// does not.
		assertTrue(MediaType.parse(" Stream ").isLive());
		assertFalse(MediaType.parse("playlist").isLive());
		try {
			// An unknown token must throw IllegalArgumentException; reaching the next line means
			// it parsed, and the test fails.
			MediaType.parse("video");
			throw new AssertionError("an unknown token parsed");
		} catch (IllegalArgumentException expected) {
		}
		// Inside addTracks the same unknown token does not throw; build returns null instead.
		assertNull(new PlaylistExpander("Audio26775/test", "Test").addTracks(new String[] {"a.ogg"},
				new String[] {"A"}, new String[] {""}, new String[] {"video"}).build());
	}

	@Test
	public void audioItemSurvivesAParcel() {
		AudioItem item = new AudioItem("http://localhost:8765/Audio26775/track3.ogg", "Track three", "On the host",
				MediaType.FILE);
		item.artist = "Reader";
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// The position is rewound before reading; otherwise createFromParcel would start at the
		// end of the written data.
		parcel.setDataPosition(0);
		AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Artist is set and album is left null, and both must come back the same after the round
		// trip.
		assertTrue(copy.isSameAs(item));
		assertEquals("Track three", copy.getTitle());
		assertEquals("On the host", copy.getDescription());
		assertEquals("Reader", copy.getArtist());
		assertNull(copy.getAlbum());
	}

	@Test
	public void expandsAnM3uPlaylistEntryAndFailsOnAMissingOne() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/list.m3u", exchange -> {
			// A header, an EXTINF line with 60 seconds and "artist - title", a relative file, a
			// blank line, then a second relative file with no EXTINF.
			byte[] body = "#EXTM3U\n#EXTINF:60,Reader - Genesis 1\ngen1.ogg\n\nsub/gen2.ogg\n".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			Playlist playlist = new PlaylistExpander("Audio26775/test", "Test")
					.addTracks(new String[] {"a.ogg", base + "list.m3u"}, new String[] {"A", "List"},
							new String[] {"", "Genesis"}, new String[] {"asset", "playlist"})
					.build();
			// One asset plus the M3U entry, which is replaced by its two files, gives a size of 3.
			assertEquals(3, playlist.size());
			// Relative paths resolve against the M3U's URL. "Reader - Genesis 1" splits into
			// artist and title. Without an EXTINF line, the title is the last path segment,
			// "gen2.ogg".
			assertEquals(base + "gen1.ogg", playlist.getItemUri(1));
			assertEquals("Genesis 1", playlist.getItem(1).getTitle());
			assertEquals("Reader", playlist.getItem(1).getArtist());
			assertEquals("gen2.ogg", playlist.getItem(2).getTitle());
			assertTrue(playlist.getItem(2).isDownloadable());
			// The server has no /missing.m3u, so the fetch fails and the whole build returns null.
			assertNull(new PlaylistExpander("Audio26775/test", "Test").addTracks(new String[] {base + "missing.m3u"},
					new String[] {"List"}, new String[] {""}, new String[] {"playlist"}).build());
		} finally {
			server.stop(0);
		}
	}
}
