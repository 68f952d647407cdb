/*
 * Receives metadata for one AudioItem and shows its track info in Audio26784. It removes dialog 3,
 * fills title, artist, album, year and description, empties trackInfoShoutcast, resets the scroll
 * and shows dialog 2, then logs an analytics event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ShowTrackInfoCallback2 implements TrackMetadataListener {
    final Audio26784 activity;
    final AudioItem item;

    ShowTrackInfoCallback2(Audio26784 audio26784, AudioItem audioItem) {
        this.activity = audio26784;
        this.item = audioItem;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackMetadata) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // Null metadata leaves artist, album and year empty, and the dialog still opens.
        if (trackMetadata != null) {
            this.activity.trackInfoArtist = trackMetadata.getArtist();
            this.activity.trackInfoAlbum = trackMetadata.getAlbum();
            this.activity.trackInfoYear = trackMetadata.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // A scroll position of 0 starts each new dialog at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // trackInfoTask is cleared because the lookup is finished and there is nothing left to
        // cancel.
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
