/*
 * Receives track metadata for one item and shows it in dialog 2. Dialog 3 is removed, and
 * gettingTrackInfo and infoTask are cleared. The title and description come from the item, and
 * artist, album and year from the metadata, with empty strings when it is null. The scroll resets
 * to 0 and showingTrackInfo is set before showDialog.
 */
package com.dalvitix.dev2.edoaudiobible;

final class MediaTrackInfoCallback implements TrackMetadataListener
{
    final Radio33280 activity;
    final AudioItem item;

    MediaTrackInfoCallback(Radio33280 radioactivity, AudioItem audioitem)
    {
        activity = radioactivity;
        item = audioitem;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackmetadata)
    {
        activity.removeDialog(3);
        activity.gettingTrackInfo = null;
        activity.trackInfoTitle = item.getTitle();
        if(trackmetadata != null)
        {
            activity.trackInfoArtist = trackmetadata.getArtist();
            activity.trackInfoAlbum = trackmetadata.getAlbum();
            activity.trackInfoYear = trackmetadata.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
