/*
 * Turns stream metadata for one item into the track-info fields of Audio26781, then swaps dialog 3
 * for dialog 2. Usable metadata adds the song title and a status block with listener counts and
 * bitrate. Otherwise only the item title is shown.
 */
package com.dalvitix.dev2.edoaudiobible;

// Callback that updates the view with metadata
final class OnlineMetadataLoadedCallback implements MetadataListener 
{
	final Audio26781 audio;
	final AudioItem item;

	OnlineMetadataLoadedCallback(Audio26781 aAudio, AudioItem aItem)
	{
		audio = aAudio;
		item = aItem;
	}

	public final void onStreamMetadata(StreamMetadata metadata)
	{
		// Reset track info
		audio.removeDialog(3);
		Audio26781.clearTrackInfoItem(audio);

		// Save metadata
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			// Display stream metadata in the description
			String separator = System.getProperty("line.separator");
			// An empty song title leaves just the item title. Otherwise the song title follows a
			// blank line, e.g. title "A" and song "B" give "A", an empty line, then "B".
			if (metadata.getSongTitle().length() > 0)
			{
				audio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else
			{
				audio.trackInfoTitle = item.getTitle();
			}
			StringBuilder stringBuilder = new StringBuilder();
			// A nonzero status selects the online label, zero the offline one.
			stringBuilder.append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline));
			stringBuilder.append(separator);
			// The format string gets two arguments: current and unique listener counts.
			stringBuilder.append(audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
			stringBuilder.append(separator);
			stringBuilder.append(audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
			stringBuilder.append(separator);
			stringBuilder.append(audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
			stringBuilder.append(separator);
			stringBuilder.append(audio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
			audio.trackInfoShoutcast = stringBuilder.toString();
		}
		else
		{
			// Null metadata and the shared empty instance land here. The status text is emptied so
			// the dialog shows no stale block.
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Cleared in both branches, so tags from an earlier track do not linger.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();

		// Apply track info text
		Audio26781.resetTrackInfoScroll(audio);

		// Prepare view
		audio.showingTrackInfo = true;
		// The task is cleared before the dialog opens.
		Audio26781.clearTrackInfoTask(audio);

		// Display track info
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
