/*
 * Covers two Audio26798 behaviours. When the track-info loading dialog is cancelled, its
 * ExpandTask is cancelled and the screen's task and item fields are cleared. When the screen is
 * launched while the service holds another screen's playlist, that playlist stays in the service.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Audio26798Test {
    private ScreenHost host;

    @Before
    public void knowTheTracks() throws Exception {
        host = new ScreenHost();
        host.knowTracks("Audio26798", R.array.Audio26798_track_files);
    }

    @Test
    public void cancellingTheLoadingDialogCancelsTheTrackInfoTask() {
        Audio26798 screen = host.launch(Audio26798.class);
        // The info task is left waiting, as on a slow network.
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
        // A menu item in group 6 is what this test uses to reach the track-info action, which sets
        // infoTask.
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(6);
        screen.onContextItemSelected(item);
        // Kept in a local, since cancelling the dialog sets the field to null, as checked below.
        ExpandTask task = screen.infoTask;

        ShadowDialog.getLatestDialog().cancel();
        host.run();

        assertTrue(task.isCancelled());
        assertNull(screen.infoTask);
        assertNull(screen.trackInfoItem);
    }

    @Test
    public void anotherScreensPlaylistInTheServiceIsNotTakenOver() {
        // Built from Audio26800's own id and track arrays, so it cannot be mistaken for a playlist
        // Audio26798 makes.
        Playlist other = new PlaylistExpander(host.app).setPlaylistId("Audio26800/playlist_255271_214224_26800")
                .setTracks(host.app, R.array.Audio26800_track_files, R.array.Audio26800_track_titles,
                        R.array.Audio26800_track_descriptions, R.array.Audio26800_track_types)
                .build();
        host.audio.get().setPlaylist(other);

        Audio26798 screen = host.launch(Audio26798.class);

        assertEquals("Audio26798/playlist_255271_214224_26798", screen.playlist.getId());
        // assertSame checks that the very object set above is still in the service, not just an
        // equal one.
        assertSame(other, host.audio.get().getPlaylist());
    }
}
