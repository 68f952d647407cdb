package com.dalvitix.dev2.edoaudiobible;

/**
 * The download cache as AudioCacheService presents it: items keyed by uri, each with a state, a
 * downloaded flag, a file path, a label and a saved position. AudioCacheMap holds the items and
 * the service forwards to it.
 */
public interface PendingTask
{
	boolean hasItem(String uri);

	/**
	 * Returns CacheItem.empty() for a uri not in the cache.
	 */
	CacheItem getItem(String uri);

	CacheState getItemStatus(String uri);

	String getItemPath(String uri);

	String getItemLabel(String uri);

	/**
	 * True if the item is in the cache and marked downloaded.
	 */
	boolean isCached(String uri);

	/**
	 * Path of the folder that holds the downloaded files.
	 */
	String getCacheFile();

	// The setters add the item when the cache does not hold it yet.

	void setItemDownloaded(String uri, boolean isDownloaded);

	void setItemStatus(String uri, CacheState status);

	void setItemStatusAt(String uri, int stringResId, CacheState status);

	void setItemPath(String uri, String path);

	void setItemIndex(String uri, int index);

	void setListener(CacheListener listener);

	/**
	 * Makes a new file path in the cache folder for a download of the uri.
	 */
	String createItemPath(String uri);
}
