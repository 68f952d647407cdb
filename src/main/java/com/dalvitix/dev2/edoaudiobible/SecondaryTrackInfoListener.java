/*
 * Receives an item's track metadata and shows it: dialog 3 is removed, the pending item cleared,
 * and the item's title and description are combined with the metadata's artist, album and year
 * before dialog 2 opens at the top.
 */
package com.dalvitix.dev2.edoaudiobible;

final class SecondaryTrackInfoListener
    implements TrackMetadataListener
{

    SecondaryTrackInfoListener(Audio26796 audio26796, AudioItem audioitem)
    {
        audio = audio26796;
        item = audioitem;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackmetadata)
    {
        audio.removeDialog(3);
        audio.pendingInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the info, with artist, album and year blanked so no values
        // from an earlier item remain.
        if (trackmetadata != null)
        {
            audio.trackInfoArtist = trackmetadata.getArtist();
            audio.trackInfoAlbum = trackmetadata.getAlbum();
            audio.trackInfoYear = trackmetadata.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // This listener carries no stream figures, so the stream text is blanked.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Clearing infoTask means the cancel handler no longer acts on this finished request.
        audio.infoTask = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    final Audio26796 audio;
    final AudioItem item;
}
