/*
 * Shows dialog 2 on Audio26798 with only the item's title and description. It closes dialog 3,
 * clears infoTask and trackInfoItem, and blanks every metadata field. It then resets
 * trackInfoScrollY, sets showingTrackInfo and logs an error-labelled event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoFallbackTask implements Runnable {
    final Audio26798 audio;
    final AudioItem item;

    TrackInfoFallbackTask(Audio26798 audio26798, AudioItem audioItem) {
        audio = audio26798;
        item = audioItem;
    }

    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.infoTask = null;
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
