/*
 * Shows dialog 2 built only from the track's title and description, with artist, album,
 * trackInfoGenre and status blanked. Before that it closes dialog 3 and finishes and then clears
 * the info request.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ShowTrackInfoRunnable implements Runnable {
  final Audio26794 audioActivity;
  final AudioItem trackItem;
  
  ShowTrackInfoRunnable(Audio26794 audioActivityRef, AudioItem trackItemRef) {
    audioActivity = audioActivityRef;
    trackItem = trackItemRef;
  }
  
  @Override
  public void run() {
    audioActivity.removeDialog(3);
    audioActivity.finishInfoRequest();
    audioActivity.clearInfoRequest();
    
    // Set up the elements that will display on the popup
    audioActivity.trackInfoTitle = trackItem.getTitle();
    audioActivity.trackInfoArtist = "";
    audioActivity.trackInfoAlbum = "";
    audioActivity.trackInfoGenre = "";
    audioActivity.trackInfoStatus = "";
    audioActivity.trackInfoDescription = trackItem.getDescription();
    audioActivity.updateInfoView();

    // Show the popup with the track information
    audioActivity.trackInfoVisible = true;
    audioActivity.showDialog(2);
    // The event label separates this fallback from the two metadata paths.
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
