package com.dalvitix.dev2.edoaudiobible;

/**
 * Track info popup for streams: the title plus the current song, and a status block of listener
 * counts and bitrate.
 */
final class ExtendedMetadataDisplayCallback implements MetadataListener {
	final Audio26795 audioActivity;
	final AudioItem trackItem;
	
	ExtendedMetadataDisplayCallback(Audio26795 audioActivityRef, AudioItem trackItemRef) {
		audioActivity = audioActivityRef;
		trackItem = trackItemRef;
	}
	
	@Override
	public void onExtendedMetadataLoaded(StreamMetadata metadata) {
		audioActivity.removeDialog(3);
		Audio26795.access$4400(audioActivity);
		
		// Set up the elements that will display on the popup
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String line_sep = System.getProperty("line.separator");
			// A non-empty song goes after a blank line, e.g. "Title", an empty line, then "Song".
			if (metadata.getCurrentSong().length() > 0) {
				audioActivity.trackInfoTitle = trackItem.getTitle() + line_sep + line_sep + metadata.getCurrentSong();
			}
			else {
				audioActivity.trackInfoTitle = trackItem.getTitle();
			}

			// Extract all the rest of the information
			String status = (metadata.getStatus() != 0) ? audioActivity.getString(R.string.metadata_status_online) : audioActivity.getString(R.string.metadata_status_offline);
			status += line_sep;
			status += audioActivity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());
			status += line_sep;
			status += audioActivity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
			status += line_sep;
			status += audioActivity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
			status += line_sep;
			status += audioActivity.getString(R.string.metadata_bitrate, metadata.getBitrate());
			audioActivity.trackInfoStatus = status;
		}
		else {
			audioActivity.trackInfoTitle = trackItem.getTitle();
			audioActivity.trackInfoStatus = "";
		}
		// Artist, album and genre are always blank for streams.
		audioActivity.trackInfoArtist = "";
		audioActivity.trackInfoAlbum = "";
		audioActivity.trackInfoGenre = "";
		audioActivity.trackInfoDescription = trackItem.getDescription();
		Audio26795.access$4800(audioActivity);

		// Show the popup with the track information
		audioActivity.trackInfoVisible = true;
		Audio26795.access$5100(audioActivity);
		audioActivity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
