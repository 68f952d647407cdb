/*
 * Receives track metadata for one AudioItem and shows it in Audio26793's info dialog. It removes
 * dialog 3, takes artist, album and year from the metadata or blanks them when it is null, resets
 * the scroll, clears the pending item and task, and shows dialog 2.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackMetadataHandler implements TrackMetadataListener 
{
	final Audio26793 audio;
	final AudioItem item;
	
	TrackMetadataHandler(Audio26793 audio, AudioItem item)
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
		if (metadata != null)
		{
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
		}
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		// The stream status block does not apply to this path, so it is blanked.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.infoTask = null;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
