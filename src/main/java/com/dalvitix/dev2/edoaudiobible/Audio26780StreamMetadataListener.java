/*
 * Turns stream metadata for one AudioItem into the Audio26780 screen's track-info fields and then
 * shows dialog 2. When metadata is present, the title may gain the current song name, and
 * trackInfoShoutcast gets status, listener counts and bitrate, one per line. Otherwise only the
 * item title is used and the shoutcast text is empty. Artist, album and year are blanked in every
 * case, and pendingTrackInfoItem is cleared right after dialog 3 is removed.
 */
package com.dalvitix.dev2.edoaudiobible;

final class Audio26780StreamMetadataListener
	implements MetadataListener
{
	Audio26780StreamMetadataListener(Audio26780 audio26780, AudioItem audioitem)
	{
		audio = audio26780;
		item = audioitem;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata streammetadata)
	{
		audio.removeDialog(3);
		audio.pendingTrackInfoItem = null;
        // Only null or the very instance returned by StreamMetadata.empty() takes the fallback
        // path, since the comparison is by reference.
        if(streammetadata!=null && streammetadata !=StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
        	// The two separators put a blank line between the item title and the song title. An
        	// empty song title leaves the item title by itself.
        	if(streammetadata.getSongTitle().length()>0) audio.trackInfoTitle = item.getTitle() +s+s +streammetadata.getSongTitle();
        	else audio.trackInfoTitle=item.getTitle();
            // Any non-zero status reads as online and 0 as offline. Current and unique listeners
            // go into one formatted string, then peak, max and bitrate follow on separate lines.
            audio.trackInfoShoutcast = (streammetadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + s + audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            }) + s + audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            }) + s + audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            }) + s + audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            });
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // These fields are cleared on both branches so values from a previously shown item do not
        // reach this dialog.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // A zero offset starts the new info at the top instead of reusing an old scroll position.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The task is dropped after the fields are set and before dialog 2 is shown.
        audio.trackInfoTask = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }

	final Audio26780 audio;
	final AudioItem item;
}
