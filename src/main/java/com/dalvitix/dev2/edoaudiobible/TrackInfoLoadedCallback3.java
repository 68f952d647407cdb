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
	public final void onTrackMetadata(TrackMetadata metadata)
	{
		// Reset track info
		audio.removeDialog(3);
		audio.pendingTrackInfoItem = null;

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
		audio.trackInfoScrollY = 0;

		// Prepare view
		audio.showingTrackInfo = true;
		// The flag is set before showing dialog 2; the cancel and dismiss listeners clear it.
		audio.trackInfoTask = null;

		// Display track info
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
