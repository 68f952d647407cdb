package com.dalvitix.dev2.edoaudiobible;

/**
 * Runs when metadata can't be read. Dialog 2 shows only the item's title and description, with
 * every metadata field empty.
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
        audio.trackInfoItem = null;
        audio.trackInfoTask = null;
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        audio.scrollPosition = 0;
        audio.infoShown = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
