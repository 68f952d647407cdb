/*
 * Launches Audio26775, marks its third track downloaded in the cache service, then switches to
 * Audio26799 and back, checking that the mark is read again from Audio26775's file.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Audio26799's own job beyond ScreenTest's path: the switch to its cache file, which saves the
 * cache file in use first.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio26799Test {
    private ScreenHost host;

    @Before
    public void setUp() throws Exception {
        host = new ScreenHost();
        host.knowTracks("Audio26799", R.array.Audio26799_track_files);
        host.knowTracks("Audio26775", R.array.Audio26775_track_files);
    }

    @Test
    public void itsCacheFileReplacesAnotherScreensWithoutLosingThatOnesMarks() {
        Audio26775 other = host.launch(Audio26775.class);
        // Index 2 is the third item; its URI is the key the cache marks.
        String uri = other.playlist.getItemUri(2);
        host.cache.get().setItemDownloaded(uri, true);
        host.launch(Audio26799.class);
        // cacheFile names the file the cache service uses once Audio26799 is bound.
        assertEquals("Audio26799_cache.dat", host.cache.get().cacheFile);
        host.launch(Audio26775.class);
        assertTrue(host.cache.get().getItem(uri).isDownloaded());
    }
}
