/*
 * Turns stream metadata into the activity's track-info fields and shows dialog 2. With usable
 * metadata, the title gains the current song, and the stream text lists status, listener counts
 * and bitrate, one per line. Without it, only the item's title is used and the stream text is
 * blank. Artist, album and year are blank on both paths.
 */
package com.dalvitix.dev2.edoaudiobible;

final class MetadataInfoCallback implements MetadataListener {
   final Audio26804 owner;
   final AudioItem item;

   MetadataInfoCallback(Audio26804 audio, AudioItem audioItem) {
      this.owner = audio;
      this.item = audioItem;
   }

   public final void onStreamMetadata(StreamMetadata metadata) {
      this.owner.removeDialog(3);
      this.owner.pendingTrackItem = null;
      // Both null and the StreamMetadata.empty() instance count as no metadata; the second test
      // compares by identity.
      if(metadata != null && metadata != StreamMetadata.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         if(metadata.getSongTitle().length() > 0) {
            // Example: item title "A" and song "B" give "A", a blank line, then "B".
            StringBuilder titleBuilder = (new StringBuilder()).append(this.item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getSongTitle());
            this.owner.trackInfoTitle = titleBuilder.toString();
         } else {
            this.owner.trackInfoTitle = this.item.getTitle();
         }

         Audio26804 context;
         String status;
         // Any non-zero status is shown as online.
         if(metadata.getStatus() != 0) {
            context = this.owner;
            status = this.owner.getString(R.string.metadata_status_online);
         } else {
            context = this.owner;
            status = this.owner.getString(R.string.metadata_status_offline);
         }

         StringBuilder statusBuilder = (new StringBuilder()).append(status).append(lineSeparator);
         Object[] listenerArgs = new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())};
         // Current and unique listener counts are formatted by one string resource that takes two
         // arguments.
         StringBuilder builder = statusBuilder.append(context.getString(R.string.metadata_current_listeners, listenerArgs)).append(lineSeparator);
         Object[] args = new Object[]{Integer.valueOf(metadata.getPeakListeners())};
         builder = builder.append(context.getString(R.string.metadata_peak_listeners, args)).append(lineSeparator);
         args = new Object[]{Integer.valueOf(metadata.getMaxListeners())};
         builder = builder.append(context.getString(R.string.metadata_max_listeners, args)).append(lineSeparator);
         args = new Object[]{Integer.valueOf(metadata.getBitrate())};
         // The bitrate line is last and has no trailing separator.
         this.owner.trackInfoShoutcast = builder.append(context.getString(R.string.metadata_bitrate, args)).toString();
      } else {
         this.owner.trackInfoTitle = this.item.getTitle();
         this.owner.trackInfoShoutcast = "";
      }

      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
      this.owner.trackInfoDescription = this.item.getDescription();
      this.owner.trackInfoScrollY = 0;
      Audio26804 audio = this.owner;
      audio.showingTrackInfo = true;
      this.owner.infoTask = null;
      this.owner.showDialog(2);
      Analytics.trackEvent("Audio", "Show Track Info", "7.html");
   }
}
