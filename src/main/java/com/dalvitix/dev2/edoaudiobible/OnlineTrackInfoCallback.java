/*
 * Turns stream metadata for one item into Audio26778's track info fields, then shows dialog 2 in
 * place of dialog 3. With usable metadata, the title gains the song name and the details list
 * status, listener counts and bitrate, one per line. Otherwise only the item's title is used and
 * the details are empty. Artist, album and genre are always blanked, and the subtitle is the
 * item's description.
 */
package com.dalvitix.dev2.edoaudiobible;

final class OnlineTrackInfoCallback implements MetadataListener
{
	private final Audio26778 audio;
	private final AudioItem item;

	OnlineTrackInfoCallback(Audio26778 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	public void onStreamMetadata(StreamMetadata metadata)
	{
		audio.removeDialog(3);
		Audio26778.clearTrackInfo(audio);
		
		final String nl = System.getProperty("line.separator");
		// Null, or the very object StreamMetadata.empty() returns (compared by reference), counts
		// as no metadata.
		boolean validMetadata = (metadata != null && metadata != StreamMetadata.empty());
		
		if (validMetadata == true)
		{
			if (metadata.getSongTitle().length() > 0)
			{
				// Example: item title Radio and song Hymn give Radio, a blank line, then Hymn.
				audio.trackTitle =  item.getTitle() + nl + nl + metadata.getSongTitle();
			}
			else
			{
				audio.trackTitle = item.getTitle();
			}
			final StringBuilder details = new StringBuilder();
			// Any nonzero status reads as online; zero reads as offline.
			final String status = metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline);
			details.append(status);
			details.append(nl);
			final String listeners = audio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()));
			details.append(listeners);
			details.append(nl);
			final String peak = audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()));
			details.append(peak);
			details.append(nl);
			final String max = audio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()));
			details.append(max);
			details.append(nl);
			final String bitrate = audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
			details.append(bitrate);
			audio.trackDetails = details.toString();
		}
		else
		{
			audio.trackTitle = item.getTitle();
			audio.trackDetails = "";
		}
		
		audio.trackArtist = "";
		audio.trackAlbum = "";
		audio.trackGenre = "";
		audio.trackSubtitle = item.getDescription();
		
		Audio26778.refreshTrackInfoView(audio);
		audio.trackDialogShown = true;
		Audio26778.resetDialogState(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
