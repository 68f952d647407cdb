/*
 * Fills the track fields of an Audio26777 from stream metadata and opens dialog 2 after closing
 * dialog 3 and calling clearTrackInfo. With metadata, the title gets the current song after a
 * blank line, and the details list online status, listener counts and bitrate, one per line.
 * Without metadata only the item title shows and details are empty. Artist, album and genre are
 * always blanked, and the subtitle comes from the item's description.
 */
package com.dalvitix.dev2.edoaudiobible;

final class StreamInfoCallbackV2 implements MetadataListener
{
    final Audio26777 audio;
    final AudioItem item;

    StreamInfoCallbackV2(Audio26777 audio26777, AudioItem audioitem)
    {
        audio = audio26777;
        item = audioitem;
    }

    public final void onStreamMetadata(StreamMetadata streammetadata)
    {
        audio.removeDialog(3);
        Audio26777.clearTrackInfo(audio);
        // StreamMetadata.empty() is compared by reference, so only that exact instance counts as
        // no metadata.
        if (streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            if (streammetadata.getSongTitle().length() > 0)
            {
                // With title Radio and song Hymn, trackTitle is Radio, an empty line, then Hymn.
                audio.trackTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            } else
            {
                audio.trackTitle = item.getTitle();
            }
            // Status 0 picks the offline text and any other value the online text; the listeners
            // line formats current then unique counts.
            audio.trackDetails = new StringBuilder()
                .append(streammetadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(s)
                .append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
                })).append(s)
                .append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getPeakListeners())
                })).append(s)
                .append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getMaxListeners())
                })).append(s)
                .append(audio.getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(streammetadata.getBitrate())
                })).toString();
        } else
        {
            audio.trackTitle = item.getTitle();
            audio.trackDetails = "";
        }
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.trackSubtitle = item.getDescription();
        // Called only after every track field is set, and before the shown flag and the dialog.
        Audio26777.refreshTrackInfoView(audio);
        audio.trackDialogShown = true;
        Audio26777.resetDialogState(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
