/*
 * Takes metadata read from the media file and opens the track-info dialog with it, after removing
 * dialog 3 and clearing earlier info. The title and link always come from the item itself.
 */
package com.dalvitix.dev2.edoaudiobible;

final class MediaMetadataCallback
	implements TrackMetadataListener
{
	final Audio26797 activity;
	final AudioItem item;
	
	MediaMetadataCallback(Audio26797 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackMetadata(TrackMetadata info)
	{
		activity.removeDialog(3);
		
		Audio26797.clearTrackInfo(activity);
						
		activity.trackInfoTitle = item.getTitle();
				
		// A null result still opens the dialog, with artist, album and year left blank.
		if (info != null)
		{
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
					
		activity.trackInfoShoutcast = "";
		activity.trackInfoLink = item.getDescription();

		Audio26797.prepareTrackInfo(activity);

		activity.showingTrackInfo = true;
		
		Audio26797.resetTrackInfoViews(activity);
		
		activity.showDialog(2);
		
		Analytics.trackEvent("Audio","Show Track Info", "MediaMetadata");
	}
}
