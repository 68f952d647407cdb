package com.dalvitix.dev2.edoaudiobible;

// Prepare and display track info after metadata has been loaded
final class TrackInfoLoadedCallback3 implements TrackMetadataListener
{
	final Audio26780 audio;
	final AudioItem item;

	TrackInfoLoadedCallback3(Audio26780 aAudio, AudioItem aItem)
	{
		audio = aAudio;
		item = aItem;
	}

	/**
	 * Runs when metadata loading finishes; null metadata still shows the dialog, with artist,
	 * album and year left blank.
	 */
	public final void onTrackInfoLoaded(TrackMetadata metadata)
	{
		// Reset track info
		audio.removeDialog(3);
		Audio26780.resetTrackInfo(audio);

		// Save metadata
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
		// Shoutcast text is always cleared here; only stream metadata fills it.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		// Apply track info text
		Audio26780.applyTrackInfoText(audio);

		// Prepare view
		audio.showingTrackInfo = true;
		// The flag is set before showing dialog 2; the cancel and dismiss listeners clear it.
		Audio26780.prepareTrackInfo(audio);

		// Display track info
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
