package com.dalvitix.dev2.edoaudiobible;

/**
 * Shows dialog 2 with artist, album and genre from track metadata. Stream statistics are always
 * cleared on this path.
 */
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
		audio.finishInfoRequest();
		audio.infoTitle = item.getTitle();
		// Null metadata gives empty strings, so values from a previous item are not shown.
		if (metadata != null)
		{
			audio.infoArtist = metadata.getArtist();
			audio.infoAlbum = metadata.getAlbum();
			audio.infoGenre = metadata.getGenre();
		}
		else
		{
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoGenre = "";
		}
		audio.infoStreamStats = "";
		audio.infoDescription = item.getDescription();
		audio.updateInfoView();
		audio.infoDialogShown = true;
		audio.clearInfoRequest();
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
