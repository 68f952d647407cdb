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
	 * the task is dropped before the fields are filled.
	 */
	public final void run()
	{
		audio.removeDialog(3);
		audio.pendingTrackInfoItem = null;
		audio.trackInfoTask = null;

		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		audio.trackInfoScrollY = 0;

		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
