/*
 * Handles a failed metadata lookup for one item. It removes dialog 3, finishes and releases the
 * info request, and fills the track info fields from the item alone, with artist, album, year and
 * stream text blank. It then sets showingTrackInfo and shows dialog 2.
 */
package com.dalvitix.dev2.edoaudiobible;

final class PrimaryTrackInfoErrorTask
    implements Runnable
{

    PrimaryTrackInfoErrorTask(Audio26795 audio26795, AudioItem audioitem)
    {
        audio = audio26795;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.finishInfoRequest();
        audio.releaseInfoRequest();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.updateTrackInfoViews();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // The event label records that this error path, not a metadata read, produced the info.
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Audio26795 audio;
    final AudioItem item;
}
