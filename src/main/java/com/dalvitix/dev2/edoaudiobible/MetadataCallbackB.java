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
    public final void onTrackMetadata(TrackMetadata trackMetadata) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackTitle = item.getTitle();
        // Null metadata leaves artist, album and year as empty strings, never null.
        if (trackMetadata != null) {
            String s = trackMetadata.getArtist();
            audio.trackArtist = s;
            String s1 = trackMetadata.getAlbum();
            audio.trackAlbum = s1;
            String s2 = trackMetadata.getYear();
            audio.trackYear = s2;
        } else {
            String s = "";
            audio.trackArtist = s;
            String s3 = "";
            audio.trackAlbum = s3;
            String s4 = "";
            audio.trackYear = s4;
        }

        String metadataDetails = "";
        audio.trackShoutcast = metadataDetails;
        String s = item.getDescription();
        audio.trackDescription = s;
        audio.scrollPosition = 0;
        // infoShown stays true until a ResetFlag listener clears it on click or cancel.
        audio.infoShown = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
