/*
 * Runs each radio screen, one per parameter row, against a ScreenHost that connects the screen's
 * services, knows its tracks and hands started service intents on. Each test drives the screen
 * through clicks, list clicks, options and context items, and calls host.run after each action so
 * the services and the main looper catch up. The track-info tests read statistics from an HTTP
 * server on the fixed loopback port, and fail with a message when that port is taken.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Every radio screen runs the same path through its own classes: each joins with one line. The
 * first sample station is the stream host stand-in at http://127.0.0.1:8000/stream, so the
 * track-info tests hold that port themselves and fail, saying so, when another process has it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioScreenTest {
    /**
     * One row per screen: its folder (also the test's name), its activity class, and its files,
     * titles and descriptions arrays.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Radio32296", Radio32296.class, R.array.Radio32296_track_files, R.array.Radio32296_track_titles,
                    R.array.Radio32296_track_descriptions},
            {"Radio33280", Radio33280.class, R.array.Radio33280_track_files, R.array.Radio33280_track_titles,
                    R.array.Radio33280_track_descriptions},
        });
    }

    private static final int STREAM_HOST_PORT = 8000;

    private final String folder;
    private final Class<? extends SherlockListActivity> screenClass;
    private final int filesResId;
    private final String[] files;
    private final String[] titles;
    private final String[] descriptions;
    private ScreenHost host;
    private SherlockListActivity screen;

    public RadioScreenTest(String folder, Class<? extends SherlockListActivity> screenClass, int filesResId,
            int titlesResId, int descriptionsResId) {
        this.folder = folder;
        this.screenClass = screenClass;
        this.filesResId = filesResId;
        // The arrays are read in the constructor; the tests use indices 0 and 1 for the first two
        // stations.
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        files = resources.getStringArray(filesResId);
        titles = resources.getStringArray(titlesResId);
        descriptions = resources.getStringArray(descriptionsResId);
    }

    @Before
    public void launch() throws Exception {
        host = new ScreenHost();
        // Tracks are registered before launch because playback already starts during launch; the
        // first test finds the player Playing straight away.
        host.knowTracks(folder, filesResId);
        screen = host.launch(screenClass);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // A click can start services, and run delivers them and idles the main looper before the
        // test reads state.
        host.run();
    }

    private boolean option(int id) {
        // A bare ActionMenuItem that carries only the item id; the method returns whether the
        // screen handled it.
        boolean handled = screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, id, 0, 0, ""));
        host.run();
        return handled;
    }

    private Dialog trackInfo(int position) {
        // Runs AsyncTasks on the calling thread, so the statistics fetch finishes inside host.run
        // below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The list position is passed as the menu item's id.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(6);
        screen.onContextItemSelected(item);
        host.run();
        return ShadowDialog.getLatestDialog();
    }

    private void fastForward(long millis) {
        // Moves the paused main looper's clock forward, so posts delayed by up to that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String portHeld(IOException e) {
        return "127.0.0.1:" + STREAM_HOST_PORT + " is held by another process (a stream host stand-in left"
                + " running?); the radio tests need it: " + e;
    }

    @Test
    public void itTunesInAndPlaysPausesAndStopsItsStations() {
        // Launch has already started playing the first station.
        assertEquals(PlayerState.Playing, host.audio.get().getPlayerState());
        assertEquals(titles[0], text(screen.findViewById(R.id.track_title)));
        // Picking station 1 switches playback to it, as a stream.
        shadowOf(screen.getListView()).performItemClick(1);
        host.run();
        assertEquals(PlayerState.Playing, host.audio.get().getPlayerState());
        assertTrue(host.audio.get().isStreaming());
        assertEquals(titles[1], text(screen.findViewById(R.id.track_title)));
        // While playing, the pause button shows; after pausing, the play button shows instead.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        click(R.id.pause);
        assertEquals(PlayerState.Paused, host.audio.get().getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.stop);
        assertEquals(PlayerState.Stopped, host.audio.get().getPlayerState());
        // Stop clears the title back to the no_track text.
        assertEquals(screen.getString(R.string.no_track), text(screen.findViewById(R.id.track_title)));
    }

    @Test
    public void theTimeBlinksWhilePausedAndStaysWhilePlaying() {
        click(R.id.pause);
        // 500 ms into a pause the time view is hidden; after play resumes it is still visible 600
        // ms later.
        fastForward(500);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        click(R.id.play);
        assertEquals(PlayerState.Playing, host.audio.get().getPlayerState());
        fastForward(600);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void refreshExpandsTheStationsAgainAndPlayingGoesOn() {
        shadowOf(screen.getListView()).performItemClick(1);
        host.run();
        // Refresh must build a new Playlist object, keep the current index at 1, keep playing, and
        // save the list as the folder name plus "_playlist.json" in the files directory.
        Playlist before = host.audio.get().getPlaylist();
        assertTrue(option(R.id.refresh));
        Playlist after = host.audio.get().getPlaylist();
        assertNotSame(before, after);
        assertEquals(titles.length, screen.getListView().getAdapter().getCount());
        assertEquals(1, after.getCurrentIndex());
        assertEquals(PlayerState.Playing, host.audio.get().getPlayerState());
        assertTrue(new File(screen.getFilesDir(), folder + "_playlist.json").exists());
    }

    @Test
    public void goToCurrentSaysThereIsNoCurrentTrack() {
        // The option counts as handled and answers with the no_current_track toast.
        assertTrue(option(R.id.goto_current_track));
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsTheStationAndItsAddress() {
        option(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is listening_to formatted with the title, then a space, then the
        // station's files entry.
        assertEquals(screen.getString(R.string.listening_to, titles[0]) + " " + files[0],
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoShowsWhatTheStreamHostReports() throws Exception {
        HttpServer streamHost = null;
        try {
            // A BindException means another process holds the port, and the test fails with
            // portHeld's message.
            streamHost = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), STREAM_HOST_PORT), 0);
        } catch (BindException e) {
            fail(portHeld(e));
        }
        streamHost.createContext("/7.html", exchange -> {
            // Six numbers, then the title; the dialog below shows status 1 as "Online" and the
            // listeners as "3 (5 unique)".
            byte[] page = "<html><body>3,1,9,32,5,128,Test song</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        streamHost.start();
        try {
            Dialog dialog = trackInfo(0);
            // The dialog joins its lines with the platform line separator, so the expected text is
            // built with it too.
            String s = System.getProperty("line.separator");
            assertTrue(dialog.isShowing());
            // The station title, a blank line, then the song the server reported.
            assertEquals(titles[0] + s + s + "Test song", text(dialog.findViewById(R.id.title_text)));
            assertEquals("Online" + s + "Listeners: 3 (5 unique)" + s + "Peak listeners: 9" + s + "Max listeners: 32"
                    + s + "Bitrate: 128 kbps", text(dialog.findViewById(R.id.shoutcast_text)));
            assertEquals(descriptions[0], text(dialog.findViewById(R.id.description_text)));
        } finally {
            streamHost.stop(0);
        }
    }

    @Test
    public void trackInfoOfAStreamWhoseHostDoesNotAnswerShowsTheStationAlone() throws Exception {
        // Nothing may answer on the port: it is checked free, then left closed.
        try {
            // Binding and closing at once proves the port is free and leaves nothing listening, so
            // the statistics fetch gets no answer.
            new ServerSocket(STREAM_HOST_PORT, 0, InetAddress.getLoopbackAddress()).close();
        } catch (BindException e) {
            fail(portHeld(e));
        }
        Dialog dialog = trackInfo(0);
        assertTrue(dialog.isShowing());
        assertEquals(titles[0], text(dialog.findViewById(R.id.title_text)));
        // With no answer, the statistics view is GONE and the title shows only the station's name.
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals(descriptions[0], text(dialog.findViewById(R.id.description_text)));
    }
}
