/*
 * Background pass that brings cached item state in line with the Audio26777 playlist and
 * AudioService. It clears download marks on unprotected items, requests downloads for queued
 * items, stops stale playing entries and records the service's track as streaming, playing or
 * paused. It returns whether anything changed, and onPostExecute then redraws the list adapter.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackStateRefreshTask extends AsyncTask
{
	/**
	 * Must be set before execute; doInBackground reads it without a null check.
	 */
	Audio26777 audio;
		
	protected void onCancelled() { }

	protected void onPostExecute(Object result)
	{
		Boolean dirty = (Boolean)result;
		if (isCancelled() == false)
		{
			if (dirty.booleanValue() == true)
			{
				final BaseAdapter adapter = ((BaseAdapter)audio.getListAdapter());
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	}

	protected Object doInBackground(Object... params)
	{
		boolean dirty = false;
		
		// Without a playlist or a cache service there is nothing to sync, so the result is false.
		if (audio.playlist == null || audio.cacheService == null) return Boolean.valueOf(dirty);
		
		final boolean cacheEnabled = Settings.isCacheEnabled();
		final boolean autoDownload = Settings.isAutoDownloadEnabled();
		
		if (audio.audioService != null)
		{
			final boolean matchService = audio.playlist.matches(audio.audioService.getPlaylist());
			// When the playlists differ, items are compared against AudioItem.empty() in place of
			// the service's current item.
			final AudioItem serviceItem = matchService ? audio.audioService.getCurrentItem() : AudioItem.empty();
			
			final int numTracks = audio.playlist.size();
		
			for (int i=0; i < numTracks; i++)
			{
				// Cancellation stops the loop early; changes made so far stay, and onPostExecute
				// skips the redraw.
				if (isCancelled() == true) break;
				
				final AudioItem item = audio.playlist.getItem(i);
				if (item == null) continue;
				
				final String itemId = item.getUri();
				final boolean sameAsServiceTrack = item.isSameAs(serviceItem);
				
				if (audio.cacheService.hasItem(itemId) == true)
				{
					final CacheItem cacheItem = audio.cacheService.getItem(itemId);
					// With caching off, every kept item is marked not downloaded. With it on,
					// protected items are spared.
					if (cacheItem.isDownloaded() == true)
					{
						boolean protectedItem = cacheEnabled && audio.isItemProtected(itemId);
                        if (protectedItem == false)
                        {
                        	audio.cacheService.setItemDownloaded(itemId, false);
    						dirty = true;
                        }
					}
					final CacheState cacheState = cacheItem.getState();
					if (autoDownload && cacheState == CacheState.QUEUED)
					{
						// Only downloadable items that are not live streams are queued for
						// download.
						if (item.isDownloadable() == true && item.getType().isLive() == false) audio.cacheService.requestDownload(item.getUri(), false, false);
					}
					else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
					{
						// Example: the service plays item B of this playlist; item A, still
						// recorded as PLAYING, is set to STOPPED here, while B is left for the
						// step below.
						if (matchService == false || sameAsServiceTrack == false)
						{
							audio.cacheService.setItemStatus(itemId, CacheState.STOPPED);
							dirty = true;
						}
					}
				}
				
				// This runs after the stale-state step, so the service's track ends with its live
				// state; if the service is neither playing nor paused, its recorded state is left
				// untouched.
				if (matchService == true && sameAsServiceTrack == true)
				{	
					if (audio.audioService.isPlaying())
					{
						if (audio.audioService.isStreaming())
						{
							audio.cacheService.setItemStatus(itemId, CacheState.STREAMING);
							dirty = true;
						}
						else
						{
							audio.cacheService.setItemStatus(itemId, CacheState.PLAYING);
							dirty = true;
						}
					}
					else if (audio.audioService.isPaused())
					{
						audio.cacheService.setItemStatus(itemId, CacheState.PAUSED);
						dirty = true;
					}
				}
			}
		}
		else
		{
			// With no audio service, only download marks are cleared; play states are left alone.
			final int numTracks = audio.playlist.size();
			for (int i=0; i < numTracks; i++)
			{
				if (isCancelled() == true) break;
				
				final AudioItem item = audio.playlist.getItem(i);
				if (item == null) continue;
				
				final String itemId = item.getUri();
				
				if (audio.cacheService.hasItem(itemId) == true)
				{
					final CacheItem cacheItem = audio.cacheService.getItem(itemId);
					if (cacheItem.isDownloaded() == true)
					{
						boolean protectedItem = cacheEnabled && audio.isItemProtected(itemId);
                        if (protectedItem == false)
                        {
                        	audio.cacheService.setItemDownloaded(itemId, false);
    						dirty = true;
                        }
					}
				}
			}
		}
		return Boolean.valueOf(dirty);
	}
}
