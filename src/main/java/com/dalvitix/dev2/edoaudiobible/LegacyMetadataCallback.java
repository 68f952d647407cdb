/*
 * Receives stream metadata for the single item it was built with and turns it into the Audio26802
 * activity's track-info fields. It then removes dialog 3 and shows dialog 2. Title and description
 * come from the item. It also clears pendingTrackInfoItem and trackInfoTask, and records an
 * analytics event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class LegacyMetadataCallback implements MetadataListener {
	
	final Audio26802	activity;
	final AudioItem		item;
	
	LegacyMetadataCallback(final Audio26802 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onStreamMetadata(final StreamMetadata metadata) {
		this.activity.removeDialog(3);
		this.activity.pendingTrackInfoItem = null;
		
		// Null metadata, or the object returned by StreamMetadata.empty() compared by identity,
		// gives the bare item title and an empty stream block.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String lineBreak = System.getProperty("line.separator");
			
			// A non-empty song title goes after the item title with two line separators between
			// them, leaving one blank line.
			if (metadata.getSongTitle().length() > 0) {
				this.activity.trackInfoTitle = this.item.getTitle() + lineBreak + lineBreak + metadata.getSongTitle();
			} else {
				this.activity.trackInfoTitle = this.item.getTitle();
			}
			
			// Any nonzero status reads as online and zero as offline; the five lines are joined
			// with the platform line separator.
			final String status = (metadata.getStatus() != 0) ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline);
			final String current = this.activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());
			final String peak = this.activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
			final String max = this.activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
			final String bitrate = this.activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
			
			this.activity.trackInfoShoutcast = status + lineBreak + current + lineBreak + peak + lineBreak + max + lineBreak + bitrate;
		} else {
			this.activity.trackInfoTitle = this.item.getTitle();
			this.activity.trackInfoShoutcast = "";
		}
		
		// Artist, album and year are blanked on both paths, and the scroll offset is reset to 0.
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.trackInfoScrollY = 0;
		
		this.activity.showingTrackInfo = true;
		this.activity.trackInfoTask = null;
		this.activity.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
	
}
