/*
 * Each test launches Audio26802 in a fresh host. One reads the cache file name the bound cache
 * service holds. The other plays item 1, refreshes through the options menu, and compares the
 * service's playlist before and after.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Audio26802's own jobs beyond ScreenTest's path: its cache connection and the hand-over of a
 * refreshed playlist to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio26802Test {
    private ScreenHost host;
    private Audio26802 screen;

    @Before
    public void launch() throws Exception {
        host = new ScreenHost();
        host.knowTracks("Audio26802", R.array.Audio26802_track_files);
        screen = host.launch(Audio26802.class);
    }

    @Test
    public void theBoundCacheLoadsTheScreensOwnCacheFile() {
        assertEquals("Audio26802_cache.dat", host.cache.get().cacheFile);
    }

    @Test
    public void aRefreshedPlaylistKeepsTheServiceOnItsTrack() {
        shadowOf(screen.getListView()).performItemClick(1);
        host.run();
        Playlist before = host.audio.get().getPlaylist();
        // An ActionMenuItem with id R.id.refresh is what a tap on the refresh action would
        // deliver.
        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.refresh, 0, 0, ""));
        host.run();
        Playlist after = host.audio.get().getPlaylist();
        // The playlist object is replaced, yet the clicked index 1 and the Playing state are
        // carried over to it.
        assertNotSame(before, after);
        assertEquals(1, after.getCurrentIndex());
        assertEquals(PlayerState.Playing, after.getPlayerState());
    }
}
