/*
 * Closes dialog 3, clears the activity's pending item and info task, and fills the shared
 * track-info fields so that dialog 2 shows the item alone. Artist, album, year and stream text are
 * left blank, and an analytics event names this path.
 */
package com.dalvitix.dev2.edoaudiobible;

/**
 * Fallback that opens dialog 2 with only the item's title and description.
 */
final class AssetErrorRunnable implements Runnable {
   final Audio26804 owner;
   final AudioItem item;

   AssetErrorRunnable(Audio26804 audio, AudioItem audioItem) {
      this.owner = audio;
      this.item = audioItem;
   }

   public final void run() {
      this.owner.removeDialog(3);
      this.owner.pendingTrackItem = null;
      this.owner.infoTask = null;
      this.owner.trackInfoTitle = this.item.getTitle();
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
      this.owner.trackInfoShoutcast = "";
      this.owner.trackInfoDescription = this.item.getDescription();
      // Resets the saved scroll offset, which ScrollToOffsetRunnable later reads, so the dialog
      // opens at the top.
      this.owner.trackInfoScrollY = 0;
      Audio26804 audio = this.owner;
      audio.showingTrackInfo = true;
      this.owner.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
