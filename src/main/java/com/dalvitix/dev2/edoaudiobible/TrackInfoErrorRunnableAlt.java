package com.dalvitix.dev2.edoaudiobible;

// Display default track info text
final class TrackInfoErrorRunnableAlt implements Runnable
{
	final Audio26781 audio;
	final AudioItem item;

	TrackInfoErrorRunnableAlt(Audio26781 aAudio, AudioItem aItem)
	{
		audio = aAudio;
		item = aItem;
	}

	/**
	 * Fallback that shows only the item's title and description. Unlike the loaded callback,
	 * clearTrackInfoTask runs before the fields are filled.
	 */
	public final void run()
	{
		audio.removeDialog(3);
		Audio26781.clearTrackInfoItem(audio);
		Audio26781.clearTrackInfoTask(audio);

		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		Audio26781.resetTrackInfoScroll(audio);

		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
