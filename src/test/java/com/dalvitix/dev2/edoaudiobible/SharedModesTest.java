/*
 * Launches one screen and picks shuffle and repeat-all from its options. It then launches two
 * other screens from the same host and checks that both report those modes.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shuffle and repeat modes live in one preferences file that every playlist screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedModesTest {
    @Test
    public void modesChosenOnOneScreenHoldOnTheOthers() throws Exception {
        ScreenHost host = new ScreenHost();
        host.knowTracks("Audio26801", R.array.Audio26801_track_files);
        Audio26801 first = host.launch(Audio26801.class);
        first.onOptionsItemSelected(new ActionMenuItem(first, 0, R.id.shuffle_mode_on, 0, 0, ""));
        first.onOptionsItemSelected(new ActionMenuItem(first, 0, R.id.repeat_mode_all, 0, 0, ""));

        // Both screens are launched after the choices are made; the second reports play order
        // through getPlaylistMode and the third through getPlayOrder.
        Audio26800 second = host.launch(Audio26800.class);
        Audio26775 third = host.launch(Audio26775.class);

        assertEquals(PlayOrder.SHUFFLE, second.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, second.getRepeatMode());
        assertEquals(PlayOrder.SHUFFLE, third.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, third.getRepeatMode());
    }
}
