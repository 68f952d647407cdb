/*
 * Builds Audio26784's track info for a stream item from StreamMetadata and shows it as dialog 2,
 * after removing dialog 3. Stream data goes only into the title and trackInfoShoutcast. Artist,
 * album and year are emptied on every path, and the description comes from the item. When there is
 * no usable metadata, only the item title is shown.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ShowTrackInfoListener implements MetadataListener {
    final Audio26784 activity;
    final AudioItem item;

    ShowTrackInfoListener(Audio26784 audio26784, AudioItem audioItem) {
        this.activity = audio26784;
        this.item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata streamMetadata) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackInfoItem = null;
        // A null argument and the shared StreamMetadata.empty() instance, compared by identity,
        // are treated alike: the title is the item title only and there is no status text.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            // The platform line separator joins all the parts, so the text breaks lines the same
            // way on every device.
            String property = System.getProperty("line.separator");
            // A song title is added below a blank line. For example, item title A and song B give
            // A, separator, separator, B; an empty song title leaves just A.
            if (streamMetadata.getSongTitle().length() > 0) {
                this.activity.trackInfoTitle = this.item.getTitle() + property + property + streamMetadata.getSongTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // Builds five lines: online or offline (any nonzero status counts as online), current
            // with unique listeners, peak, max, and bitrate. Each number is filled into its string
            // resource.
            this.activity.trackInfoShoutcast = (streamMetadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + property + this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())}) + property + this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamMetadata.getPeakListeners())}) + property + this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamMetadata.getMaxListeners())}) + property + this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamMetadata.getBitrate())});
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // trackInfoTask is cleared so cancelling afterwards has nothing to stop.
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
