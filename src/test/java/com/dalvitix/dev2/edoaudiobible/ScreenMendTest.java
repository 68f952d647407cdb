package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * The faults mended in Audio26782 and Audio26785: the time blinking while playing, and the cache
 * pass that nothing ran.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenMendTest {

    @Test
    public void theTimeShowsSteadilyWhilePlayingAndBlinksWhilePaused() throws Exception {
        ScreenHost host = new ScreenHost();
        host.knowTracks("Audio26782", R.array.Audio26782_track_files);
        Audio26782 screen = host.launch(Audio26782.class);
        shadowOf(screen.getListView()).performItemClick(0);
        host.run();
        View time = screen.findViewById(R.id.time_current);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            assertEquals(View.VISIBLE, time.getVisibility());
        }
        screen.findViewById(R.id.pause).performClick();
        host.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertEquals(View.INVISIBLE, time.getVisibility());
    }

    @Test
    public void aCacheBroadcastDropsADownloadedMarkWithNoFile() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ScreenHost host = new ScreenHost();
        host.knowTracks("Audio26785", R.array.Audio26785_track_files);
        Audio26785 screen = host.launch(Audio26785.class);
        String uri = screen.getResources().getStringArray(R.array.Audio26785_track_files)[2];
        host.cache.get().requestDownload(uri, false, false);
        host.cache.get().setItemDownloaded(uri, true);
        assertTrue(host.cache.get().getItem(uri).isDownloaded());

        host.app.sendBroadcast(new Intent("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED"));
        host.run();
        assertFalse(host.cache.get().getItem(uri).isDownloaded());
    }
}
