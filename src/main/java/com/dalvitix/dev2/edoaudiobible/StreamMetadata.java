package com.dalvitix.dev2.edoaudiobible;

/**
 * A live stream's details as its host reports them: listeners, bitrate, status and the song now
 * playing. The shared empty() instance stands for "no details" and is compared by identity.
 */
final class StreamMetadata
{
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	// The arguments come in the order of the host's stats line.
	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle)
	{
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	static StreamMetadata empty()
	{
		return EMPTY;
	}

	int getCurrentListeners()
	{
		return currentListeners;
	}

	// Nonzero while the stream is on the air.
	int getStatus()
	{
		return status;
	}

	int getPeakListeners()
	{
		return peakListeners;
	}

	int getMaxListeners()
	{
		return maxListeners;
	}

	int getUniqueListeners()
	{
		return uniqueListeners;
	}

	// In kbit/s.
	int getBitrate()
	{
		return bitrate;
	}

	// Never null; empty when the host names no song.
	String getSongTitle()
	{
		return songTitle;
	}
}
