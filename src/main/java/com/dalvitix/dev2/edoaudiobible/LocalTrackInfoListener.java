package com.dalvitix.dev2.edoaudiobible;

/**
 * Fills Audio26803's track-info fields from a file's or an asset's tags and opens dialog 2.
 */
final class LocalTrackInfoListener implements TrackMetadataListener {
   final Audio26803 activity;
   final AudioItem item;

   LocalTrackInfoListener(Audio26803 audio, AudioItem audioItem) {
      this.activity = audio;
      this.item = audioItem;
   }

   public final void onTrackMetadata(TrackMetadata metadata) {
      this.activity.removeDialog(3);
      this.activity.pendingTrackItem = null;
      // The title always comes from the item; without tags, artist, album and year are blanked.
      this.activity.trackInfoTitle = this.item.getTitle();
      if(metadata != null) {
         this.activity.trackInfoArtist = metadata.getArtist();
         this.activity.trackInfoAlbum = metadata.getAlbum();
         this.activity.trackInfoYear = metadata.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.infoTask = null;
      this.activity.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
   }
}
