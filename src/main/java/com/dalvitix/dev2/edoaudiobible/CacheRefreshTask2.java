package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that syncs cache item states with the playlist and player. It returns whether
 * the list needs redrawing. audioActivity must be set before execute.
 */
final class CacheRefreshTask2 extends AsyncTask {
	Audio26794 audioActivity;
	
	@Override
	protected Object doInBackground(Object[] params) {
		boolean actionRequired = false;
		
		// refreshes the UI with the most up-to-date status of each item in the current playlist
		if (audioActivity.playlist != null && audioActivity.cacheService != null) {
			
			boolean keepDownload = Settings.isCacheEnabled();
			boolean autoDownload = Settings.isAutoDownloadEnabled();
			// With the player bound, playing, streaming and paused markers are refreshed. Without
			// it, only stale downloads are cleaned up.
			if (audioActivity.audioService != null) {
				// See if the service is on this playlist
				boolean trackInPlaylist = audioActivity.playlist.matches(audioActivity.audioService.getPlaylist());
				// Track we're currently on
				AudioItem currentTrack = trackInPlaylist ? audioActivity.audioService.getCurrentItem() : AudioItem.empty();
				
				int playlistCount = audioActivity.playlist.size();
				// isCancelled is checked on every pass, so a cancelled refresh stops part way
				// through the playlist.
				for (int i=0; i<playlistCount && !this.isCancelled(); i++) {
					AudioItem track = audioActivity.playlist.getItem(i);
					if (track != null) {
						// URL of the track
						String trackUrl = track.getUri();
						// Check if this is the track that's queued up
						boolean isCurrentTrack = track.isSameAs(currentTrack);
						
						// Check if this item already has download state from this service
						if (audioActivity.cacheService.hasItem(trackUrl)) {
							// Get the cache item
							CacheItem cacheItem = audioActivity.cacheService.getItem(trackUrl);
							// Check if an already-downloaded item should be automatically removed
							if (cacheItem.isDownloaded()) {
								// A download is kept only when keep-downloads is on and
								// cacheFileExists returns true for its URL.
								if (!keepDownload || !audioActivity.cacheFileExists(trackUrl)) {
									// Mark the item as not downloaded
									audioActivity.cacheService.setItemDownloaded(trackUrl, false);
									// Set the action required flag if this item needs updating
									actionRequired = true;
								}
							}
							// Get the state of this cache item
							CacheState state = cacheItem.getState();
							// Check if automatic download enabled, and if this item is queued for download
							if (autoDownload && state == CacheState.QUEUED) {
								// Queued items that are downloadable and not live are requested
								// again with both flags false. The rest stay queued.
								if (track.isDownloadable() && !track.getType().isLive()) {
									audioActivity.cacheService.requestDownload(track.getUri(), false, false);
								}
							}
							// Check if this item is in a state that needs updating
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// Check if this is not the current track
								if (!trackInPlaylist || !isCurrentTrack) {
									// Mark it as stopped
									audioActivity.cacheService.setItemStatus(trackUrl, CacheState.STOPPED);
									// Set the action required flag if this item needs updating
									actionRequired = true;
								}
							}
						}
						
						// Update the status of the track we're currently on
						if (trackInPlaylist && isCurrentTrack) {
							// Check if we're playing
							if (audioActivity.audioService.isPlaying()) {
								// Find out if we're really streaming or not
								if (audioActivity.audioService.isStreaming()) {
									audioActivity.cacheService.setItemStatus(trackUrl, CacheState.STREAMING);
									// Set the action required flag if this item needs updating
									actionRequired = true;
								}
								else {
									audioActivity.cacheService.setItemStatus(trackUrl, CacheState.PLAYING);
									// Set the action required flag if this item needs updating
									actionRequired = true;
								}
							}
							// Check if we're paused
							else if (audioActivity.audioService.isPaused()) {
								audioActivity.cacheService.setItemStatus(trackUrl, CacheState.PAUSED);
								// Set the action required flag if this item needs updating
								actionRequired = true;
							}
						}
					}
				}
			}
			else {
				// Check every item in the playlist to see if it should be removed
				int playlistCount = audioActivity.playlist.size();
				// Same download cleanup as above, run when no player is bound.
				for (int i=0; i<playlistCount && !this.isCancelled(); i++) {
					AudioItem track = audioActivity.playlist.getItem(i);
					if (track != null) {
						// URL of the track
						String trackUrl = track.getUri();
						// Check if this item already has download state from this service
						if (audioActivity.cacheService.hasItem(trackUrl)) {
							// Get the cache item
							CacheItem cacheItem = audioActivity.cacheService.getItem(trackUrl);
							// Check if an already-downloaded item should be automatically removed
							if (cacheItem.isDownloaded()) {
								if (!keepDownload || !audioActivity.cacheFileExists(trackUrl)) {
									// Mark the item as not downloaded
									audioActivity.cacheService.setItemDownloaded(trackUrl, false);
									// Set the action required flag if this item needs updating
									actionRequired = true;
								}
							}
						}
					}
				}
			}
			
		}
		
		// Boxed because this raw AsyncTask passes its result as Object.
		return new Boolean(actionRequired);
	}
	
	@Override
	protected void onCancelled() {
		// Don't do anything
	}
	
	@Override
	protected void onPostExecute(Object res) {
		Boolean result = (Boolean) res;
		// Only refresh the UI if we haven't been canceled and if required
		if (!this.isCancelled() && result) {
			BaseAdapter playlistAdapter = (BaseAdapter) audioActivity.getListAdapter();
			if (playlistAdapter != null) {
				playlistAdapter.notifyDataSetChanged();
			}
		}
	}
}
