package com.dalvitix.dev2.edoaudiobible;

/**
 * Runs when metadata can't be read. Dialog 2 shows only the item's name and path, with every
 * metadata field empty.
 */
final class TrackInfoFallbackTask implements Runnable {
    final Audio26798 audio;
    final AudioItem item;

    TrackInfoFallbackTask(Audio26798 audio26798, AudioItem audioItem) {
        audio = audio26798;
        item = audioItem;
    }

    public final void run() {
        audio.removeDialog(3);
        Audio26798.clearTrackInfo(audio);
        Audio26798.prepareTrackInfo(audio);
        String s = "";
        audio.trackName = item.getName();
        audio.metadataTitle = s;
        audio.metadataArtist = s;
        audio.metadataAlbum = s;
        audio.metadataDetails = s;
        String s1 = item.getPath();
        audio.trackPath = s1;
        Audio26798.updateMetadataFields(audio);
        audio.infoShown = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
