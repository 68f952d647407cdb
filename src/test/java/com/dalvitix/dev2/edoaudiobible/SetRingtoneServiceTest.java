/*
 * Drives the service that turns a playlist track into a ringtone of a chosen type, calling
 * onHandleIntent directly and reading the outcome from the last broadcast the app sent. setUp adds
 * one asset file under folder T, builds a one-track playlist from it, and fills the start intent
 * with the track, its audio folder and the notification type. One test expects success: a
 * MediaStore insert flagged as a notification, the asset's bytes copied to the inserted row, and
 * that row as the new default notification URI. The other points the intent at an asset that was
 * never added and expects the error broadcast with no default set.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Prefix shared by the extra keys and the broadcast actions that the service uses.
     */
    private static final String PFX = "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.";

    private Application app;
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestAssets.add(app, "T", "one.mp3");
        Playlist playlist = new PlaylistExpander(app).setPlaylistId("T/playlist")
                .addTracks(new String[] {"one.mp3"}, new String[] {"One"}, new String[] {""}, new String[] {"asset"})
                .build();
        // As a screen's notification-sound menu item starts it.
        intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(PFX + "AUDIO_ITEM", playlist.getItem(0));
        intent.putExtra(PFX + "AUDIO_FOLDER", playlist.getAudioFolder());
        intent.putExtra(PFX + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
    }

    private String handle() {
        SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
        // onHandleIntent is called on this thread, so the work finishes before the broadcasts are
        // read; if none was sent, get(-1) throws.
        service.onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void makesAnAssetTrackTheDefaultNotificationSound() {
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The row URI the test expects the first MediaStore insert to return; registering a stream
        // for it captures the bytes the service writes there.
        Uri expected = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");
        shadowOf(app.getContentResolver()).registerOutputStream(expected, copy);

        assertEquals(PFX + "RINGTONE_SET", handle());
        ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertArrayEquals(TestAssets.SOUND, copy.toByteArray());
        assertEquals(expected, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void reportsErrorForATrackThatCantBeRead() {
        intent.putExtra(PFX + "AUDIO_ITEM", new PlaylistExpander(app).setPlaylistId("T/playlist")
                .addTracks(new String[] {"missing.mp3"}, new String[] {"Missing"}, new String[] {""}, new String[] {"asset"})
                .build().getItem(0));

        assertEquals(PFX + "ERROR", handle());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }
}
