package com.dalvitix.dev2.edoaudiobible;

/**
 * Fallback that opens dialog 2 with only the item's title and art.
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
      Audio26804.clearLoadingState(this.owner);
      // Unlike the metadata callbacks, the state is reset here before the fields are filled and
      // before showingTrackInfo is set.
      Audio26804.resetTrackInfoState(this.owner);
      this.owner.trackInfoTitle = this.item.getTitle();
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
      this.owner.trackInfoShoutcast = "";
      this.owner.trackInfoArt = this.item.getArt();
      Audio26804.populateTrackInfo(this.owner);
      Audio26804 audio = this.owner;
      audio.showingTrackInfo = true;
      this.owner.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
