/*
 * Receives metadata for one AudioItem and shows its track info in Audio26783. It removes dialog 3,
 * fills the trackInfo fields from the item and the metadata, resets the scroll and shows dialog 2,
 * then logs an analytics event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ShowTrackInfoCallback implements TrackMetadataListener {
    final Audio26783 activity;
    final AudioItem item;

    ShowTrackInfoCallback(Audio26783 audio26783, AudioItem audioItem) {
        this.activity = audio26783;
        this.item = audioItem;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackMetadata) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // With null metadata, the artist, album and genre fields are emptied, so the dialog still
        // opens with only the title and description.
        if (trackMetadata != null) {
            this.activity.trackInfoArtist = trackMetadata.getArtist();
            this.activity.trackInfoAlbum = trackMetadata.getAlbum();
            this.activity.trackInfoGenre = trackMetadata.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoGenre = "";
        }
        this.activity.trackInfoStreamStatus = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The scroll position is reset to 0 so the new dialog starts at the top instead of where
        // the last one was left.
        this.activity.trackInfoScrollY = 0;
        this.activity.trackInfoShowing = true;
        // The task is cleared before the dialog opens, so CancelTrackInfoDialogListener later
        // finds nothing to cancel.
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
