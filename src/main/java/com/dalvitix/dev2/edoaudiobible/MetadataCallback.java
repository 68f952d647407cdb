/*
 * Receives media metadata for one track, closes dialog 3 and clears the pending item. It then
 * fills the activity's track-info fields and opens dialog 2. A null metadata value leaves artist,
 * album and year empty. The shoutcast text is always empty here, and the title and description
 * always come from the item. The task is cleared and showingTrackInfo is set before showDialog(2),
 * and an analytics event is logged afterwards.
 */
package com.dalvitix.dev2.edoaudiobible;

final class MetadataCallback implements TrackMetadataListener {

	final Audio26782 activity;
	final AudioItem item;

	MetadataCallback(Audio26782 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackMetadata(TrackMetadata metadata) {
		this.activity.removeDialog(3);
		Audio26782.clearPendingTrackItem(this.activity);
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
		Audio26782.resetTrackInfoScrollY(this.activity);
		this.activity.showingTrackInfo = true;
		Audio26782.clearTrackInfoTask(this.activity);
		this.activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
