/*
 * Handles stream metadata for one track. It closes dialog 3, fills the activity's track-info text
 * fields, refreshes their views and opens dialog 2. Metadata that is null, or is the exact
 * StreamMetadata.empty() instance, shows only the track title, with empty status text.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ExtendedMetadataDisplayCallback implements MetadataListener {
	final Audio26795 audioActivity;
	final AudioItem trackItem;
	
	ExtendedMetadataDisplayCallback(Audio26795 audioActivityRef, AudioItem trackItemRef) {
		audioActivity = audioActivityRef;
		trackItem = trackItemRef;
	}
	
	@Override
	public void onStreamMetadata(StreamMetadata metadata) {
		audioActivity.removeDialog(3);
		audioActivity.finishInfoRequest();
		
		// Set up the elements that will display on the popup
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String line_sep = System.getProperty("line.separator");
			// For track title T and song title S, the title becomes T, a blank line, then S. An
			// empty song title leaves just T.
			if (metadata.getSongTitle().length() > 0) {
				audioActivity.trackInfoTitle = trackItem.getTitle() + line_sep + line_sep + metadata.getSongTitle();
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
			// The status text holds five lines: online or offline, current and unique listeners,
			// peak, max and bitrate.
			audioActivity.trackInfoShoutcast = status;
		}
		else {
			audioActivity.trackInfoTitle = trackItem.getTitle();
			audioActivity.trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked in both branches.
		audioActivity.trackInfoArtist = "";
		audioActivity.trackInfoAlbum = "";
		audioActivity.trackInfoYear = "";
		audioActivity.trackInfoDescription = trackItem.getDescription();
		audioActivity.updateTrackInfoViews();

		// Show the popup with the track information
		audioActivity.showingTrackInfo = true;
		// The info request is released before the dialog opens.
		audioActivity.releaseInfoRequest();
		audioActivity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
