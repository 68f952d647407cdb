package com.dalvitix.dev2.edoaudiobible;

/**
 * Attached by AudioCacheService.onCreate to its first map: passes each state change on as the
 * service's STATUS_CHANGE broadcast.
 */
final class CacheSaveCallback implements CacheListener
{
	private final AudioCacheService service;

	CacheSaveCallback(AudioCacheService service) {
		this.service = service;
	}

	public void onStatusChanged(String uri, CacheState status) {
		service.broadcastStatusChanged(uri, status);
	}
}
