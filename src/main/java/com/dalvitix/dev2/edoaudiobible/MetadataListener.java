package com.dalvitix.dev2.edoaudiobible;

/**
 * Told, once and on the UI thread, what the stream-info task (ExpandPlaylistTask) read: the
 * stream's details, or StreamMetadata.empty() when the host gave none.
 */
interface MetadataListener
{
	void onStreamMetadata(StreamMetadata metadata);
}
