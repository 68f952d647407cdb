package com.dalvitix.dev2.edoaudiobible;

/**
 * Fills the track info fields from loaded metadata, closes dialog 3 and opens dialog 2.
 */
final class MetadataCallbackB implements TrackMetadataListener {
    final Audio26799 audio;
    final AudioItem item;

    MetadataCallbackB(Audio26799 audio26799, AudioItem audioItem) {
        audio = audio26799;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackMetadata) {
        audio.removeDialog(3);
        Audio26799.clearTrackInfo(audio);
        audio.trackName = item.getName();
        // Null metadata leaves title, artist and album as empty strings, never null.
        if (trackMetadata != null) {
            String s = trackMetadata.getTitle();
            audio.metadataTitle = s;
            String s1 = trackMetadata.getArtist();
            audio.metadataArtist = s1;
            String s2 = trackMetadata.getAlbum();
            audio.metadataAlbum = s2;
        } else {
            String s = "";
            audio.metadataTitle = s;
            String s3 = "";
            audio.metadataArtist = s3;
            String s4 = "";
            audio.metadataAlbum = s4;
        }

        String metadataDetails = "";
        audio.metadataDetails = metadataDetails;
        String s = item.getPath();
        audio.trackPath = s;
        Audio26799.updateMetadataFields(audio);
        // infoShown stays true until a ResetFlag listener clears it on click or cancel.
        audio.infoShown = true;
        Audio26799.prepareTrackInfo(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
