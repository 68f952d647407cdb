/*
 * Handles stream metadata for one AudioItem on Audio26799. It closes dialog 3 and builds the title
 * and a multi-line stream-status text. Artist, album and year are blanked on both paths. It then
 * resets scrolling, sets infoShown, clears trackInfoTask, opens dialog 2 and logs the event.
 */
package com.dalvitix.dev2.edoaudiobible;

final class OnlineTrackInfoCallback2 implements MetadataListener {
    final Audio26799 audio;
    final AudioItem item;

    OnlineTrackInfoCallback2(Audio26799 audio26799, AudioItem audioItem) {
        audio = audio26799;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata streamMetadata) {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        // StreamMetadata.empty() is compared by reference; null or that instance falls back to the
        // plain item title and an empty status text.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String s = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                StringBuilder sb = new StringBuilder();
                // Title and song title are separated by a blank line, for example title "Radio",
                // separator, separator, then song title "Psalm".
                String trackName = sb.append(item.getTitle()).append(s).append(s).append(streamMetadata.getSongTitle()).toString();
                audio.trackTitle = trackName;
            } else {
                audio.trackTitle = item.getTitle();
            }

            StringBuilder sb2 = new StringBuilder();
            String status;
            // Any nonzero status selects the online string; only 0 selects offline.
            if (streamMetadata.getStatus() != 0) {
                status = audio.getString(R.string.metadata_status_online);
            } else {
                status = audio.getString(R.string.metadata_status_offline);
            }
            sb2.append(status).append(s);

            // Gives five lines (status, current and unique listeners, peak, max, bitrate) joined
            // by the platform separator with none trailing.
            audio.trackShoutcast = sb2.append(audio.getString(R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners())).append(s).append(audio.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners())).append(s).append(audio.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners())).append(s).append(audio.getString(R.string.metadata_bitrate, streamMetadata.getBitrate())).toString();
        } else {
            audio.trackTitle = item.getTitle();
            audio.trackShoutcast = "";
        }

        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackDescription = item.getDescription();
        audio.scrollPosition = 0;
        audio.infoShown = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
