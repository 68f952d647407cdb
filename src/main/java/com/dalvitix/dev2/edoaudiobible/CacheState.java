package com.dalvitix.dev2.edoaudiobible;

/**
 * State of one item in the download cache. The map keeps it by name, so the file and the
 * STATUS_CHANGE broadcast stay valid if constants are added.
 */
public enum CacheState
{
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR;
}
