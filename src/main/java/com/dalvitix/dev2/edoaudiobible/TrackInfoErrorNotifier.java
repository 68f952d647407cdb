package com.dalvitix.dev2.edoaudiobible;

/**
 * Posted when Audio26802 cannot open an asset to read its tags: dialog 2 shows the item's title
 * and description only.
 */
final class TrackInfoErrorNotifier implements Runnable {
	
	final Audio26802	activity;
	final AudioItem		item;
	
	TrackInfoErrorNotifier(final Audio26802 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {
		this.activity.removeDialog(3);
		this.activity.pendingTrackInfoItem = null;
		this.activity.trackInfoTask = null;
		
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
