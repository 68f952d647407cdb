/*
 * Receives stream metadata for one item and shows it: dialog 3 is removed, the pending item
 * cleared, and the title and stream text are built before dialog 2 opens with scroll reset. With
 * usable metadata the song title goes below the item title and a multi-line stream summary is
 * built. A null or empty result leaves just the item title and blank stream text. Artist, album
 * and year are always blanked.
 */
package com.dalvitix.dev2.edoaudiobible;

final class SecondaryOnlineMetadataListener
    implements MetadataListener
{

    SecondaryOnlineMetadataListener(Audio26796 audio26796, AudioItem audioitem)
    {
        audio = audio26796;
        item = audioitem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata streammetadata)
    {
        audio.removeDialog(3);
        audio.pendingInfoItem = null;
        // empty() is compared by identity, so only that exact instance counts as no data.
        if (streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            // The platform line separator joins the parts; e.g. item title "A" and song "B" give
            // "A", two separators, then "B", while an empty song title keeps just "A".
            String s = System.getProperty("line.separator");
            if (streammetadata.getSongTitle().length() > 0)
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            else
                audio.trackInfoTitle = item.getTitle();
            String s1;
            // Any non-zero status is shown as online; only 0 is shown as offline.
            if (streammetadata.getStatus() != 0)
                s1 = audio.getString(R.string.metadata_status_online);
            else
                s1 = audio.getString(R.string.metadata_status_offline);
            // The summary has five lines: status, current and unique listeners, peak listeners,
            // max listeners, and bitrate, each from a formatted string resource.
            audio.trackInfoShoutcast = (new StringBuilder()).append(s1).append(s).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(s).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(s).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(s).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // Scroll is reset so the new info opens at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Clearing infoTask means the cancel handler no longer acts on this finished request.
        audio.infoTask = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }

    final Audio26796 audio;
    final AudioItem item;
}
