/*
 * Builds the track-info dialog contents from stream metadata and shows them, after removing dialog
 * 3 and clearing earlier info. Missing metadata leaves only the item title. Otherwise the song
 * title is appended, and a status text of online state, listener counts and bitrate is assembled.
 * prepareTrackInfo runs once every field is set.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoLoadedCallback4
	implements MetadataListener
{
	final Audio26797 activity;
	final AudioItem item;
	
	TrackInfoLoadedCallback4(Audio26797 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onStreamMetadata(StreamMetadata info)
	{
		activity.removeDialog(3);
		
		Audio26797.clearTrackInfo(activity);
		
		// Identity comparison with the empty sentinel makes it behave like null.
		if (info == null || info == StreamMetadata.empty())
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
			
		}
		else
		{
			String nl = System.getProperty("line.separator");
				
			if (info.getSongTitle().length() > 0)
			{
				// For title T and song S this yields T, two line separators, then S.
				activity.trackInfoTitle = item.getTitle() + nl + nl + info.getSongTitle();
			}
			else
			{
				activity.trackInfoTitle = item.getTitle();
			}
					
			int status = info.getStatus();
			String statusText;
					
			// Zero means offline; every other status value reads as online.
			if (status != 0)
			{
				statusText = activity.getString(R.string.metadata_status_online);
			}
			else
			{
				statusText = activity.getString(R.string.metadata_status_offline);
			}
					
			activity.trackInfoShoutcast = statusText + nl + 
				activity.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) +
				nl + activity.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + 
				nl + activity.getString(R.string.metadata_max_listeners, info.getMaxListeners()) +
				nl + activity.getString(R.string.metadata_bitrate, info.getBitrate());
		}
		
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoLink = item.getDescription();
				
		Audio26797.prepareTrackInfo(activity);

		activity.showingTrackInfo = true;
		
		Audio26797.resetTrackInfoViews(activity);
		
		activity.showDialog(2);
		
		Analytics.trackEvent("Audio","Show Track Info", "7.html");
	}
}
