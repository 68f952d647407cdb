package com.dalvitix.dev2.edoaudiobible;

final class MediaTrackInfoCallback implements TrackMetadataListener
{
    final Radio33280 activity;
    final AudioItem item;

    MediaTrackInfoCallback(Radio33280 radioactivity, AudioItem audioitem)
    {
        activity = radioactivity;
        item = audioitem;
    }

    @Override
    public final void onMediaMetadataLoaded(TrackMetadata trackmetadata)
    {
        activity.removeDialog(3);
        Radio33280.access$4200(activity);
        activity.infoTitle = item.getTitle();
        // A null result leaves the three lines empty rather than null.
        if(trackmetadata != null)
        {
            activity.infoLine1 = trackmetadata.getLine1();
            activity.infoLine2 = trackmetadata.getLine2();
            activity.infoLine3 = trackmetadata.getLine3();
        } else
        {
            activity.infoLine1 = "";
            activity.infoLine2 = "";
            activity.infoLine3 = "";
        }
        // Extra text is cleared so stream statistics from an earlier online lookup do not show
        // with media metadata.
        activity.infoExtra = "";
        activity.infoLink = item.getLink();
        Radio33280.access$4600(activity);
        activity.infoDialogVisible = true;
        Radio33280.access$5000(activity);
        activity.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
