/*
 * Shows Audio26792's track info dialog with only the item's title and description: it removes
 * dialog 3, clears the task and timeout, blanks the metadata fields, builds the text, opens dialog
 * 2 and logs an error event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoFallback26792
  implements Runnable
{
  final Audio26792 audio;
  final AudioItem item;

  TrackInfoFallback26792(Audio26792 audio, AudioItem audioItem)
  {
    this.audio = audio;
    this.item = audioItem;
  }

  public final void run()
  {
    this.audio.removeDialog(3);
    this.audio.clearTrackInfoTask();
    this.audio.cancelTrackInfoTimeout();
    this.audio.trackTitle = this.item.getTitle();
    this.audio.trackArtist = "";
    this.audio.trackAlbum = "";
    this.audio.trackGenre = "";
    this.audio.streamInfo = "";
    this.audio.trackDescription = this.item.getDescription();
    this.audio.buildTrackInfoText();
    this.audio.trackInfoShown = true;
    this.audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
