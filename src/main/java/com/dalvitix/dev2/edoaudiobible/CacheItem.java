package com.dalvitix.dev2.edoaudiobible;

/**
 * One entry of the download cache, keyed by the item's uri in AudioCacheMap, which alone
 * changes its fields.
 */
public class CacheItem
{
	private static final CacheItem EMPTY = new CacheItem();

	/**
	 * Path of the downloaded file, empty until a download is requested.
	 */
	String path = "";

	/**
	 * Id of the string resource that labels the current state, 0 for none.
	 */
	int labelId;

	CacheState state = CacheState.NONE;

	/**
	 * Set once the file is downloaded, cleared when it is deleted or no longer kept.
	 */
	boolean downloaded;

	/**
	 * Saved position within the item, reset to 0 by the screens.
	 */
	int index;

	/**
	 * The item handed out for a uri that the cache does not hold: state NONE, not downloaded.
	 */
	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheState getState() {
		return state;
	}

	public boolean isDownloaded() {
		return downloaded;
	}
}
