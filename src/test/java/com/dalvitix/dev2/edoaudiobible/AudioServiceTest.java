/*
 * Drives AudioService by itself. setUp builds it with a START intent for player type 0, adds three
 * asset tracks under folder T, and binds through ServiceBinder to reach the instance. Each test
 * sets a playlist from playlist(), sends actions the way screens do, and then checks either the
 * ordered log from broadcasts(), which is cleared on every read, or the player and current item.
 * finishTrack moves the main looper's clock on by one second so the playing track can end.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix of the service's actions, extras and broadcasts.
     */
    private static final String PFX = "com.dalvitix.dev2.edoaudiobible.";
    /**
     * Prefix of the cache broadcasts the service listens for.
     */
    private static final String CACHE_PFX = "com.example.dev2.edoaudiobible.";

    private Application app;
    private ServiceController<AudioService> controller;
    private AudioService service;

    @Before
    public void bindAsAScreenDoes() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Adds the three track names under T, the same prefix as the playlist id built below.
        TestAssets.add(app, "T", "one.mp3", "two.mp3", "three.mp3");
        Intent start = new Intent(PFX + "audio.action.START", null, app, AudioService.class);
        start.putExtra(PFX + "extra.PLAYER_TYPE", 0);
        controller = Robolectric.buildService(AudioService.class, start).create();
        // onBind is called directly, since nothing here runs bindService.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(start)).getService();
    }

    private static Playlist playlist(PlayOrder order, String[] files, String... types) {
        // Each title is "Track " plus the file name, so one.mp3 gives "Track one.mp3", the text
        // the now-playing broadcasts then carry.
        String[] titles = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            titles[i] = "Track " + files[i];
        }
        // Descriptions are left null. types gives each track's kind, such as asset or file.
        return new PlaylistExpander(RuntimeEnvironment.getApplication()).setPlaylistId("T/playlist")
                .addTracks(files, titles, new String[files.length], types).setPlayOrder(order).build();
    }

    /** Starts the service with an action the way a screen does, and lets it run. */
    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, service.getClass());
        // Pause, skip, rewind and stop pass -1, since they name no track.
        intent.putExtra(PFX + "extra.TRACK_INDEX", trackIndex);
        intent.putExtra(PFX + "extra.PLAYER_TYPE", 0);
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The states and texts broadcast since the last call. */
    private List<String> broadcasts() {
        List<String> seen = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // States are kept as they are, while texts and errors get a prefix, so one list shows
            // the full order of events.
            if ((PFX + "broadcast.STATE_CHANGED").equals(intent.getAction())) {
                seen.add(intent.getStringExtra(PFX + "extra.STATE"));
            } else if ((PFX + "broadcast.NOW_PLAYING_TEXT_CHANGED").equals(intent.getAction())) {
                seen.add("text " + intent.getStringExtra(PFX + "extra.NOW_PLAYING_TEXT"));
            } else if ((PFX + "broadcast.ERROR").equals(intent.getAction())) {
                seen.add("error " + intent.getStringExtra(PFX + "extra.ERROR_MESSAGE"));
            }
        }
        // Cleared, so the next call only sees what came after.
        shadowOf(app).clearBroadcastIntents();
        return seen;
    }

    private void finishTrack() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void playsPausesResumesSkipsAndStopsATwoTrackPlaylist() {
        service.setPlaylist(playlist(PlayOrder.SEQUENTIAL, new String[] {"one.mp3", "two.mp3"}, "asset", "asset"));

        send(service.getPlayAction(), 0);
        // Preparing, the text, then Playing marks a freshly opened track. A resume after a pause
        // only sends Playing.
        assertEquals(Arrays.asList("Preparing", "text Track one.mp3", "Playing"), broadcasts());
        assertTrue(service.player.isPlaying());
        send(service.getPauseAction(), -1);
        assertEquals(Arrays.asList("Paused"), broadcasts());
        assertFalse(service.player.isPlaying());
        send(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("Playing"), broadcasts());
        assertTrue(service.player.isPlaying());
        send(service.getSkipAction(), -1);
        assertEquals(Arrays.asList("Preparing", "text Track two.mp3", "Playing"), broadcasts());
        send(service.getStopAction(), -1);
        // Stop sends an empty now-playing text, so the entry is "text " with nothing after it.
        assertEquals(Arrays.asList("Stopped", "text "), broadcasts());
        assertFalse(service.hasCurrentTrack());
    }

    @Test
    public void aTransientFocusLossPausesUntilTheFocusComesBack() {
        service.setPlaylist(playlist(PlayOrder.SEQUENTIAL, new String[] {"one.mp3"}, "asset"));
        send(service.getPlayAction(), 0);

        // Calls the focus listener directly, as the audio manager would on a transient loss.
        // Gaining focus again resumes play.
        service.focusManager.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.player.isPlaying());
        service.focusManager.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void nextAndPreviousFollowShuffleAndRepeat() {
        Playlist playlist = playlist(PlayOrder.SHUFFLE, new String[] {"one.mp3", "two.mp3", "three.mp3"},
                "asset", "asset", "asset");
        // Copied before use, so the checks follow the shuffle order as it was built.
        int[] order = playlist.order.clone();
        service.setPlaylist(playlist);

        send(service.getPlayAction(), order[0]);
        // With three tracks: play order[0], skip to order[1], then rewind twice, going back to
        // order[0] and wrapping to order[2].
        send(service.getSkipAction(), -1);
        assertSame(playlist.getItem(order[1]), service.getCurrentItem());
        send(service.getRewindAction(), -1);
        send(service.getRewindAction(), -1);
        assertSame(playlist.getItem(order[2]), service.getCurrentItem());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, the end of the last shuffled track, order[2], wraps to order[0].
        // ONE_TRACK then replays order[0].
        finishTrack();
        assertSame(playlist.getItem(order[0]), service.getCurrentItem());
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        finishTrack();
        assertSame(playlist.getItem(order[0]), service.getCurrentItem());
        // Rewind wraps back to order[2], so with OFF the end of that last track stops play.
        send(service.getRewindAction(), -1);
        service.setRepeatMode(RepeatMode.OFF);
        // Clears the log so only the end of the last track is compared.
        broadcasts();
        finishTrack();
        assertEquals(Arrays.asList("Stopped", "text "), broadcasts());
    }

    @Test
    public void aTrackThatCantBeOpenedEndsInError() {
        // missing.mp3 was never added in setUp, so it cannot be opened.
        service.setPlaylist(playlist(PlayOrder.SEQUENTIAL, new String[] {"missing.mp3"}, "asset"));

        send(service.getPlayAction(), 0);
        // The failure stops play and clears the text before the error, which names the track's
        // title.
        assertEquals(Arrays.asList("Preparing", "text Track missing.mp3", "Stopped", "text ",
                "error Unable to play Track missing.mp3"), broadcasts());
    }

    @Test
    public void aTrackTheCacheHoldsPlaysFromItsFile() throws Exception {
        File file = File.createTempFile("track", ".mp3");
        // Registers the temp file with the shadow player: a 1000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        service.setPlaylist(playlist(PlayOrder.SEQUENTIAL, new String[] {"http://127.0.0.1/track.mp3"}, "file"));

        // The cache's "download and play": the service plays the file, not the URL.
        Intent downloaded = new Intent(CACHE_PFX + "AudioCache.broadcast.DOWNLOADED");
        downloaded.putExtra(CACHE_PFX + "extra.FROM_URI", "http://127.0.0.1/track.mp3");
        downloaded.putExtra(CACHE_PFX + "extra.TO_PATH", file.getPath());
        downloaded.putExtra(CACHE_PFX + "extra.AUTOPLAY", true);
        // Sent as the cache would send it. The service takes the path from TO_PATH and plays at
        // once because AUTOPLAY is true.
        app.sendBroadcast(downloaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());
    }

    @Test
    public void anotherScreensTrackOfTheSameNameIsOpenedFromItsOwnFolder() throws Exception {
        ScreenHost host = new ScreenHost();
        host.knowTracks("Audio26775", R.array.Audio26775_track_files);
        host.knowTracks("Audio26796", R.array.Audio26796_track_files);
        shadowOf(host.launch(Audio26775.class).getListView()).performItemClick(0);
        host.run();
        // The data source of Audio26775's first track, kept to compare against the other screen's.
        DataSource first = shadowOf(host.audio.get().player).getDataSource();

        shadowOf(host.launch(Audio26796.class).getListView()).performItemClick(0);
        host.run();
        assertTrue(host.audio.get().isPlaying());
        // A different data source shows the second screen's track was opened from its own folder.
        assertNotEquals(first, shadowOf(host.audio.get().player).getDataSource());
    }
}
