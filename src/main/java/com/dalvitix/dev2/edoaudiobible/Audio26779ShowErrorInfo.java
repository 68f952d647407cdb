package com.dalvitix.dev2.edoaudiobible;

/**
 * Fallback info dialog when metadata cannot be read. It shows only the title and artwork; every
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
		audio.resetTrackInfoTask();
		audio.prepareTrackInfoDialog();
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";		
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoArtwork = item.getArtwork();
		audio.refreshTrackInfoViews();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

	final Audio26779 audio;
	final AudioItem item;
}
