/*
 * Brings the cache service's per-item records in line with the activity's playlist on a background
 * thread. It then redraws the list on the UI thread if any record was written. Downloaded items
 * that are not pinned lose their downloaded mark. With the audio service bound, queued items may
 * also be re-requested and playing states corrected. The activity field must be set before
 * execute, since it is dereferenced without a check.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask
{
    Audio26796 activity;
    
	@Override
	protected final Object doInBackground(Object[] params) 
	{
		boolean changed = false;
		
		if (activity.playlist != null && activity.audioCacheService != null)
		{
			boolean moveUp = false;
			
			// Check the options once
			boolean cacheEnabled = Settings.isCacheEnabled();
			boolean autoSave = Settings.isAutoDownloadEnabled();
			
			// With no audio service bound, no item can be current, so only the downloaded marks
			// are reconciled.
			if (activity.audioService == null)
			{
				int count = activity.playlist.size();
				
				for (int i = 0; i < count && !isCancelled(); ++i)
				{
					AudioItem item = activity.playlist.getItem(i);
					
					if (item != null)
					{
						// Keep the pinned items.
						
						String key = item.getUri();
						
						if (activity.audioCacheService.hasItem(key))
						{
							CacheItem cacheItem = activity.audioCacheService.getItem(key);
							
							if (cacheItem.isDownloaded())
							{
								// With caching off, isTrackCached is skipped and every downloaded
								// item is unmarked.
								boolean isPinned = cacheEnabled && activity.isTrackCached(key);

								if (!isPinned)
								{	
									activity.audioCacheService.setItemDownloaded(key, false);
									changed = true;
								}
							}
						}
					}
				}
			}
			else
			{
				// When the service holds a different playlist, moveUp is false and the empty item
				// stands in for curItem. Every current-track branch below also requires moveUp.
				moveUp = activity.playlist.matches(activity.audioService.getPlaylist());
				
				AudioItem curItem = moveUp? activity.audioService.getCurrentItem() : AudioItem.empty();
				
				int count = activity.playlist.size();
				
				for (int i = 0; i < count && !isCancelled(); ++i)
				{
					AudioItem item = activity.playlist.getItem(i);
					
					if (item != null)
					{
						String key = item.getUri();
						
						boolean isCurrentItem = item.isSameAs(curItem);
						
						if (activity.audioCacheService.hasItem(key))
						{
							CacheItem cacheItem = activity.audioCacheService.getItem(key);
							
							if (cacheItem.isDownloaded())
							{
								boolean isPinned = cacheEnabled && activity.isTrackCached(key);

								if (!isPinned)
								{	
									activity.audioCacheService.setItemDownloaded(key, false);
									changed = true;
								}
							}
							
							CacheState status = cacheItem.getState();
							
							if (autoSave && status == CacheState.QUEUED)
							{
								if (item.isDownloadable() && !item.getType().isLive())
								{
									activity.audioCacheService.requestDownload(item.getUri(), false, false);	
								}
							}
							else
							if (status == CacheState.PLAYING || status == CacheState.STREAMING)
							{
								// A playing or streaming mark survives only on the service's
								// current item of this same playlist; with another playlist
								// loaded, every such item becomes STOPPED.
								if (!moveUp || !isCurrentItem)
								{	
									// Make sure we mark it as stopped, if it isn't current.
									
									activity.audioCacheService.setItemStatus(key, CacheState.STOPPED);
									changed = true;
								}
							}
						} 
						
						// This sits outside the hasItem check, so the current item's status is
						// written even without an existing cache record.
						if (moveUp && isCurrentItem)
						{
							if (activity.audioService.isPlaying())
							{
								boolean isStreaming = activity.audioService.isStreaming();
								
								if (isStreaming)
								{	
									activity.audioCacheService.setItemStatus(key, CacheState.STREAMING);
									changed = true;
								}
								else
								{	
									activity.audioCacheService.setItemStatus(key, CacheState.PLAYING);
									changed = true;
								}
							}
							else
							if (activity.audioService.isPaused())
							{	
								activity.audioCacheService.setItemStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
		} 
		
		// changed means a write happened, not that a value actually differed.
		return new Boolean(changed);
	}
	
	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;
		
		// The adapter is redrawn only for an uncancelled run that wrote at least one record.
		if (!isCancelled() && changed)
		{
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
