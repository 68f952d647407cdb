/*
 * Opens the track-info dialog using only the item's own title and description when metadata could
 * not be read. It first drops dialog 3 and earlier info.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ErrorTrackInfoRunnable
	implements Runnable
{
	final Audio26797 activity;
	final AudioItem item;
	
	ErrorTrackInfoRunnable(Audio26797 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		
		Audio26797.clearTrackInfo(activity);
		Audio26797.resetTrackInfoViews(activity);
		
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";

		activity.trackInfoLink = item.getDescription();

		// prepareTrackInfo runs after every field is assigned, so it sees the complete set.
		Audio26797.prepareTrackInfo(activity);

		activity.showingTrackInfo = true;
		
		activity.showDialog(2);
		
		Analytics.trackEvent("Audio","Show Track Info", "Error (AssetFileDescriptor)");
	}
}
