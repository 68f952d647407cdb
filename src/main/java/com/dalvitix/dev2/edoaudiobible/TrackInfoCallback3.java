/*
 * Fills the Audio26800 track-info fields from a TrackMetadata result for one AudioItem, then shows
 * dialog 2 and logs an analytics event. Dialog 3 is removed and the pending item and task are
 * cleared first.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoCallback3 implements TrackMetadataListener
{
	final Audio26800 audio;
	final AudioItem item;

TrackInfoCallback3(Audio26800 audio, AudioItem item)
{
this.audio = audio;
this.item = item;
}

	@Override
	public final void onTrackMetadata(TrackMetadata metadata)
    {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Null metadata blanks artist, album and year but still shows the item's title and
        // description.
        if(metadata != null)
        {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        // showingTrackInfo stays true until DismissFlagCancelListener or DismissFlagClickListener
        // clears it.
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
