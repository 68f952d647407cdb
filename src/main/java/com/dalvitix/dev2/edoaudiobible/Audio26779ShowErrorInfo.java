package com.dalvitix.dev2.edoaudiobible;

/**
 * Fallback info dialog when metadata cannot be read. It shows only the title and description; every
 * other text field is blanked.
 */
final class Audio26779ShowErrorInfo
	implements Runnable
{
	Audio26779ShowErrorInfo(Audio26779 audio26779, AudioItem audioitem)
	{
		audio = audio26779;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		audio.trackInfoLoader = null;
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

	final Audio26779 audio;
	final AudioItem item;
}
