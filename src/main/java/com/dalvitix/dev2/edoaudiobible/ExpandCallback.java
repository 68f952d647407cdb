/*
 * Gets the stream-info task's result on the main thread, fills Radio32296's track-info fields from
 * it, and replaces dialog 3 with dialog 2.
 */
package com.dalvitix.dev2.edoaudiobible;

/**
 * Shows in Radio32296's track info dialog what the stream-info task read about a live stream
 * (written like Radio33280's OnlineTrackInfoCallback3).
 */
final class ExpandCallback implements MetadataListener
{
    final Radio32296 radio;
    final AudioItem item;

    ExpandCallback(Radio32296 radio32296, AudioItem audioitem)
    {
        radio = radio32296;
        item = audioitem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata streammetadata)
    {
        // Dialog 3 is dropped before dialog 2 is shown, so both never appear together.
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // Without details from the host only the item title is shown.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            if(streammetadata.getSongTitle().length() > 0)
            {
                // With the platform separator, a title "Psalm" and a song "Intro" show as "Psalm",
                // a blank line, then "Intro".
                radio.trackTitle = item.getTitle() + s + s + streammetadata.getSongTitle();
            } else
            {
                radio.trackTitle = item.getTitle();
            }
            // A status of 0 reads offline and any other value reads online, followed by four lines
            // of listener counts and bitrate.
            radio.trackShoutcast = (streammetadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                + s + radio.getString(R.string.metadata_current_listeners, streammetadata.getCurrentListeners(), streammetadata.getUniqueListeners())
                + s + radio.getString(R.string.metadata_peak_listeners, streammetadata.getPeakListeners())
                + s + radio.getString(R.string.metadata_max_listeners, streammetadata.getMaxListeners())
                + s + radio.getString(R.string.metadata_bitrate, streammetadata.getBitrate());
        } else
        {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        }
        // Streams carry no artist, album or year, so these are blanked to clear what a previous
        // track left.
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Clearing the task field marks that no info task is running.
        radio.expandTask = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
