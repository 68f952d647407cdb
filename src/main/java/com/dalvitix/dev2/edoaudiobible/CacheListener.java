package com.dalvitix.dev2.edoaudiobible;

/**
 * Told by the cache map whenever an item's state is set.
 */
public interface CacheListener
{
	void onStatusChanged(String uri, CacheState status);
}
