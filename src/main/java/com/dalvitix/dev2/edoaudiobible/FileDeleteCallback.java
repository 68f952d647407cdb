package com.dalvitix.dev2.edoaudiobible;

/**
 * Finishes AudioCacheService.deleteItem once FileDeleteTask has run: when the file is gone the
 * item is left READY and not downloaded, and DELETED is broadcast. A file that could not be
 * deleted leaves the item as it was.
 */
final class FileDeleteCallback
{
	private final AudioCacheService service;
	private final String uri;
	private final String path;

	FileDeleteCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri     = uri;
		this.path    = path;
	}

	void onFileDeleted(boolean deleted) {
		if (deleted) {
			service.setItemDownloaded(uri, false);
			service.setItemStatus(uri, CacheState.READY);
			service.broadcastDeleted(uri, path);
		}
	}
}
