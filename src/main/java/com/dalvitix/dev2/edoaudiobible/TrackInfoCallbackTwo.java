/*
 * Does for Audio26783 what TrackInfoCallback does for Audio26782, writing the activity's fields
 * directly. It closes dialog 3, nulls the pending item and builds the title and status text from
 * the metadata. Artist, album and genre are blanked, the scroll offset is reset to 0 and the task
 * is cleared before dialog 2 opens.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoCallbackTwo implements MetadataListener {

	final Audio26783 activity; 
	final AudioItem item;

	TrackInfoCallbackTwo(Audio26783 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata) {
		this.activity.removeDialog(3);
		this.activity.pendingTrackInfoItem = null;
		// Only null or the shared StreamMetadata.empty() instance counts as no metadata; any other
		// object takes the formatted branch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String nl = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0)
				this.activity.trackInfoTitle = this.item.getTitle() + nl + nl + metadata.getSongTitle();
			else
				this.activity.trackInfoTitle = this.item.getTitle();

			String status;
			// Status is online for any non-zero value and offline only for 0.
			if (metadata.getStatus() != 0)
				status = activity.getString(R.string.metadata_status_online);
			else
				status = activity.getString(R.string.metadata_status_offline);

			String currentListeners = activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
					metadata.getUniqueListeners());
			String peakListeners = activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
			String maxListeners = activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
			String bitrate = activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
			// The five strings are joined with the platform line separator, so each appears on its
			// own line in the dialog.
			this.activity.trackInfoStreamStatus = status + nl + currentListeners + nl + peakListeners + nl + maxListeners + nl + bitrate;

		} else {
			this.activity.trackInfoTitle = this.item.getTitle();
			this.activity.trackInfoStreamStatus = "";
		}
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoGenre = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.trackInfoScrollY = 0;
		this.activity.trackInfoShowing = true;
		this.activity.trackInfoTask = null;
		this.activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}

}
