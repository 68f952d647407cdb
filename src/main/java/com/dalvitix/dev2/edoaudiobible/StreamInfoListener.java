/*
 * Receives stream metadata for one AudioItem and fills the Audio26793 track-info fields, then
 * shows dialog 2. With metadata, the title gains the song title and trackInfoShoutcast gets a
 * multi-line status block; otherwise only the item's title is used and the block is empty. Artist,
 * album and year are blanked on both paths, the scroll offset returns to the top, the pending item
 * and task are cleared, and the event is logged.
 */
package com.dalvitix.dev2.edoaudiobible;

final class StreamInfoListener implements MetadataListener
{
	final Audio26793 audio;
	final AudioItem item;
	
	StreamInfoListener(Audio26793 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onStreamMetadata(StreamMetadata metadata)
	{
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		// The shared empty instance is compared by reference and treated like null.
		if ((metadata != null) && (metadata != StreamMetadata.empty()))
		{
			String separator = System.getProperty("line.separator");
			// Example: item title "A" and song "B" give "A", a blank line, then "B"; an empty song
			// title leaves just "A".
			if (metadata.getSongTitle().length() > 0)
			{
				audio.trackInfoTitle = (item.getTitle() + separator + separator + metadata.getSongTitle());
			}
			else
			{
				audio.trackInfoTitle = item.getTitle();
			}
			// Status 0 counts as offline and any other value as online. The five lines are joined
			// with the platform line separator in this order.
			String status = metadata.getStatus() == 0 ? audio.getString(R.string.metadata_status_offline) : audio.getString(R.string.metadata_status_online);
			String currentListeners = audio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) });
			String peakListeners = audio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) });
			String maxListeners = audio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) });
			String bitrate = audio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) });
			audio.trackInfoShoutcast = status + separator + currentListeners + separator + peakListeners + separator + maxListeners + separator + bitrate;
		}
		else
		{
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		// Resetting the offset makes the new dialog open at its top rather than at the last saved
		// position.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.infoTask = null;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
