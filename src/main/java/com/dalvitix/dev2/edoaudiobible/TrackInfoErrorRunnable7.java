/*
 * Removes dialog 3, clears gettingTrackInfo and infoTask, and opens dialog 2 showing only the
 * item's title and description. Artist, album, year and stream details are empty and the scroll is
 * reset to 0. An analytics event labelled as an error is logged.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoErrorRunnable7 implements Runnable
{
    final Radio33280 activity;
    final AudioItem item;

    TrackInfoErrorRunnable7(Radio33280 radioactivity, AudioItem audioitem)
    {
        activity = radioactivity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.gettingTrackInfo = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
