/*
 * Turns a track's metadata into the activity's track-info fields and then shows dialog 2. Title
 * and description come from the item, and artist, album and year come from the metadata, or are
 * blank when it is null. Dialog 3 is closed first, and an analytics event is logged last.
 */
package com.dalvitix.dev2.edoaudiobible;

final class MediaMetadataCallback2 implements TrackMetadataListener {
   final Audio26804 owner;
   final AudioItem item;

   MediaMetadataCallback2(Audio26804 audio, AudioItem audioItem) {
      this.owner = audio;
      this.item = audioItem;
   }

   public final void onTrackMetadata(TrackMetadata metadata) {
      this.owner.removeDialog(3);
      this.owner.pendingTrackItem = null;
      this.owner.trackInfoTitle = this.item.getTitle();
      if(metadata != null) {
         this.owner.trackInfoArtist = metadata.getArtist();
         this.owner.trackInfoAlbum = metadata.getAlbum();
         this.owner.trackInfoYear = metadata.getYear();
      } else {
         this.owner.trackInfoArtist = "";
         this.owner.trackInfoAlbum = "";
         this.owner.trackInfoYear = "";
      }

      this.owner.trackInfoShoutcast = "";
      this.owner.trackInfoDescription = this.item.getDescription();
      this.owner.trackInfoScrollY = 0;
      Audio26804 audio = this.owner;
      audio.showingTrackInfo = true;
      // Cleared only after the fields are filled, so the cancel listener no longer finds a task to
      // cancel.
      this.owner.infoTask = null;
      this.owner.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
   }
}
