/*
 * Shows Audio26784's track info dialog for an item without metadata. It clears the lookup state,
 * keeps only the title and description, empties artist, album, year and trackInfoShoutcast, opens
 * dialog 2 and logs an error-labelled analytics event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ShowTrackInfoErrorTask2 implements Runnable {
    final Audio26784 activity;
    final AudioItem item;

    ShowTrackInfoErrorTask2(Audio26784 audio26784, AudioItem audioItem) {
        this.activity = audio26784;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Clearing these first means a later cancel finds no lookup to stop.
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        // This flag is set so the dialog is marked as showing.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
