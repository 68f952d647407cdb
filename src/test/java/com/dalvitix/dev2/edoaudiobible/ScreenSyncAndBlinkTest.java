/*
 * Runs three checks against each of ten playlist screens. Each check starts from a screen launched
 * by a ScreenHost that already knows its tracks, with the first row tapped. One check has the
 * cache broadcast a deletion and expects the playing track's cache status to read PLAYING. The
 * other two sample the current-time view's visibility over time, to see that it blinks while
 * paused and stays steady otherwise. Each action is followed by host.run(), so its effects have
 * landed before anything is asserted.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The cache-sync task each of these screens runs when the cache service announces a change, and
 * the current time, which blinks only while paused.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenSyncAndBlinkTest {
    /**
     * Each row holds the test name, the screen class and the string-array resource of that
     * screen's track files, in the order the constructor takes them.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Audio26787", Audio26787.class, R.array.Audio26787_track_files},
            {"Audio26793", Audio26793.class, R.array.Audio26793_track_files},
            {"Audio26796", Audio26796.class, R.array.Audio26796_track_files},
            {"Audio26782", Audio26782.class, R.array.Audio26782_track_files},
            {"Audio26785", Audio26785.class, R.array.Audio26785_track_files},
            {"Audio26799", Audio26799.class, R.array.Audio26799_track_files},
            {"Audio26804", Audio26804.class, R.array.Audio26804_track_files},
            {"Audio26798", Audio26798.class, R.array.Audio26798_track_files},
            {"Audio26800", Audio26800.class, R.array.Audio26800_track_files},
            {"Audio26801", Audio26801.class, R.array.Audio26801_track_files},
        });
    }

    private final String folder;
    private final Class<? extends SherlockListActivity> screenClass;
    private final int filesResId;
    private ScreenHost host;
    private SherlockListActivity screen;

    public ScreenSyncAndBlinkTest(String folder, Class<? extends SherlockListActivity> screenClass, int filesResId) {
        this.folder = folder;
        this.screenClass = screenClass;
        this.filesResId = filesResId;
    }

    @Before
    public void playTheFirstTrack() throws Exception {
        host = new ScreenHost();
        // Tracks are registered before the screen launches; the row click below then plays row 0,
        // which every test here starts from.
        host.knowTracks(folder, filesResId);
        screen = host.launch(screenClass);
        shadowOf(screen.getListView()).performItemClick(0);
        host.run();
    }

    @Test
    public void theCacheAnnouncingAChangeMarksTheTrackPlaying() {
        // AsyncTasks now run inline on the calling thread, so work that the broadcast starts
        // finishes within host.run().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String[] files = host.app.getResources().getStringArray(filesResId);
        // A different file (index 2) is reported deleted, and row 0, which setup started playing,
        // must stay PLAYING; this needs at least three tracks.
        host.cache.get().broadcastDeleted(files[2], "");
        host.run();
        assertEquals(CacheState.PLAYING, host.cache.get().getItemStatus(files[0]));
    }

    /**
     * Idles the main looper four times for 200 ms, 800 ms in all, and collects each distinct
     * visibility seen. A steady view gives a one-element set, and a blinking one gives more than
     * one.
     */
    private Set<Integer> timeVisibilitiesOverAMoment() {
        View time = screen.findViewById(R.id.time_current);
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            seen.add(time.getVisibility());
        }
        return seen;
    }

    @Test
    public void theCurrentTimeBlinksOnlyWhilePaused() {
        assertEquals(new HashSet<Integer>(Arrays.asList(View.VISIBLE)), timeVisibilitiesOverAMoment());
        screen.findViewById(R.id.pause).performClick();
        host.run();
        assertTrue(timeVisibilitiesOverAMoment().contains(View.INVISIBLE));
    }

    @Test
    public void theTimeStopsBlinkingWhenThePausedScreenIsDestroyed() {
        // A second instance is built so that its lifecycle can be driven all the way to destroy;
        // screen is pointed at it so the pause click and the sampling below use its views.
        ActivityController<? extends SherlockListActivity> reopened = Robolectric.buildActivity(screenClass).setup();
        host.run();
        screen = reopened.get();
        screen.findViewById(R.id.pause).performClick();
        host.run();
        reopened.pause().stop().destroy();
        // After destroy, the paused screen's time view must keep a single visibility across the
        // 800 ms, whichever one it is.
        assertEquals(1, timeVisibilitiesOverAMoment().size());
    }
}
