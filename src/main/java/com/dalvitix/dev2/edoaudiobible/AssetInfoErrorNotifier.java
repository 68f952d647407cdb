/*
 * Swaps the progress dialog for the info dialog when an item's tags cannot be read, filling the
 * info fields from the item and blanking the rest.
 */
package com.dalvitix.dev2.edoaudiobible;

/**
 * Posted when Audio26803 cannot open an asset to read its tags: dialog 2 shows the item's title
 * and description only.
 */
final class AssetInfoErrorNotifier implements Runnable {
   final Audio26803 activity;
   final AudioItem item;

   AssetInfoErrorNotifier(Audio26803 audio, AudioItem audioItem) {
      this.activity = audio;
      this.item = audioItem;
   }

   public final void run() {
      this.activity.removeDialog(3);
      // Clearing the pending item and the task marks the fetch as over.
      this.activity.pendingTrackItem = null;
      this.activity.infoTask = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      // Moves the description's scroll offset back to the top.
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
