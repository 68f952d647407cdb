package com.dalvitix.dev2.edoaudiobible;

/**
 * Builds stream details for dialog 2 from StreamMetadata.
 */
final class OnlineTrackInfoCallback2 implements MetadataListener {
    final Audio26799 audio;
    final AudioItem item;

    OnlineTrackInfoCallback2(Audio26799 audio26799, AudioItem audioItem) {
        audio = audio26799;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata streamMetadata) {
        audio.removeDialog(3);
        Audio26799.clearTrackInfo(audio);
        // Both null and the empty() instance mean no stream data: only the item name is shown,
        // with empty details.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String s = System.getProperty("line.separator");
            // A nonempty song title goes under the name after a blank line: name, separator,
            // separator, title.
            if (streamMetadata.getSongTitle().length() > 0) {
                StringBuilder sb = new StringBuilder();
                String s2 = item.getName();
                String trackName = sb.append(s2).append(s).append(s).append(streamMetadata.getSongTitle()).toString();
                audio.trackName = trackName;
            } else {
                String s1 = item.getName();
                audio.trackName = s1;
            }

            StringBuilder sb2 = new StringBuilder();
            String status;
            // Any nonzero status counts as online.
            if (streamMetadata.getStatus() != 0) {
                status = audio.getString(R.string.metadata_status_online);
            } else {
                status = audio.getString(R.string.metadata_status_offline);
            }
            sb2.append(status).append(s);

            // Five lines: status, current/unique listeners, peak, max and bitrate. They are joined
            // by the platform separator, with no trailing one.
            String s6 = sb2.append(audio.getString(R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners())).append(s).append(audio.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners())).append(s).append(audio.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners())).append(s).append(audio.getString(R.string.metadata_bitrate, streamMetadata.getBitrate())).toString();
            audio.metadataDetails = s6;
        } else {
            String s3 = item.getName();
            audio.trackName = s3;
            String metadataDetails = "";
            audio.metadataDetails = metadataDetails;
        }

        // Title, artist and album are always blank for streams.
        String s7 = "";
        audio.metadataTitle = s7;
        String s5 = "";
        audio.metadataArtist = s5;
        String s8 = "";
        audio.metadataAlbum = s8;
        String s9 = item.getPath();
        audio.trackPath = s9;
        Audio26799.updateMetadataFields(audio);
        audio.infoShown = true;
        Audio26799.prepareTrackInfo(audio);
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
