/*
 * Handles stream metadata fetched for one item and shows it in dialog 2 through the activity's
 * track-info fields. Dialog 3 is removed and gettingTrackInfo cleared first; infoTask is cleared
 * just before showDialog. Artist, album and year are always blank, and the description comes from
 * the item.
 */
package com.dalvitix.dev2.edoaudiobible;

final class OnlineTrackInfoCallback3 implements MetadataListener
{
    final Radio33280 activity;
    final AudioItem item;

    OnlineTrackInfoCallback3(Radio33280 radioactivity, AudioItem audioitem)
    {
        activity = radioactivity;
        item = audioitem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata streammetadata)
    {
        activity.removeDialog(3);
        activity.gettingTrackInfo = null;
        // Null and the shared empty instance, compared by reference, both fall back to the plain
        // item title with no stream details.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            // A non-empty song title follows the item title after two line separators, so the song
            // appears below a blank line.
            if(streammetadata.getSongTitle().length() > 0)
            {
                activity.trackInfoTitle = item.getTitle() + s + s + streammetadata.getSongTitle();
            } else
            {
                activity.trackInfoTitle = item.getTitle();
            }
            // Builds five lines joined by line.separator: online or offline (any nonzero status
            // counts as online), current and unique listeners, peak listeners, max listeners and
            // bitrate, each from a formatted string resource.
            activity.trackInfoShoutcast = (new StringBuilder()).append(streammetadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(s).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(s).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(s).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(s).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        } else
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
