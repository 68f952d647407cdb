package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Audio26799's own jobs beyond ScreenTest's path: the switch to its cache file, and the cache pass
 * its cache receiver runs.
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
        String uri = other.playlist.getItemUri(2);
        host.cache.get().setItemDownloaded(uri, true);
        host.launch(Audio26799.class);
        assertEquals("Audio26799_cache.dat", host.cache.get().cacheFile);
        host.launch(Audio26775.class);
        assertTrue(host.cache.get().getItem(uri).isDownloaded());
    }

    @Test
    public void aCacheBroadcastDropsADownloadedMarkWhoseFileIsGone() {
        Audio26799 screen = host.launch(Audio26799.class);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String uri = screen.playlist.getItemUri(2);
        host.cache.get().setItemDownloaded(uri, true);
        host.app.sendBroadcast(new Intent("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED"));
        host.run();
        assertFalse(host.cache.get().getItem(uri).isDownloaded());
    }
}
