package com.dalvitix.dev2.edoaudiobible;

// Display default track info text
final class TrackInfoErrorRunnable implements Runnable
{
	final Audio26780 audio;
	final AudioItem item;

	TrackInfoErrorRunnable(Audio26780 aAudio, AudioItem aItem)
	{
		audio = aAudio;
		item = aItem;
	}

	/**
	 * Fallback that shows only the item's title and description. Unlike the loaded callback,
	 * prepareTrackInfo runs before the fields are filled.
	 */
	public final void run()
	{
		audio.removeDialog(3);
		Audio26780.resetTrackInfo(audio);
		Audio26780.prepareTrackInfo(audio);

		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		Audio26780.applyTrackInfoText(audio);

		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
