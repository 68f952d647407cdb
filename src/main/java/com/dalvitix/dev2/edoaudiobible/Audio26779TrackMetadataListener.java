/*
 * Copies the title, the artist, album and year from file metadata, and the description of one
 * AudioItem into the Audio26779 screen's track-info fields. It then resets the scroll offset and
 * opens dialog 2. The pending item and loader are cleared before the dialog opens.
 */
package com.dalvitix.dev2.edoaudiobible;

final class Audio26779TrackMetadataListener
	implements TrackMetadataListener
{
	Audio26779TrackMetadataListener(Audio26779 audio26779, AudioItem audioitem)
	{
		audio = audio26779;
		item = audioitem;
	}

	@Override
	public final void onTrackMetadata(TrackMetadata metadata)
	{
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		audio.trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with artist, album and year left blank.
		if(metadata!=null)	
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
		audio.showingTrackInfo = true;
		audio.trackInfoLoader = null;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}

	final Audio26779 audio;
	final AudioItem item;
}
