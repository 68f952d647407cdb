package com.dalvitix.dev2.edoaudiobible;

/**
 * Attached to each map the loader brings in: passes each state change on as the service's
 * STATUS_CHANGE broadcast.
 */
final class CacheLoadCallback implements CacheListener
{
	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	CacheLoadCallback(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	public void onStatusChanged(String uri, CacheState status) {
		receiver.service.broadcastStatusChanged(uri, status);
	}
}
