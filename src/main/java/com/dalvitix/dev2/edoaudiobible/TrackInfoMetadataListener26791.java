/*
 * Takes stream metadata for an item in Audio26791. It closes dialog 3 and clears the info task,
 * then builds the title and a block of stream figures. It blanks the tag fields, rebuilds the info
 * text, cancels the timeout and opens dialog 2.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoMetadataListener26791
  implements MetadataListener
{
  final Audio26791 audio;
  final AudioItem item;

  TrackInfoMetadataListener26791(Audio26791 audio, AudioItem audioItem)
  {
    this.audio = audio;
    this.item = audioItem;
  }

  public final void onStreamMetadata(StreamMetadata paramStreamMetadata)
  {
    this.audio.removeDialog(3);
    this.audio.clearTrackInfoTask();
    // Null and StreamMetadata.empty() both count as no data. The check against empty() is by
    // reference, as Java's != is for objects.
    if ((paramStreamMetadata != null) && (paramStreamMetadata != StreamMetadata.empty()))
    {
      String str = System.getProperty("line.separator");
      // A non-empty song title goes two line breaks below the item's title, so title A and song B
      // give A, a blank line, then B. An empty song title leaves A alone.
      if (paramStreamMetadata.getSongTitle().length() > 0)
        this.audio.trackTitle = this.item.getTitle() + str + str + paramStreamMetadata.getSongTitle();
      else
        this.audio.trackTitle = this.item.getTitle();
      // Five lines joined by the line separator. The first reads online for any non-zero status
      // and offline for 0. The others give current and unique listeners, then peak, max and
      // bitrate, each from its string resource.
      this.audio.streamInfo = new StringBuilder()
          .append(paramStreamMetadata.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online)
          : this.audio.getString(R.string.metadata_status_offline)).append(str)
          .append(this.audio.getString(R.string.metadata_current_listeners, Integer.valueOf(paramStreamMetadata.getCurrentListeners()),
          Integer.valueOf(paramStreamMetadata.getUniqueListeners()))).append(str)
          .append(this.audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(paramStreamMetadata.getPeakListeners()))).append(str)
          .append(this.audio.getString(R.string.metadata_max_listeners, Integer.valueOf(paramStreamMetadata.getMaxListeners()))).append(str)
          .append(this.audio.getString(R.string.metadata_bitrate, Integer.valueOf(paramStreamMetadata.getBitrate()))).toString();
    }
    else
    {
      this.audio.trackTitle = this.item.getTitle();
      this.audio.streamInfo = "";
    }
    // Set on both paths so tags from an earlier file lookup do not remain.
    this.audio.trackArtist = "";
    this.audio.trackAlbum = "";
    this.audio.trackGenre = "";
    this.audio.trackDescription = this.item.getDescription();
    this.audio.buildTrackInfoText();
    this.audio.trackInfoShown = true;
    this.audio.cancelTrackInfoTimeout();
    this.audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }
}
