/*
 * Shows the track info dialog with only the item's title and description. It closes dialog 3,
 * clears the pending item and task, blanks artist, album, genre and details and resets the scroll
 * position. It then opens dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ErrorInfoRunnable
    implements Runnable
{
    final Audio26775 audio;
    final AudioItem item;

    ErrorInfoRunnable(Audio26775 audio1, AudioItem audioitem)
    {
        audio = audio1;
        item = audioitem;
    }

    public final void run()
    {
        audio.removeDialog(3);
        Audio26775.clearPendingTrackItem(audio);
        // Here clearTrackInfoTask runs before the fields are set, unlike in the metadata callbacks.
        Audio26775.clearTrackInfoTask(audio);
        audio.infoTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoGenre = "";
        audio.infoDetails = "";
        audio.infoDescription = item.getDescription();
        Audio26775.resetTrackInfoScrollY(audio);
        audio.trackInfoShown = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
