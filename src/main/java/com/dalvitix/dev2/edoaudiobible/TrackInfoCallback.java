/*
 * Turns stream metadata for an item into the track-info dialog for Audio26782. It removes dialog 3
 * and clears the pending item, then builds the title and a five-line status block. Artist, album
 * and year are blanked, the task is cleared, and dialog 2 is shown.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoCallback implements MetadataListener {

	final Audio26782 activity;
	final AudioItem item;

	TrackInfoCallback(Audio26782 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata) {
		this.activity.removeDialog(3);
		Audio26782.clearPendingTrackItem(this.activity);
		// The empty test is by identity with StreamMetadata.empty(), so only that shared instance
		// or null counts as missing.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String nl = System.getProperty("line.separator");

			// A non-empty song title is placed below the item title after two line separators, for
			// example "Psalms", a blank line, then "Track 3".
			if (metadata.getSongTitle().length() > 0)
				this.activity.trackInfoTitle = this.item.getTitle() + nl + nl + metadata.getSongTitle();
			else
				this.activity.trackInfoTitle = this.item.getTitle();

			String status;
			// Any non-zero status shows the online text; only 0 shows offline.
			if (metadata.getStatus() != 0)
				status = activity.getString(R.string.metadata_status_online);
			else
				status = activity.getString(R.string.metadata_status_offline);

			String currentListeners = activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
					metadata.getUniqueListeners());
			String peakListeners = activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
			String maxListeners = activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
			String bitrate = activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
			// Status, current and unique listeners, peak, maximum and bitrate are joined by the
			// platform line separator, one per line.
			this.activity.trackInfoShoutcast = status + nl + currentListeners + nl + peakListeners + nl + maxListeners + nl + bitrate;

		} else {
			this.activity.trackInfoTitle = this.item.getTitle();
			this.activity.trackInfoShoutcast = "";
		}
		// Stream metadata carries no artist, album or year, so these fields are blanked on both
		// branches.
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		Audio26782.resetTrackInfoScrollY(this.activity);
		this.activity.showingTrackInfo = true;
		Audio26782.clearTrackInfoTask(this.activity);
		this.activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}

}
