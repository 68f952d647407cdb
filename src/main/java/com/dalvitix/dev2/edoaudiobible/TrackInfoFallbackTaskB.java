package com.dalvitix.dev2.edoaudiobible;

/**
 * Runs when metadata can't be read. Dialog 2 shows only the item's name and path, with every
 * metadata field empty.
 */
final class TrackInfoFallbackTaskB implements Runnable {
    final Audio26799 audio;
    final AudioItem item;

    TrackInfoFallbackTaskB(Audio26799 audio26799, AudioItem audioItem) {
        audio = audio26799;
        item = audioItem;
    }

    public final void run() {
        audio.removeDialog(3);
        Audio26799.clearTrackInfo(audio);
        Audio26799.prepareTrackInfo(audio);
        String s = "";
        audio.trackName = item.getName();
        audio.metadataTitle = s;
        audio.metadataArtist = s;
        audio.metadataAlbum = s;
        audio.metadataDetails = s;
        String s1 = item.getPath();
        audio.trackPath = s1;
        Audio26799.updateMetadataFields(audio);
        audio.infoShown = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
