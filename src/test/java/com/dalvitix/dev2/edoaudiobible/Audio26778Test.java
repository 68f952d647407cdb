/*
 * Checks that opening Audio26778 while the audio service plays Audio26775's playlist keeps the two
 * apart: the new screen builds its own playlist, and the service keeps the first one.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio26778Test {

    /** Its service connection adopts the service's playlist only when it is this screen's own. */
    @Test
    public void aScreenOpenedWhileAnotherPlaysKeepsItsOwnPlaylist() throws Exception {
        ScreenHost host = new ScreenHost();
        host.knowTracks("Audio26775", R.array.Audio26775_track_files);
        Audio26775 first = host.launch(Audio26775.class);
        shadowOf(first.getListView()).performItemClick(0);
        // Runs the work the click queued before the second screen opens, so the service already
        // holds Audio26775's playlist when Audio26778 binds.
        host.run();

        Audio26778 screen = host.launch(Audio26778.class);
        assertEquals("Audio26778/playlist_255271_214224_26778", screen.playlist.getId());
        // Index 2 is the third item, so its URI ends in track3.ogg under the screen's own folder.
        assertEquals("http://localhost:8765/Audio26778/track3.ogg",
                ((AudioItem) screen.getListAdapter().getItem(2)).getUri());
        assertEquals("Audio26775/playlist_255271_214224_26775", host.audio.get().getPlaylist().getId());
    }
}
