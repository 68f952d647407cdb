/*
 * Handles a failed metadata lookup for one item. It removes dialog 3, clears pendingInfoItem and
 * infoTask, and fills the track info from the item alone, with artist, album, year and stream text
 * blank. It resets the scroll to the top and shows dialog 2.
 */
package com.dalvitix.dev2.edoaudiobible;

final class SecondaryTrackInfoErrorTask
    implements Runnable
{

    SecondaryTrackInfoErrorTask(Audio26796 audio26796, AudioItem audioitem)
    {
        audio = audio26796;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.pendingInfoItem = null;
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // The event label records that this error path, not a metadata read, produced the info.
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Audio26796 audio;
    final AudioItem item;
}
