/*
 * Handles track metadata for one track. It closes dialog 3, fills the activity's track-info
 * fields, refreshes the info view and opens dialog 2. Null metadata blanks artist, album and
 * trackInfoGenre; status is always empty.
 */
package com.dalvitix.dev2.edoaudiobible;

final class MetadataDisplayCallback implements TrackMetadataListener {
	final Audio26794 audioActivity;
	final AudioItem trackItem;
	
	MetadataDisplayCallback(Audio26794 audioActivityRef, AudioItem trackItemRef) {
		audioActivity = audioActivityRef;
		trackItem = trackItemRef;
	}
	
	@Override
	public void onTrackMetadata(TrackMetadata metadata) {
		audioActivity.removeDialog(3);
		audioActivity.finishInfoRequest();
		
		// Set up the elements that will display on the popup
		audioActivity.trackInfoTitle = trackItem.getTitle();
		if (metadata != null) {
			audioActivity.trackInfoArtist = metadata.getArtist();
			audioActivity.trackInfoAlbum = metadata.getAlbum();
			audioActivity.trackInfoGenre = metadata.getYear();
		}
		else {
			audioActivity.trackInfoArtist = "";
			audioActivity.trackInfoAlbum = "";
			audioActivity.trackInfoGenre = "";
		}
		audioActivity.trackInfoStatus = "";
		audioActivity.trackInfoDescription = trackItem.getDescription();
		audioActivity.updateInfoView();

		// Show the popup with the track information
		audioActivity.trackInfoVisible = true;
		// The info request is cleared only after the fields are set and just before dialog 2 is
		// shown.
		audioActivity.clearInfoRequest();
		audioActivity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
