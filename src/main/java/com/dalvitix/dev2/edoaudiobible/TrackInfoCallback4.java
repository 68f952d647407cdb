/*
 * Receives track metadata for the single item it was built with, removes dialog 3, fills the
 * Audio26801 activity's track-info fields and shows dialog 2. Title and description come from the
 * item. Artist, album and year come from the metadata, or are blank when it is null. The stream
 * field is blanked, the scroll offset reset to 0 and infoTask cleared.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoCallback4 implements TrackMetadataListener {
	
	final Audio26801	activity;
	final AudioItem		item;
	
	TrackInfoCallback4(final Audio26801 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onTrackMetadata(final TrackMetadata metadata) {
		this.activity.removeDialog(3);
		this.activity.pendingItem = null;
		
		this.activity.trackInfoTitle = this.item.getTitle();
		
		if (metadata != null) {
			this.activity.trackInfoArtist = metadata.getArtist();
			this.activity.trackInfoAlbum = metadata.getAlbum();
			this.activity.trackInfoYear = metadata.getYear();
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.trackInfoScrollY = 0;
		
		this.activity.showingTrackInfo = true;
		this.activity.infoTask = null;
		this.activity.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
	
}
