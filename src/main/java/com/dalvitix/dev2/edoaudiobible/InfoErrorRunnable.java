package com.dalvitix.dev2.edoaudiobible;

/**
 * Posted when Radio32296 can't open an asset track for its tags: the track info dialog shows the
 * title and description only (written like Radio33280's TrackInfoErrorRunnable7).
 */
final class InfoErrorRunnable implements Runnable
{
    final Radio32296 radio;
    final AudioItem item;

    InfoErrorRunnable(Radio32296 radio32296, AudioItem audioitem)
    {
        radio = radio32296;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.expandTask = null;
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
