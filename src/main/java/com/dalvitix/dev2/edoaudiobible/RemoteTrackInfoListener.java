/*
 * Receives a stream's details and first closes dialog 3 and clears the pending item. It then
 * builds the title and status text, blanks the fields a stream lacks and resets the scroll. Only
 * after every field is set does it open dialog 2 and log an analytics event.
 */
package com.dalvitix.dev2.edoaudiobible;

/**
 * Fills Audio26803's track-info fields from a live stream's details and opens dialog 2.
 */
final class RemoteTrackInfoListener implements MetadataListener {
   final Audio26803 activity;
   final AudioItem item;

   RemoteTrackInfoListener(Audio26803 audio, AudioItem audioItem) {
      this.activity = audio;
      this.item = audioItem;
   }

   public final void onStreamMetadata(StreamMetadata metadata) {
      this.activity.removeDialog(3);
      this.activity.pendingTrackItem = null;
      // The identity test catches only the shared empty() instance; a null takes the plain branch,
      // which gives just the item title and empty status text.
      if(metadata != null && metadata != StreamMetadata.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         // For item title T and song S, the title reads T, a blank line, then S; an empty song
         // leaves T alone.
         if(metadata.getSongTitle().length() > 0) {
            this.activity.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
         } else {
            this.activity.trackInfoTitle = this.item.getTitle();
         }

         // A nonzero status picks the online string; each later line fills a format string with
         // listener counts or the bitrate.
         String status = this.activity.getString(metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
         this.activity.trackInfoShoutcast = status + lineSeparator
               + this.activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSeparator
               + this.activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSeparator
               + this.activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSeparator
               + this.activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
      } else {
         this.activity.trackInfoTitle = this.item.getTitle();
         this.activity.trackInfoShoutcast = "";
      }

      // A stream gives no artist, album or year.
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      // A zero offset opens the info at its top.
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.infoTask = null;
      this.activity.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "7.html");
   }
}
