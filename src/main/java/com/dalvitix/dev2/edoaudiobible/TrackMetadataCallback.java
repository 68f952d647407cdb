/*
 * Shows the track info dialog from track metadata. It closes dialog 3, clears the pending item,
 * copies artist, album and year into the info fields, blanks details and resets the scroll. It
 * then clears the task, opens dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackMetadataCallback implements TrackMetadataListener {
    final Audio26775 audio;
    final AudioItem item;

    TrackMetadataCallback(Audio26775 audio, AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    public final void onTrackMetadata(TrackMetadata trackMetadata) {
        audio.removeDialog(3);
        Audio26775.clearPendingTrackItem(audio);
        audio.infoTitle = item.getTitle();
        // A null result blanks the three fields instead of failing.
        if (trackMetadata != null) {
            audio.infoArtist = trackMetadata.getArtist();
            audio.infoAlbum = trackMetadata.getAlbum();
            // infoGenre receives the metadata's year value.
            audio.infoGenre = trackMetadata.getYear();
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoGenre = "";
        }
        audio.infoDetails = "";
        audio.infoDescription = this.item.getDescription();
        Audio26775.resetTrackInfoScrollY(audio);
        audio.trackInfoShown = true;
        Audio26775.clearTrackInfoTask(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
