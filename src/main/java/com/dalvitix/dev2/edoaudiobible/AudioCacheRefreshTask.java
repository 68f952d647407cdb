package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that clears stale cached flags, stops orphaned playing states and copies the
 * service state onto the current track.
 */
final class AudioCacheRefreshTask extends AsyncTask {

	Audio26782 activity;

	// Brings the cached track states in line with the player; returns whether anything changed.
	protected final Object doInBackground(Object params[]) {
		boolean result;
		// A missing playlist or cache service reports no change.
		if (this.activity.playlist == null || this.activity.cacheService == null) {
			if (this.activity.playlist != null) {
				AudioCacheService service = this.activity.cacheService;
			}
			result = false;
		} else {
			result = false;
			boolean cacheEnabled = CachePreferences.isCacheEnabled();
			boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
			boolean isActive;
			boolean changed;
			AudioItem currentItem;
			int count;
			if (this.activity.audioService != null) {
				// An item can be current only when the service holds this very playlist. Otherwise
				// the empty item matches nothing.
				isActive = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
				if (isActive)
					currentItem = this.activity.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				count = this.activity.playlist.size();
				changed = false;
			} else {
				// With no player bound, only cached flags are checked and the result returns
				// straight from this loop.
				changed = false;
				count = this.activity.playlist.size();
				int i = 0;
				do {
					// Cancellation is checked before each item. The pass stops early and keeps the
					// changes already made.
					if (i >= count || isCancelled()) {
						result = changed;
						return new Boolean(result);
					}
					AudioItem audioItem = this.activity.playlist.get(i);
					if (audioItem != null) {
						String key = audioItem.getKey();
						if (this.activity.cacheService.contains(key)) {
							CacheItem cacheItem = this.activity.cacheService.get(key);
							// A cached flag stays set only while caching is on and
							// Audio26782.access$3300 accepts the key.
							if (cacheItem.isCached() && (!cacheEnabled || !Audio26782.access$3300(this.activity, key))) {
								this.activity.cacheService.setCached(key, false);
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
				AudioItem item = this.activity.playlist.get(j);
				if (item != null) {
					String key = item.getKey();
					boolean isCurrent = item.isSameAs(currentItem);
					if (this.activity.cacheService.contains(key)) {
						CacheItem cacheItem = this.activity.cacheService.get(key);
						if (cacheItem.isCached() && (!cacheEnabled || !Audio26782.access$3300(this.activity, key))) {
							this.activity.cacheService.setCached(key, false);
							dataChanged = true;
						}
						TrackState playerState = cacheItem.getState();
						// With auto-download on, queued remote items whose download has not
						// finished are started.
						if (autoDownload && playerState == TrackState.QUEUED) {
							if (item.isRemote() && !item.getDownload().isFinished())
								this.activity.cacheService.download(item.getKey(), false, false);
						} else if (playerState == TrackState.PLAYING || playerState == TrackState.STREAMING) {
							// A PLAYING or STREAMING state on a track that is no longer current
							// becomes STOPPED.
							if (!isActive || !isCurrent) {
								this.activity.cacheService.setState(key, TrackState.STOPPED);
								dataChanged = true;
							}
						}
					}
					// The current track copies the service state and sets dataChanged on every
					// pass while playing or paused.
					if (isActive && isCurrent)
						if (this.activity.audioService.isPlaying()) {
							boolean streaming = this.activity.audioService.isStreaming();
							if (streaming) {
								this.activity.cacheService.setState(key, TrackState.STREAMING);
								dataChanged = true;
							} else {
								this.activity.cacheService.setState(key, TrackState.PLAYING);
								dataChanged = true;
							}
						} else if (this.activity.audioService.isPaused()) {
							this.activity.cacheService.setState(key, TrackState.PAUSED);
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
		// The adapter is notified only after an uncancelled pass that changed something.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
