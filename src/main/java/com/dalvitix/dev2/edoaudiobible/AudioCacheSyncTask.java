package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cached flags and track states in line with the bound player. The
 * Boolean result tells onPostExecute whether to refresh the list.
 */
final class AudioCacheSyncTask extends AsyncTask {

	Audio26781 activity;

	// Brings the cached track states in line with the player; returns whether anything changed.
	protected final Object doInBackground(Object params[]) {
		// Without a playlist or a cache service there is nothing to check, so no change is
		// reported.
		if (this.activity.playlist == null || this.activity.cacheService == null) {
			if (this.activity.playlist != null) {
				AudioCacheService service = this.activity.cacheService;
			}
			return Boolean.valueOf(false);
		}
		boolean cacheEnabled = CachePreferences.isCacheEnabled();
		boolean autoDownload = CachePreferences.isAutoDownloadEnabled();
		boolean isActive, isCurrentPlayingTrack;
		String key;
		int count;
		boolean dataChanged;
		int i;
		if (this.activity.audioService != null) {
			// An item can be the current track only when the service holds this same playlist.
			// Otherwise the empty item matches nothing.
			isActive = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
			AudioItem currentPlayingTrack = isActive ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
			dataChanged = false;
			count = this.activity.playlist.size();
			// Cancellation is checked before each item. A cancelled pass stops early and keeps the
			// changes it already made.
			for (i = 0; i < count && !isCancelled(); i++) {
				AudioItem audioItem = this.activity.playlist.get(i);
				if (audioItem != null) {
					key = audioItem.getKey();
					isCurrentPlayingTrack = audioItem.isSameAs(currentPlayingTrack);
					if (this.activity.cacheService.contains(key)) {
						CacheItem cacheItem = this.activity.cacheService.get(key);
						// A cached flag stays set only while caching is enabled and
						// Audio26781.access$3300 accepts the key.
						if (cacheItem.isCached() && !(cacheEnabled && Audio26781.access$3300(this.activity, key))) {
							this.activity.cacheService.setCached(key, false);
							dataChanged = true;
						}
						TrackState playerState = cacheItem.getState();
						// With auto-download on, a queued remote item whose download has not
						// finished is started. Local items are skipped.
						if (autoDownload && playerState == TrackState.QUEUED) {
							if (audioItem.isRemote()) {
								if (!audioItem.getDownload().isFinished())
									this.activity.cacheService.download(audioItem.getKey(), false, false);
							}
						} else if (playerState == TrackState.PLAYING || playerState == TrackState.STREAMING) {
							// A PLAYING or STREAMING state left on a track that is no longer
							// current is reset to STOPPED.
							if (!isActive || !isCurrentPlayingTrack) {
								this.activity.cacheService.setState(key, TrackState.STOPPED);
								dataChanged = true;
							}
						}
					}
					// The current track's state is rewritten from the service on every pass. This
					// sets dataChanged even when the state was already the same.
					if (isActive && isCurrentPlayingTrack) {
						if (this.activity.audioService.isPlaying()) {
							if (this.activity.audioService.isStreaming()) {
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
				}
			}

		} else {

			// With no player bound, only the cached flags are checked and track states are left as
			// they are.
			dataChanged = false;
			count = this.activity.playlist.size();
			for (i = 0; i < count && !isCancelled(); i++) {
				AudioItem audioItem = this.activity.playlist.get(i);
				if (audioItem != null) {
					key = audioItem.getKey();
					if (this.activity.cacheService.contains(key) && this.activity.cacheService.get(key).isCached() && !(cacheEnabled && Audio26781.access$3300(this.activity, key))) {
						this.activity.cacheService.setCached(key, false);
						dataChanged = true;
					}
				}
			}
		}
		return new Boolean(dataChanged);
	}

	@SuppressWarnings("rawtypes")
	protected final void onCancelled() {
	}

	@SuppressWarnings("rawtypes")
	protected final void onPostExecute(Object result) {
		Boolean boolObj = (Boolean) result;
		// The list is refreshed only after a pass that finished uncancelled and changed something.
		if (!isCancelled() && boolObj) {
			BaseAdapter ba = (BaseAdapter) this.activity.getListAdapter();
			if (ba != null)
				ba.notifyDataSetChanged();
		}
	}
}
