/*
 * Fallback for Audio26777 when track info fails: removes dialog 3 and resets track info and dialog
 * state. It fills only the item's title and description and blanks the other fields. It then shows
 * dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoErrorTask implements Runnable
{
	private final Audio26777 audio;
	private final AudioItem item;

	TrackInfoErrorTask(Audio26777 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	public void run()
	{
		audio.removeDialog(3);
		Audio26777.clearTrackInfo(audio);
		Audio26777.resetDialogState(audio);
		
		audio.trackTitle = item.getTitle();
		audio.trackArtist = "";
		audio.trackAlbum = "";
		audio.trackGenre = "";
		audio.trackDetails = "";
		audio.trackSubtitle = item.getDescription();
		
		Audio26777.refreshTrackInfoView(audio);
		audio.trackDialogShown = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
