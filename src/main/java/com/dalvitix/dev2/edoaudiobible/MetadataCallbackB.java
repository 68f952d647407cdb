/*
 * Handles file metadata for one AudioItem on Audio26799. It closes dialog 3, takes title and
 * description from the item and artist, album and year from the metadata. It resets
 * scrollPosition, sets infoShown, clears trackInfoTask and opens dialog 2.
 */
package com.dalvitix.dev2.edoaudiobible;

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
            audio.trackArtist = trackMetadata.getArtist();
            audio.trackAlbum = trackMetadata.getAlbum();
            audio.trackYear = trackMetadata.getYear();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }

        // The stream-status text is always blank on this path; only the stream callback fills it.
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        audio.scrollPosition = 0;
        audio.infoShown = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
