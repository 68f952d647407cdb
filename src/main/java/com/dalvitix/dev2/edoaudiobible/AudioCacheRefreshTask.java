/*
 * Reconciles the cache service's per-track records with the playback service on a background
 * thread and refreshes the activity's list when anything was rewritten. doInBackground walks the
 * activity's playlist, reading its playlist, audioService and audioCacheService fields. A cached
 * flag is cleared when caching is off or the file check fails. When playback is bound, each
 * track's status is also set from the player. The Boolean result reaches onPostExecute on the UI
 * thread, which calls notifyDataSetChanged on the list adapter.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioCacheRefreshTask extends AsyncTask {

	/**
	 * Has no constructor, so it must be assigned before the task runs; doInBackground reads it on
	 * the first line.
	 */
	Audio26782 activity;

	// Brings the cached track states in line with the player; returns whether anything changed.
	protected final Object doInBackground(Object params[]) {
		boolean result;
		// Without a playlist or a cache service there is nothing to compare, so the task reports
		// no change and the list is not refreshed.
		if (this.activity.playlist == null || this.activity.audioCacheService == null) {
			result = false;
		} else {
			result = false;
			boolean cacheEnabled = Settings.isCacheEnabled();
			boolean autoDownload = Settings.isAutoDownloadEnabled();
			boolean isActive;
			boolean changed;
			AudioItem currentItem;
			int count;
			// isActive is true only when the service's playlist matches this activity's. Otherwise
			// the current item is AudioItem.empty(), which the per-track isSameAs test compares
			// against.
			if (this.activity.audioService != null) {
				isActive = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
				if (isActive)
					currentItem = this.activity.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				count = this.activity.playlist.size();
				changed = false;
			} else {
				// Without a playback service only downloaded flags are checked, and the loop
				// returns from inside itself, so the status pass below is never reached on this
				// path.
				changed = false;
				count = this.activity.playlist.size();
				int i = 0;
				do {
					// Cancelling stops the scan at the next item, but flags already cleared stay
					// cleared and are reported.
					if (i >= count || isCancelled()) {
						result = changed;
						return new Boolean(result);
					}
					AudioItem audioItem = this.activity.playlist.getItem(i);
					if (audioItem != null) {
						String key = audioItem.getUri();
						if (this.activity.audioCacheService.hasItem(key)) {
							CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
							// A cached flag stays set only while caching is on and
							// Audio26782.isCached accepts the key.
							if (cacheItem.isDownloaded() && (!cacheEnabled || !Audio26782.isCached(this.activity, key))) {
								this.activity.audioCacheService.setItemDownloaded(key, false);
								changed = true;
							}
						}
					}
					i++;
				} while (true);
			}
			boolean dataChanged = changed;
			int j = 0;
			do {
				if (j >= count || isCancelled()) {
					result = dataChanged;
					break;
				}
				AudioItem item = this.activity.playlist.getItem(j);
				if (item != null) {
					String key = item.getUri();
					boolean isCurrent = item.isSameAs(currentItem);
					if (this.activity.audioCacheService.hasItem(key)) {
						CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
						if (cacheItem.isDownloaded() && (!cacheEnabled || !Audio26782.isCached(this.activity, key))) {
							this.activity.audioCacheService.setItemDownloaded(key, false);
							dataChanged = true;
						}
						// playerState is read from this cacheItem after any downloaded flag has
						// been cleared, and before any status is written in this iteration.
						CacheState playerState = cacheItem.getState();
						if (autoDownload && playerState == CacheState.QUEUED) {
							if (item.isDownloadable() && !item.getType().isLive())
								this.activity.audioCacheService.requestDownload(item.getUri(), false, false);
						} else if (playerState == CacheState.PLAYING || playerState == CacheState.STREAMING) {
							// A PLAYING or STREAMING record that is not the service's current
							// track in this playlist is reset to STOPPED. The else means this
							// check is skipped when auto-download is on and the record is QUEUED.
							if (!isActive || !isCurrent) {
								this.activity.audioCacheService.setItemStatus(key, CacheState.STOPPED);
								dataChanged = true;
							}
						}
					}
					// The current track takes its status from the live player even without a cache
					// record. dataChanged is set on every such write, even when the status is
					// unchanged, so each run while playing or paused refreshes the list.
					if (isActive && isCurrent)
						if (this.activity.audioService.isPlaying()) {
							boolean streaming = this.activity.audioService.isStreaming();
							if (streaming) {
								this.activity.audioCacheService.setItemStatus(key, CacheState.STREAMING);
								dataChanged = true;
							} else {
								this.activity.audioCacheService.setItemStatus(key, CacheState.PLAYING);
								dataChanged = true;
							}
						} else if (this.activity.audioService.isPaused()) {
							this.activity.audioCacheService.setItemStatus(key, CacheState.PAUSED);
							dataChanged = true;
						}
				}
				j++;
			} while (true);
		}
		return new Boolean(result);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// AsyncTask runs this on the UI thread. A false result or a cancelled task leaves the
		// adapter alone, and onCancelled does nothing.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
