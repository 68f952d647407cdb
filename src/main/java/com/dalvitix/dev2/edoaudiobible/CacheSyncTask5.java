/*
 * Reconciles the activity's playlist with the cache service's per-item records on a background
 * thread and reports whether any record changed. When a playback service is present, each item
 * also gets download requests and play-state updates, depending on whether it is the current item
 * of the playlist the service is playing. Without one, only downloaded flags are reset. The
 * activity field must be set before execute, because doInBackground reads it without a null check.
 * onPostExecute then refreshes the list adapter when the result is true and the task was not
 * cancelled.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask<Object, Object, Object> {
	
	Audio26801 activity;
	
	@Override
	protected Object doInBackground(final Object... params) {
		// Set whenever a cache record is changed; it is returned boxed and read by onPostExecute.
		boolean listInvalid = false;
		
		if (this.activity.playlist != null && this.activity.cacheService != null) {
			final boolean autoCache = Settings.isCacheEnabled();
			final boolean autoDownload = Settings.isAutoDownloadEnabled();
			boolean isItemActive = false;
			boolean isSelectedPlaylist = false;
			Playlist currentPlaylist = null;
			AudioItem currentItem = null;
			AudioItem item = null;
			CacheItem cacheItem = null;
			CacheState cacheState = null;
			
			if (this.activity.audioService != null) {
				currentPlaylist = this.activity.audioService.getPlaylist();
				isSelectedPlaylist = this.activity.playlist.matches(currentPlaylist);
				
				if (isSelectedPlaylist == true) {
					currentItem = this.activity.audioService.getCurrentItem();
				} else {
					// For another playlist, currentItem is AudioItem.empty(). Every branch that
					// stops or marks an active item also tests isSelectedPlaylist, so this value
					// only affects the stop check, which fires anyway.
					currentItem = AudioItem.empty();
				}
				
				final int count = this.activity.playlist.size();
				
				// isCancelled is checked on each pass, so a cancel stops the loop between items;
				// count is read once, before the loop starts.
				for (int i = 0; i < count && this.isCancelled() == false; i += 1) {
					item = this.activity.playlist.getItem(i);
					
					if (item == null) {
						continue;
					}
					
					isItemActive = item.isSameAs(currentItem);
					
					if (this.activity.cacheService.hasItem(item.getUri()) == true) {
						cacheItem = this.activity.cacheService.getItem(item.getUri());
						
						// A cached entry is reset unless auto-cache is on and the item is in use
						if (cacheItem.isDownloaded() == true
								&& (autoCache == false || this.activity.isCached(item.getUri()) == false)) {
							this.activity.cacheService.setItemDownloaded(item.getUri(), false);
							listInvalid = true;
						}
						
						cacheState = cacheItem.getState();
						
						// With auto-download on, a QUEUED item gets a download request unless it
						// is not downloadable or its type is live. Otherwise a PLAYING or
						// STREAMING record is set to STOPPED unless it belongs to the active item
						// of the selected playlist.
						if (autoDownload == true && cacheState == CacheState.QUEUED) {
							if (item.isDownloadable() == true && item.getType().isLive() == false) {
								this.activity.cacheService.requestDownload(item.getUri(), false, false);
							}
						} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
								&& (isSelectedPlaylist == false || isItemActive == false)) {
							this.activity.cacheService.setItemStatus(item.getUri(), CacheState.STOPPED);
							listInvalid = true;
						}
					}
					
					// Runs after the stop check, so the active item ends as STREAMING, PLAYING or
					// PAUSED to match the service. If the service is neither playing nor paused,
					// its record keeps whatever was set above.
					if (isSelectedPlaylist == true && isItemActive == true) {
						if (this.activity.audioService.isPlaying() == true) {
							if (this.activity.audioService.isStreaming() == true) {
								this.activity.cacheService.setItemStatus(item.getUri(), CacheState.STREAMING);
								listInvalid = true;
							} else {
								this.activity.cacheService.setItemStatus(item.getUri(), CacheState.PLAYING);
								listInvalid = true;
							}
						} else if (this.activity.audioService.isPaused() == true) {
							this.activity.cacheService.setItemStatus(item.getUri(), CacheState.PAUSED);
							listInvalid = true;
						}
					}
				}
			} else {
				// Without a playback service no item counts as active, so play states are left
				// alone and only downloaded flags are reset.
				final int count = this.activity.playlist.size();
				
				for (int i = 0; i < count && this.isCancelled() == false; i += 1) {
					item = this.activity.playlist.getItem(i);
					
					if (item == null) {
						continue;
					}
					
					if (this.activity.cacheService.hasItem(item.getUri()) == true) {
						cacheItem = this.activity.cacheService.getItem(item.getUri());
						
						if (cacheItem.isDownloaded() == true
								&& (autoCache == false || this.activity.isCached(item.getUri()) == false)) {
							this.activity.cacheService.setItemDownloaded(item.getUri(), false);
							listInvalid = true;
						}
					}
				}
			}
			
		}
		
		return listInvalid;
	}
	
	@Override
	protected void onCancelled() {}
	
	@Override
	protected void onPostExecute(final Object result) {
		// doInBackground returns a boxed boolean on every path, so this unboxing never sees null.
		final boolean updateList = (Boolean) result;
		
		if (this.isCancelled() == false && updateList == true) {
			final BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
			
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
