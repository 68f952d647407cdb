/*
 * Fallback used when track info cannot be read for an item on Audio26793. It removes dialog 3,
 * clears the pending item and task, fills the title and description from the item with all other
 * fields blank, resets the scroll, and shows dialog 2 while logging the error case.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoErrorTask4 implements Runnable
{
	final Audio26793 audio;
	final AudioItem item;
	
	TrackInfoErrorTask4(Audio26793 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		audio.infoTask = null;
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
