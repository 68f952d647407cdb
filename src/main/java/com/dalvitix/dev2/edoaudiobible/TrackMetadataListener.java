package com.dalvitix.dev2.edoaudiobible;

/**
 * Told, once and on the UI thread, what FileInfoTask or AssetTrackInfoTask read: the track's
 * tags, or null when the file could not be read.
 */
interface TrackMetadataListener
{
	void onTrackMetadata(TrackMetadata metadata);
}
