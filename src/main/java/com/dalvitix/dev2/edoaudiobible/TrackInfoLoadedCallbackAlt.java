package com.dalvitix.dev2.edoaudiobible;

// Prepare and display track info after metadata has been loaded
final class TrackInfoLoadedCallbackAlt implements TrackMetadataListener
{
	final Audio26781 audio;
	final AudioItem item;

	TrackInfoLoadedCallbackAlt(Audio26781 aAudio, AudioItem aItem)
	{
		audio = aAudio;
		item = aItem;
	}

	/**
	 * Runs when metadata loading finishes; null metadata still shows the dialog, with artist,
	 * album and year left blank.
	 */
	public final void onTrackMetadata(TrackMetadata metadata)
	{
		// Reset track info
		audio.removeDialog(3);
		Audio26781.clearTrackInfoItem(audio);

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
		Audio26781.resetTrackInfoScroll(audio);

		// Prepare view
		audio.showingTrackInfo = true;
		// The flag is set before showing dialog 2; the cancel and dismiss listeners clear it.
		Audio26781.clearTrackInfoTask(audio);

		// Display track info
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
