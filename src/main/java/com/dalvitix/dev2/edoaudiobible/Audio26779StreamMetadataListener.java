/*
 * Turns stream metadata for one AudioItem into the Audio26779 screen's track-info fields, then
 * opens dialog 2. With usable metadata, the title can gain the current song name and
 * trackInfoShoutcast gets status, listener counts and bitrate. Artist, album and year are blanked
 * on every path. The loader and pending item are cleared, so a later cancel through the cancel
 * listener finds no loader and does nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

final class Audio26779StreamMetadataListener
	implements MetadataListener
{
	Audio26779StreamMetadataListener(Audio26779 audio26779, AudioItem audioitem)
	{
		audio = audio26779;
		item = audioitem;
	}

	@Override
	public final void onStreamMetadata(StreamMetadata streammetadata)
	{
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		// The check uses != rather than equals, so only the exact StreamMetadata.empty() instance
		// counts as no data, along with null.
		if(streammetadata!=null && streammetadata !=StreamMetadata.empty())
		{
			String s = System.getProperty("line.separator");
			// Two separators leave one blank line between the item title and the song title. An
			// empty song title keeps the item title alone.
			if(streammetadata.getSongTitle().length()>0) audio.trackInfoTitle = item.getTitle() +s+s +streammetadata.getSongTitle();
			else audio.trackInfoTitle = item.getTitle();
			// A status of 0 reads as offline and any other value as online. Current and unique
			// listeners share one line, then peak, max and bitrate each get their own line.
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
		// These fields are reset on both paths so text from an earlier item cannot carry into this
		// dialog.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoLoader = null;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}

	final Audio26779 audio;
	final AudioItem item;
}
