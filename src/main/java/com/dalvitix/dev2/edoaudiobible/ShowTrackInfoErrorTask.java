/*
 * Shows Audio26783's track info dialog for an item without any metadata. It ends the lookup state
 * first, then fills only the title and description, empties the other fields and opens dialog 2,
 * logging an error-labelled analytics event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ShowTrackInfoErrorTask implements Runnable {
    final Audio26783 activity;
    final AudioItem item;

    ShowTrackInfoErrorTask(Audio26783 audio26783, AudioItem audioItem) {
        this.activity = audio26783;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Pending item and task are cleared before the dialog opens, so a cancel of the finished
        // lookup has no effect.
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoGenre = "";
        this.activity.trackInfoStreamStatus = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Scroll reset to 0 so the dialog opens at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.trackInfoShowing = true;
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
