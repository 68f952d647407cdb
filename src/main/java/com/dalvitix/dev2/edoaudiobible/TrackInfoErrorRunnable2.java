/*
 * Shows the track-info dialog without metadata when reading it fails. It closes dialog 3 and
 * clears the pending item and task. The title and description come from the item, and every other
 * field is blank. The scroll offset is reset, showingTrackInfo is set before dialog 2 opens, and
 * an analytics event records the error.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoErrorRunnable2 implements Runnable {

	final Audio26782 activity;
	final AudioItem item;

	TrackInfoErrorRunnable2(Audio26782 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void run() {
		this.activity.removeDialog(3);
		Audio26782.clearPendingTrackItem(this.activity);
		Audio26782.clearTrackInfoTask(this.activity);
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		Audio26782.resetTrackInfoScrollY(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
