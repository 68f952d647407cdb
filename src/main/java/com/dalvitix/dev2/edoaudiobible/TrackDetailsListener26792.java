/*
 * Turns track metadata for one item into the track info dialog: it removes dialog 3 and clears the
 * task, fills the screen's track fields, builds the info text, cancels the timeout, shows dialog 2
 * and logs an analytics event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackDetailsListener26792
  implements TrackMetadataListener
{
  final Audio26792 audio;
  final AudioItem item;

  TrackDetailsListener26792(Audio26792 audio, AudioItem audioItem)
  {
    this.audio = audio;
    this.item = audioItem;
  }

  public final void onTrackMetadata(TrackMetadata paramTrackMetadata)
  {
    this.audio.removeDialog(3);
    this.audio.clearTrackInfoTask();
    this.audio.trackTitle = this.item.getTitle();
    // Null metadata leaves the artist, album and genre fields as empty strings.
    if (paramTrackMetadata != null)
    {
      this.audio.trackArtist = paramTrackMetadata.getArtist();
      this.audio.trackAlbum = paramTrackMetadata.getAlbum();
      this.audio.trackGenre = paramTrackMetadata.getYear();
    }
    else
    {
      this.audio.trackArtist = "";
      this.audio.trackAlbum = "";
      this.audio.trackGenre = "";
    }
    this.audio.streamInfo = "";
    this.audio.trackDescription = this.item.getDescription();
    this.audio.buildTrackInfoText();
    this.audio.trackInfoShown = true;
    this.audio.cancelTrackInfoTimeout();
    this.audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }
}
