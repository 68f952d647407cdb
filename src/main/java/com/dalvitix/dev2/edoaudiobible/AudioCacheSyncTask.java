/*
 * Runs the same background reconciliation for Audio26781 that AudioCacheRefreshTask runs for
 * Audio26782, using for loops. Downloaded flags are cleared whenever caching is off or
 * Audio26781.isCached rejects the key. When a playback service is bound, queued items may be sent
 * for download, stale PLAYING or STREAMING records are stopped, and the current track takes the
 * player's state. The Boolean result decides in onPostExecute whether the list adapter is told to
 * redraw.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioCacheSyncTask extends AsyncTask {

	/**
	 * Must be assigned before execution; a null value fails on the first read in doInBackground.
	 */
	Audio26781 activity;

	// Brings the cached track states in line with the player; returns whether anything changed.
	protected final Object doInBackground(Object params[]) {
		// With no playlist or cache service the task ends at once with false, so nothing is
		// redrawn.
		if (this.activity.playlist == null || this.activity.audioCacheService == null) {
			return Boolean.valueOf(false);
		}
		boolean cacheEnabled = Settings.isCacheEnabled();
		boolean autoDownload = Settings.isAutoDownloadEnabled();
		boolean isActive, isCurrentPlayingTrack;
		String key;
		int count;
		boolean dataChanged;
		int i;
		if (this.activity.audioService != null) {
			isActive = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
			// When this activity's playlist is not the one the service plays, AudioItem.empty()
			// stands as the current track for every isSameAs comparison.
			AudioItem currentPlayingTrack = isActive ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
			dataChanged = false;
			count = this.activity.playlist.size();
			// isCancelled is checked before each item, so a cancelled run stops partway but keeps
			// the edits already made.
			for (i = 0; i < count && !isCancelled(); i++) {
				AudioItem audioItem = this.activity.playlist.getItem(i);
				if (audioItem != null) {
					key = audioItem.getUri();
					isCurrentPlayingTrack = audioItem.isSameAs(currentPlayingTrack);
					if (this.activity.audioCacheService.hasItem(key)) {
						CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
						// A cached flag stays set only while caching is enabled and
						// Audio26781.isCached accepts the key.
						if (cacheItem.isDownloaded() && !(cacheEnabled && Audio26781.isCached(this.activity, key))) {
							this.activity.audioCacheService.setItemDownloaded(key, false);
							dataChanged = true;
						}
						CacheState playerState = cacheItem.getState();
						// With auto-download on, a queued downloadable item that is not live is
						// requested. Other items are skipped.
						if (autoDownload && playerState == CacheState.QUEUED) {
							if (audioItem.isDownloadable()) {
								if (!audioItem.getType().isLive())
									this.activity.audioCacheService.requestDownload(audioItem.getUri(), false, false);
							}
						} else if (playerState == CacheState.PLAYING || playerState == CacheState.STREAMING) {
							// A record left PLAYING or STREAMING by an earlier track is reset to
							// STOPPED unless it is the service's current track in this playlist.
							if (!isActive || !isCurrentPlayingTrack) {
								this.activity.audioCacheService.setItemStatus(key, CacheState.STOPPED);
								dataChanged = true;
							}
						}
					}
					// The current track's status is written from the player even when it has no
					// cache record. Each write sets dataChanged, so a playing or paused track
					// redraws the list on every run.
					if (isActive && isCurrentPlayingTrack) {
						if (this.activity.audioService.isPlaying()) {
							if (this.activity.audioService.isStreaming()) {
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
				}
			}

		} else {

			// Without a playback service only stale downloaded flags are cleared; statuses are
			// left untouched.
			dataChanged = false;
			count = this.activity.playlist.size();
			for (i = 0; i < count && !isCancelled(); i++) {
				AudioItem audioItem = this.activity.playlist.getItem(i);
				if (audioItem != null) {
					key = audioItem.getUri();
					if (this.activity.audioCacheService.hasItem(key) && this.activity.audioCacheService.getItem(key).isDownloaded() && !(cacheEnabled && Audio26781.isCached(this.activity, key))) {
						this.activity.audioCacheService.setItemDownloaded(key, false);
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
		// AsyncTask calls this on the UI thread. A result of false, or a cancelled task, skips
		// notifyDataSetChanged.
		if (!isCancelled() && boolObj) {
			BaseAdapter ba = (BaseAdapter) this.activity.getListAdapter();
			if (ba != null)
				ba.notifyDataSetChanged();
		}
	}
}
