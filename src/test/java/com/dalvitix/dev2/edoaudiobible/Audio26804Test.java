package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Audio26804's own jobs beyond ScreenTest's path: its cache file, and the cache pass its cache
 * receiver runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio26804Test {
    private ScreenHost host;
    private Audio26804 screen;

    @Before
    public void launch() throws Exception {
        host = new ScreenHost();
        host.knowTracks("Audio26804", R.array.Audio26804_track_files);
        screen = host.launch(Audio26804.class);
    }

    @Test
    public void theBoundCacheLoadsTheScreensOwnCacheFile() {
        assertEquals("Audio26804_cache.dat", host.cache.get().cacheFile);
    }

    @Test
    public void aCacheBroadcastDropsADownloadedMarkWhoseFileIsGone() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String uri = screen.playlist.getItemUri(2);
        host.cache.get().setItemDownloaded(uri, true);
        host.app.sendBroadcast(new Intent("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED"));
        host.run();
        assertFalse(host.cache.get().getItem(uri).isDownloaded());
    }
}
