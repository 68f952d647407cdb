/*
 * Runs one set of behaviour checks against each of 26 playlist screens. The checks cover list
 * expansion and saving, playing from a tap, the transport buttons, the shuffle and repeat options,
 * the refresh spinner, the context-menu actions, sharing, and service binding across the
 * lifecycle. Each test starts from a screen that a fresh ScreenHost launched after registering
 * that screen's track files. The expected titles, files, descriptions and types come from the
 * screen's string arrays. Helpers drive the screen as the framework would, by clicks, option items
 * or context items, and each calls host.run() afterwards so the asserts see the settled result.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every playlist screen runs the same path through its own classes: each joins with one line.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenTest {
    /**
     * Each row gives the test name and the screen class, then the resource ids of its track files,
     * titles, descriptions and types arrays, in the constructor's order.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Audio26775", Audio26775.class, R.array.Audio26775_track_files, R.array.Audio26775_track_titles,
                    R.array.Audio26775_track_descriptions, R.array.Audio26775_track_types},
            {"Audio26779", Audio26779.class, R.array.Audio26779_track_files, R.array.Audio26779_track_titles,
                    R.array.Audio26779_track_descriptions, R.array.Audio26779_track_types},
            {"Audio26780", Audio26780.class, R.array.Audio26780_track_files, R.array.Audio26780_track_titles,
                    R.array.Audio26780_track_descriptions, R.array.Audio26780_track_types},
            {"Audio26781", Audio26781.class, R.array.Audio26781_track_files, R.array.Audio26781_track_titles,
                    R.array.Audio26781_track_descriptions, R.array.Audio26781_track_types},
            {"Audio26786", Audio26786.class, R.array.Audio26786_track_files, R.array.Audio26786_track_titles,
                    R.array.Audio26786_track_descriptions, R.array.Audio26786_track_types},
            {"Audio26787", Audio26787.class, R.array.Audio26787_track_files, R.array.Audio26787_track_titles,
                    R.array.Audio26787_track_descriptions, R.array.Audio26787_track_types},
            {"Audio26791", Audio26791.class, R.array.Audio26791_track_files, R.array.Audio26791_track_titles,
                    R.array.Audio26791_track_descriptions, R.array.Audio26791_track_types},
            {"Audio26792", Audio26792.class, R.array.Audio26792_track_files, R.array.Audio26792_track_titles,
                    R.array.Audio26792_track_descriptions, R.array.Audio26792_track_types},
            {"Audio26793", Audio26793.class, R.array.Audio26793_track_files, R.array.Audio26793_track_titles,
                    R.array.Audio26793_track_descriptions, R.array.Audio26793_track_types},
            {"Audio26796", Audio26796.class, R.array.Audio26796_track_files, R.array.Audio26796_track_titles,
                    R.array.Audio26796_track_descriptions, R.array.Audio26796_track_types},
            {"Audio26802", Audio26802.class, R.array.Audio26802_track_files, R.array.Audio26802_track_titles,
                    R.array.Audio26802_track_descriptions, R.array.Audio26802_track_types},
            {"Audio26803", Audio26803.class, R.array.Audio26803_track_files, R.array.Audio26803_track_titles,
                    R.array.Audio26803_track_descriptions, R.array.Audio26803_track_types},
            {"Audio26777", Audio26777.class, R.array.Audio26777_track_files, R.array.Audio26777_track_titles,
                    R.array.Audio26777_track_descriptions, R.array.Audio26777_track_types},
            {"Audio26778", Audio26778.class, R.array.Audio26778_track_files, R.array.Audio26778_track_titles,
                    R.array.Audio26778_track_descriptions, R.array.Audio26778_track_types},
            {"Audio26783", Audio26783.class, R.array.Audio26783_track_files, R.array.Audio26783_track_titles,
                    R.array.Audio26783_track_descriptions, R.array.Audio26783_track_types},
            {"Audio26794", Audio26794.class, R.array.Audio26794_track_files, R.array.Audio26794_track_titles,
                    R.array.Audio26794_track_descriptions, R.array.Audio26794_track_types},
            {"Audio26795", Audio26795.class, R.array.Audio26795_track_files, R.array.Audio26795_track_titles,
                    R.array.Audio26795_track_descriptions, R.array.Audio26795_track_types},
            {"Audio26797", Audio26797.class, R.array.Audio26797_track_files, R.array.Audio26797_track_titles,
                    R.array.Audio26797_track_descriptions, R.array.Audio26797_track_types},
            {"Audio26782", Audio26782.class, R.array.Audio26782_track_files, R.array.Audio26782_track_titles,
                    R.array.Audio26782_track_descriptions, R.array.Audio26782_track_types},
            {"Audio26784", Audio26784.class, R.array.Audio26784_track_files, R.array.Audio26784_track_titles,
                    R.array.Audio26784_track_descriptions, R.array.Audio26784_track_types},
            {"Audio26785", Audio26785.class, R.array.Audio26785_track_files, R.array.Audio26785_track_titles,
                    R.array.Audio26785_track_descriptions, R.array.Audio26785_track_types},
            {"Audio26798", Audio26798.class, R.array.Audio26798_track_files, R.array.Audio26798_track_titles, R.array.Audio26798_track_descriptions, R.array.Audio26798_track_types},
            {"Audio26800", Audio26800.class, R.array.Audio26800_track_files, R.array.Audio26800_track_titles, R.array.Audio26800_track_descriptions, R.array.Audio26800_track_types},
            {"Audio26801", Audio26801.class, R.array.Audio26801_track_files, R.array.Audio26801_track_titles, R.array.Audio26801_track_descriptions, R.array.Audio26801_track_types},
            {"Audio26799", Audio26799.class, R.array.Audio26799_track_files, R.array.Audio26799_track_titles,
                    R.array.Audio26799_track_descriptions, R.array.Audio26799_track_types},
            {"Audio26804", Audio26804.class, R.array.Audio26804_track_files, R.array.Audio26804_track_titles,
                    R.array.Audio26804_track_descriptions, R.array.Audio26804_track_types},
        });
    }

    private final String folder;
    private final Class<? extends SherlockListActivity> screenClass;
    private final int filesResId;
    private final int titlesResId;
    private final String[] titles;
    private final String[] files;
    private final String[] descriptions;
    private final List<String> types;
    /**
     * Row where the playlist entry's first expanded track appears, found as the index of the first
     * "playlist" type. It is -1 when a screen's types hold none, and the expansion checks assume
     * one exists.
     */
    private final int expandedRow;
    private ScreenHost host;
    private SherlockListActivity screen;

    public ScreenTest(String folder, Class<? extends SherlockListActivity> screenClass, int filesResId,
            int titlesResId, int descriptionsResId, int typesResId) {
        this.folder = folder;
        this.screenClass = screenClass;
        this.filesResId = filesResId;
        this.titlesResId = titlesResId;
        // Expected data is read here in the constructor, from the Robolectric application's
        // resources, independent of the host that is launched later.
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        titles = resources.getStringArray(titlesResId);
        files = resources.getStringArray(filesResId);
        descriptions = resources.getStringArray(descriptionsResId);
        types = Arrays.asList(resources.getStringArray(typesResId));
        expandedRow = types.indexOf("playlist");
    }

    @Before
    public void launch() throws Exception {
        host = new ScreenHost();
        // Track files are registered before launch, and the screen already shows its expanded list
        // when launch returns, as thePlaylistExpandsListsAndIsSaved asserts with no host.run() in
        // between.
        host.knowTracks(folder, filesResId);
        screen = host.launch(screenClass);
    }

    private String rowTitle(SherlockListActivity activity, int row) {
        // Adapter items are cast to AudioItem, so this throws ClassCastException if the adapter
        // ever holds another type.
        return ((AudioItem) activity.getListView().getAdapter().getItem(row)).getTitle();
    }

    /** The list holds the tracks, then the two that the sample M3U entry expands into. */
    private void assertExpandedList(SherlockListActivity activity) {
        // One playlist entry becomes two rows, so n entries give n + 1 rows. For example, with 5
        // titles and the entry at index 3, rows 0 to 5 hold the list, with rows 3 and 4 holding
        // the two expanded tracks.
        assertEquals(titles.length + 1, activity.getListView().getAdapter().getCount());
        assertEquals(titles[0], rowTitle(activity, 0));
        assertEquals("Playlist track one", rowTitle(activity, expandedRow));
        assertEquals("Playlist track two", rowTitle(activity, expandedRow + 1));
    }

    @Test
    public void thePlaylistExpandsListsAndIsSaved() {
        assertExpandedList(screen);
        // The expanded playlist is written to the app's files directory under the folder name plus
        // _playlist.json.
        assertTrue(new File(screen.getFilesDir(), folder + "_playlist.json").isFile());
    }

    @Test
    public void anExpandedTrackPlaysAndItsNotificationOpensItsScreen() {
        // Clicks the row of the first expanded track rather than a plain track, so the check
        // covers an item that came from the playlist entry.
        shadowOf(screen.getListView()).performItemClick(expandedRow);
        host.run();
        assertEquals(PlayerState.Playing, host.audio.get().getPlayerState());
        assertEquals("Playlist track one", shownTitle());
        Notification notification = shadowOf(host.audio.get()).getLastForegroundNotification();
        // The foreground notification's content intent must name this screen's class, so opening
        // the notification leads back to the screen that started playback.
        assertEquals(screenClass.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The options menu that the screen fills when its window asks for one, and its Refresh item. */
    private static MenuItem refreshItem(SherlockListActivity activity) throws Exception {
        // MenuBuilder is internal to the platform, so it is created by reflection through its
        // Context constructor. Passing it to onCreatePanelMenu with FEATURE_OPTIONS_PANEL makes
        // the screen fill its options menu as its window would.
        Menu menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder")
                .getConstructor(Context.class).newInstance(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem refresh = menu.findItem(R.id.refresh);
        assertNotNull("the menu offers Refresh", refresh);
        return refresh;
    }

    @Test
    public void refreshExpandsAgainWithTheSpinnerUntilTheManagerAnswers() throws Exception {
        MenuItem refresh = refreshItem(screen);
        // The item must be reported handled and must carry an action view, the spinner, until
        // host.run() lets the refresh finish and the view is cleared.
        assertTrue(screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh));
        assertNotNull(refresh.getActionView());
        host.run();
        assertNull(refresh.getActionView());
        assertExpandedList(screen);
    }

    @Test
    public void withTheMediaHostDownTheSavedPlaylistOpensAndRefreshEndsInItsError() throws Exception {
        // serveMedia is static, so it outlives this test; the finally block turns it back on
        // whatever the asserts do, or later tests would run with the media host down.
        ScreenHost.serveMedia(false);
        try {
            SherlockListActivity again = host.launch(screenClass);
            // With the media host down, the newly launched screen still shows the full expanded
            // list.
            assertExpandedList(again);
            MenuItem refresh = refreshItem(again);
            again.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh);
            host.run();
            // The failing refresh must still clear the spinner and leave the list as it was.
            assertNull(refresh.getActionView());
            assertExpandedList(again);
        } finally {
            ScreenHost.serveMedia(true);
        }
    }

    @Test
    public void tappingATrackPlaysIt() {
        shadowOf(screen.getListView()).performItemClick(1);
        host.run();
        assertEquals(PlayerState.Playing, host.audio.get().getPlayerState());
        assertEquals(titles[1], ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        // While a track plays, the play button is gone and pause shows in its place.
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    }

    private String shownTitle() {
        return ((TextView) screen.findViewById(R.id.track_title)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        host.run();
    }

    private boolean option(int id) {
        // Builds a bare ActionMenuItem with the given id and passes it straight to
        // onOptionsItemSelected, so no menu has to be built; the id alone picks the action.
        boolean handled = screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, id, 0, 0, ""));
        host.run();
        return handled;
    }

    private void contextItem(int group, int position) {
        // RoboMenuItem's constructor sets the item id, so the list position travels as the item
        // id, with the group id set beside it.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        host.run();
    }

    private int indicator(int id) {
        // Reads the resource id that the indicator's current drawable was created from, so it can
        // be compared with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void nextPreviousPauseAndStop() {
        // Row 0 is played first. next and prev are then checked against list order, which assumes
        // sequential play order at the start and at least two tracks.
        shadowOf(screen.getListView()).performItemClick(0);
        host.run();
        click(R.id.next);
        assertEquals(titles[1], shownTitle());
        click(R.id.prev);
        assertEquals(titles[0], shownTitle());
        click(R.id.pause);
        assertEquals(PlayerState.Paused, host.audio.get().getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // After pause, stop from the options menu must still end in Stopped.
        option(R.id.stop);
        assertEquals(PlayerState.Stopped, host.audio.get().getPlayerState());
    }

    @Test
    public void theShuffleAndRepeatMenusChangeTheModesAndIndicators() {
        shadowOf(screen.getListView()).performItemClick(0);
        host.run();
        option(R.id.shuffle_mode_on);
        assertEquals(PlayOrder.SHUFFLE, host.audio.get().getPlayOrder());
        assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
        option(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.get().getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));
        option(R.id.shuffle_mode_off);
        option(R.id.repeat_mode_off);
        assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(R.id.indicator_shuffle));
        assertEquals(RepeatMode.OFF, host.audio.get().getRepeatMode());
    }

    @Test
    public void trackInfoShowsTheTracksDetails() {
        // Runs AsyncTasks inline so the details fetched for the dialog are in place before it is
        // inspected.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        contextItem(6, 0);
        // The dialog that the context item opened is taken as the latest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(titles[0], ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(descriptions[0], ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        assertEquals("1999", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
    }

    /** Restored while it fetches an asset's info, before its playlist is back, the screen still shows it. */
    @Test
    public void trackInfoBeingFetchedWhenTheScreenIsRecreatedIsStillShown() {
        // A separate controller is built because recreate() needs one; screen then points at its
        // activity.
        ActivityController<? extends SherlockListActivity> controller = Robolectric.buildActivity(screenClass).setup();
        host.run();
        screen = controller.get();
        // A no-op executor drops the info task, leaving the screen mid-fetch when it is recreated.
        // The inline executor is restored before recreate, so work started afterwards completes
        // within host.run().
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        contextItem(6, 0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen = controller.recreate().get();
        // The framework prepares the restored progress dialog again; Robolectric's recreate does not.
        screen.showDialog(3);
        host.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(titles[0], ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("1999", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
    }

    /** Stopped before its services connect, the screen keeps no binding, and binds anew when started again. */
    @Test
    public void aScreenStoppedBeforeItsServicesConnectKeepsNoBinding() {
        // Snapshot of the connections bound so far, copied into a new list so the comparisons
        // below are against this moment.
        List<ServiceConnection> bound = new ArrayList<ServiceConnection>(shadowOf(host.app).getBoundServiceConnections());
        ActivityController<? extends SherlockListActivity> controller = Robolectric.buildActivity(screenClass).create().start();
        // Stopping right after start, with no host.run() in between, must leave the bound
        // connections exactly as they were before this screen was built.
        controller.stop();
        assertEquals(bound, shadowOf(host.app).getBoundServiceConnections());
        controller.restart();
        // Starting again must add exactly two new connections to the snapshot.
        assertEquals(bound.size() + 2, shadowOf(host.app).getBoundServiceConnections().size());
    }

    @Test
    public void shareHandsAListeningToText() {
        shadowOf(screen.getListView()).performItemClick(0);
        host.run();
        option(R.id.share);
        // The share option starts an ACTION_SEND activity whose text is the listening_to string
        // filled with the playing track's title.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.listening_to, titles[0]), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadSendsTheCacheTheTracksUrl() {
        // Uses the first row whose type is "file"; that position becomes the item id, and the
        // expected URL is the file at the same index.
        int position = types.indexOf("file");
        contextItem(12, position);
        assertEquals(CacheState.QUEUED, host.cache.get().getItemStatus(files[position]));
        // The download request goes out as an intent whose FROM_URI extra holds the track's file
        // string unchanged.
        assertEquals(files[position], host.downloads.get(0).getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI"));
    }
}
