/*
 * Gives ExtendedMetadataDisplayCallback a stream-metadata result for the screen's first item and
 * checks the dialog that follows. Its title field joins the item title and the song "Song" across
 * a blank line, and its status starts with the online string.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio26795Test {

    /** A stream's details land in the fields the track-info dialog shows. */
    @Test
    public void streamInfoShowsTheSongAndTheStreamsStatus() throws Exception {
        ScreenHost host = new ScreenHost();
        host.knowTracks("Audio26795", R.array.Audio26795_track_files);
        Audio26795 screen = host.launch(Audio26795.class);
        AudioItem item = screen.playlist.getItem(0);

        new ExtendedMetadataDisplayCallback(screen, item).onStreamMetadata(new StreamMetadata(3, 1, 5, 10, 2, 128, "Song"));
        // Runs the queued work so that the callback's dialog exists before getLatestDialog reads
        // it.
        host.run();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both expected strings use the platform line separator, so the comparison and the split
        // agree on any system.
        String separator = System.getProperty("line.separator");
        assertEquals(item.getTitle() + separator + separator + "Song",
                ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        String status = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
        assertEquals(screen.getString(R.string.metadata_status_online), status.split(separator)[0]);
    }
}
