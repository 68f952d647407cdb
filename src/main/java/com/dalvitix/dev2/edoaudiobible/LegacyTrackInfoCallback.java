package com.dalvitix.dev2.edoaudiobible;

/**
 * Builds track-info text for Audio26802 from a file's or an asset's tags and opens dialog 2.
 */
final class LegacyTrackInfoCallback implements TrackMetadataListener {
	
	final Audio26802	activity;
	final AudioItem		item;
	
	LegacyTrackInfoCallback(final Audio26802 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onTrackMetadata(final TrackMetadata metadata) {
		this.activity.removeDialog(3);
		this.activity.pendingTrackInfoItem = null;
		
		this.activity.trackInfoTitle = this.item.getTitle();
		
		// Without tags, artist, album and year are blanked rather than kept from an earlier track.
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
		this.activity.trackInfoTask = null;
		this.activity.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
	
}
