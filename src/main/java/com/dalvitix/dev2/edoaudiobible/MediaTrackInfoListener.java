/*
 * Receives stream metadata for an AudioItem on an Audio26801 screen and turns it into the
 * track-info texts. It closes dialog 3 and clears the pending item and info task. It then fills
 * the title, a listener-statistics text and the description, and blanks artist, album and year.
 * Finally it shows dialog 2 and logs an analytics event. Without usable metadata, only the item's
 * title and description are shown.
 */
package com.dalvitix.dev2.edoaudiobible;

final class MediaTrackInfoListener implements MetadataListener
{
	final Audio26801 audio;
	final AudioItem item;

MediaTrackInfoListener(Audio26801 audio, AudioItem item)
{
this.audio = audio;
this.item = item;
}

	@Override
	public final void onStreamMetadata(StreamMetadata metadata)
    {
        audio.removeDialog(3);
        audio.pendingItem = null;
        // StreamMetadata.empty() is handled like null: only the item title is shown.
        if(metadata == null || metadata == StreamMetadata.empty())
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else
        {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is appended after a blank line: item title "News" and song
            // title "Song" give "News", separator, separator, "Song".
            if(metadata.getSongTitle().length() > 0)
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getSongTitle()).toString();
            else
                audio.trackInfoTitle = item.getTitle();
            String status;
            // Any non-zero status counts as online; only 0 selects the offline text.
            if(metadata.getStatus() != 0)
                status = audio.getString(R.string.metadata_status_online);
            else
                status = audio.getString(R.string.metadata_status_offline);
            // The statistics text has five lines joined by the platform separator: status, current
            // and unique listeners, peak, max and bitrate. Each line is formatted from its own
            // string resource.
            audio.trackInfoShoutcast = (new StringBuilder()).append(status).append(lineSeparator).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).append(lineSeparator).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).append(lineSeparator).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            })).append(lineSeparator).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            })).toString();
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.infoTask = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
