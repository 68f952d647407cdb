/*
 * Gets the tags read for a file or asset track, fills Radio32296's track-info fields, and swaps
 * dialog 3 for dialog 2.
 */
package com.dalvitix.dev2.edoaudiobible;

/**
 * Shows in Radio32296's track info dialog the tags read from a file or asset track (written like
 * Radio33280's MediaTrackInfoCallback).
 */
final class InfoCallback implements TrackMetadataListener
{
    final Radio32296 radio;
    final AudioItem item;

    InfoCallback(Radio32296 radio32296, AudioItem audioitem)
    {
        radio = radio32296;
        item = audioitem;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackmetadata)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackTitle = item.getTitle();
        // A null result, which a track that can't be read gives, leaves artist, album and year
        // blank.
        radio.trackArtist = trackmetadata != null ? trackmetadata.getArtist() : "";
        radio.trackAlbum = trackmetadata != null ? trackmetadata.getAlbum() : "";
        radio.trackYear = trackmetadata != null ? trackmetadata.getYear() : "";
        // Tracks read this way have no stream details, so the stream block stays empty.
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.expandTask = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
