/*
 * Shows dialog 2 with only the item's title and description, after removing dialog 3 and clearing
 * pendingItem and infoTask. Artist, album, year and stream fields are blanked so no earlier item's
 * values remain, and the scroll offset returns to 0.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoErrorRunner implements Runnable {
	
	final Audio26801	activity;
	final AudioItem		item;
	
	TrackInfoErrorRunner(final Audio26801 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {
		this.activity.removeDialog(3);
		this.activity.pendingItem = null;
		this.activity.infoTask = null;
		
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.trackInfoScrollY = 0;
		
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
	
}
