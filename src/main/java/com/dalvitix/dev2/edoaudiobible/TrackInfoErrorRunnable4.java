/*
 * Shows track info for an AudioItem with no metadata at all. It removes dialog 3, clears the
 * pending item and task, keeps only the item's title and description, and blanks the rest. It then
 * shows dialog 2 and logs an error-labelled event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoErrorRunnable4 implements Runnable
{
	final Audio26800 audio;
	final AudioItem item;

TrackInfoErrorRunnable4(Audio26800 audio, AudioItem item)
{
this.audio = audio;
this.item = item;
}

	@Override
	public final void run()
    {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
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
