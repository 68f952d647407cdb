package com.dalvitix.dev2.edoaudiobible;

/**
 * Fills the track info fields from loaded metadata, closes dialog 3 and opens dialog 2.
 */
final class TrackInfoMetadataCallback implements TrackMetadataListener {
    final Audio26798 audio;
    final AudioItem item;

    TrackInfoMetadataCallback(Audio26798 audio26798, AudioItem audioItem) {
        audio = audio26798;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackMetadata) {
        audio.removeDialog(3);
        Audio26798.clearTrackInfo(audio);
        audio.trackName = item.getName();
        String s;
        // Null metadata leaves title, artist and album as empty strings, never null.
        if (trackMetadata != null) {
            s = trackMetadata.getTitle();
            audio.metadataTitle = s;
            String s1 = trackMetadata.getArtist();
            audio.metadataArtist = s1;
            String s2 = trackMetadata.getAlbum();
            audio.metadataAlbum = s2;
        } else {
            s = "";
            audio.metadataTitle = s;
            s = "";
            audio.metadataArtist = s;
            s = "";
            audio.metadataAlbum = s;
        }

        s = "";
        audio.metadataDetails = s;
        String s3 = item.getPath();
        audio.trackPath = s3;
        Audio26798.updateMetadataFields(audio);
        // infoShown stays true until a ResetFlag listener clears it on click or cancel.
        audio.infoShown = true;
        Audio26798.prepareTrackInfo(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
