package com.dalvitix.dev2.edoaudiobible;

/**
 * On failure the info dialog still opens, showing only the title and link with every other field
 * empty.
 */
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
        Radio33280.access$4200(activity);
        Radio33280.access$5000(activity);
        activity.infoTitle = item.getTitle();
        activity.infoLine1 = "";
        activity.infoLine2 = "";
        activity.infoLine3 = "";
        activity.infoExtra = "";
        activity.infoLink = item.getLink();
        Radio33280.access$4600(activity);
        activity.infoDialogVisible = true;
        activity.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
