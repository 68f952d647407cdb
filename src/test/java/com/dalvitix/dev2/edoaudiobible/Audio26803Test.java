/*
 * Builds Audio26803 with a kept ActivityController, so tests can stop and restart the same
 * instance. Each test then checks one thing: the cache file the screen binds, a DELETED broadcast
 * dropping a mark, or what a paused service waiting to auto-play does when the screen binds again.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Audio26803's own jobs beyond ScreenTest's path: its cache file, the cache-state pass its cache
 * receiver runs, and the auto-play check when it connects to a paused service.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio26803Test {
    private ScreenHost host;
    private ActivityController<Audio26803> controller;
    private Audio26803 screen;

    @Before
    public void launch() throws Exception {
        host = new ScreenHost();
        host.knowTracks("Audio26803", R.array.Audio26803_track_files);
        host.knowTracks("Audio26775", R.array.Audio26775_track_files);
        // The controller is kept rather than using host.launch, so the same activity can be
        // paused, stopped and restarted later.
        controller = Robolectric.buildActivity(Audio26803.class).setup();
        host.run();
        screen = controller.get();
    }

    @Test
    public void theBoundCacheLoadsTheScreensOwnCacheFile() {
        assertEquals("Audio26803_cache.dat", host.cache.get().cacheFile);
    }

    @Test
    public void aCacheBroadcastDropsADownloadedMarkWhoseFileIsGone() {
        // The cache-state task runs at once on the calling thread rather than on a background
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String uri = screen.playlist.getItemUri(2);
        host.cache.get().setItemDownloaded(uri, true);
        // The action uses the com.example prefix of the cache's broadcasts. No file was ever
        // written for the marked item, so the pass finds it gone.
        host.app.sendBroadcast(new Intent("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED"));
        host.run();
        assertFalse(host.cache.get().getItem(uri).isDownloaded());
    }

    // The service waits to auto-play, as a screen's service connection leaves it.
    private void pauseWaitingToAutoPlay(android.app.ListActivity playing) {
        shadowOf(playing.getListView()).performItemClick(1);
        host.run();
        playing.findViewById(R.id.pause).performClick();
        host.run();
        host.audio.get().setAutoPlay(true);
    }

    // The screen, its playlist in, is stopped; started again, it binds the service anew.
    private void stop() {
        controller.pause().stop();
        host.run();
    }

    private void startAgain() {
        controller.restart().start().resume();
        host.run();
    }

    @Test
    public void aServicePausedOnThisPlaylistIsLeftAloneOnConnect() {
        // The paused playlist is this screen's, so binding again keeps it paused on index 1.
        pauseWaitingToAutoPlay(screen);
        stop();
        startAgain();
        assertEquals(PlayerState.Paused, host.audio.get().getPlayerState());
        assertEquals(1, host.audio.get().getPlaylist().getCurrentIndex());
    }

    @Test
    public void aServicePausedOnAnotherPlaylistStartsThisOneOnConnect() {
        // Stopped first, so that Audio26775 can take over the service while this screen is away.
        stop();
        pauseWaitingToAutoPlay(host.launch(Audio26775.class));
        startAgain();
        assertEquals(PlayerState.Playing, host.audio.get().getPlayerState());
        // Here the service held Audio26775's paused playlist, so binding swaps in this screen's
        // playlist and plays it from index 0.
        assertEquals(screen.playlist, host.audio.get().getPlaylist());
        assertEquals(0, screen.playlist.getCurrentIndex());
    }
}
