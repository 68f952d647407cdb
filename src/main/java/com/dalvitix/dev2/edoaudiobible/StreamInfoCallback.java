/*
 * Fills the track info fields of an Audio26775 from stream metadata and opens dialog 2 after
 * closing dialog 3 and clearing the pending item. With metadata, the title gets the current song
 * after a blank line, and the details list online status, listener counts and bitrate, one per
 * line. Without metadata only the item title shows and details are empty. Artist, album and genre
 * are always blanked, and the description comes from the item.
 */
package com.dalvitix.dev2.edoaudiobible;

final class StreamInfoCallback implements MetadataListener
{
    final Audio26775 audio;
    final AudioItem item;

    StreamInfoCallback(Audio26775 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    public final void onStreamMetadata(StreamMetadata streammetadata)
    {
        audio.removeDialog(3);
        Audio26775.clearPendingTrackItem(audio);
        // StreamMetadata.empty() is compared by reference, so only that exact instance counts as
        // no metadata.
        if (streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            if (streammetadata.getSongTitle().length() > 0)
            {
                // With title Radio and song Hymn, infoTitle is Radio, an empty line, then Hymn.
                audio.infoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            } else
            {
                audio.infoTitle = item.getTitle();
            }
            // Status 0 picks the offline text and any other value the online text; the listeners
            // line formats current then unique counts.
            audio.infoDetails = new StringBuilder()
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
            audio.infoTitle = item.getTitle();
            audio.infoDetails = "";
        }
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoGenre = "";
        audio.infoDescription = item.getDescription();
        Audio26775.resetTrackInfoScrollY(audio);
        audio.trackInfoShown = true;
        // The task reference is cleared only after every field is filled and before the dialog
        // opens.
        Audio26775.clearTrackInfoTask(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
