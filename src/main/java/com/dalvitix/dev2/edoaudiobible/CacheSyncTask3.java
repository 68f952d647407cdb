/*
 * Runs off the UI thread to bring each playlist item's cache record in line with the caching
 * setting, the files present and the audio service's current state. Then, on the UI thread, it
 * refreshes the list adapter if anything changed. Both loops stop early once the task is
 * cancelled, and a cancelled task never touches the adapter.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask
{
	/**
	 * Must be set before execute; both doInBackground and onPostExecute dereference it without a
	 * check.
	 */
	Audio26793 audio;
	
	// Brings the cache states of the playlist items in line with the files and the player
	@Override
	protected final Object doInBackground(Object[] params)
	{
		// Set to true on any cache write, so the adapter is refreshed only when something changed.
		boolean changes = false;
		if ((audio.listPlaylist != null) && (audio.audioCacheService != null))
		{
			boolean cachingEnabled = Settings.isCacheEnabled();
			boolean autoDownload = Settings.isAutoDownloadEnabled();
			if (audio.audioService != null)
			{
				// The current item counts only when the screen's list matches the service's;
				// otherwise the empty item is compared, so no item is current.
				boolean isCurrentList = audio.listPlaylist.matches(audio.audioService.getPlaylist());
				AudioItem currentItem = isCurrentList ? audio.audioService.getCurrentItem() : AudioItem.empty();
				int count = audio.listPlaylist.size();
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = audio.listPlaylist.getItem(i);
					if (item != null)
					{
						String url = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentItem);
						if (audio.audioCacheService.hasItem(url))
						{
							CacheItem cache = audio.audioCacheService.getItem(url);
							// A downloaded record is reset when caching is off or the file is not
							// a cached file. Example: caching on and isCachedFile true keep the
							// record; either one false clears it.
							if ((cache.isDownloaded()) && !((cachingEnabled) && (audio.isCachedFile(url))))
							{
								audio.audioCacheService.setItemDownloaded(url, false);
								changes = true;
							}
							CacheState state = cache.getState();
							// A queued item is requested again only when auto-download is on, and
							// only if it is downloadable and not live. A QUEUED state never
							// reaches the STOPPED branch.
							if ((autoDownload) && (state == CacheState.QUEUED))
							{
								if ((item.isDownloadable()) && (!item.getType().isLive()))
								{
									audio.audioCacheService.requestDownload(item.getUri(), false, false);
								}
							}
							else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!isCurrentList) || (!isCurrentItem)))
							{
								// A PLAYING or STREAMING record that is not the service's current
								// item goes back to STOPPED.
								audio.audioCacheService.setItemStatus(url, CacheState.STOPPED);
								changes = true;
							}
						}
						// This runs even when the cache has no record for the URL. If the service
						// is neither playing nor paused, the state is left as it is.
						if ((isCurrentList) && (isCurrentItem))
						{
							if (audio.audioService.isPlaying())
							{
								if (audio.audioService.isStreaming())
								{
									audio.audioCacheService.setItemStatus(url, CacheState.STREAMING);
									changes = true;
								}
								else
								{
									audio.audioCacheService.setItemStatus(url, CacheState.PLAYING);
									changes = true;
								}
							}
							else if (audio.audioService.isPaused())
							{
								audio.audioCacheService.setItemStatus(url, CacheState.PAUSED);
								changes = true;
							}
						}
					}
				}
			}
			else
			{
				// With no audio service only the downloaded flags are checked; play states are not
				// touched.
				int count = audio.listPlaylist.size();
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = audio.listPlaylist.getItem(i);
					if (item != null)
					{
						String url = item.getUri();
						if ((audio.audioCacheService.hasItem(url)) && (audio.audioCacheService.getItem(url).isDownloaded()) && !((cachingEnabled) && (audio.isCachedFile(url))))
						{
							audio.audioCacheService.setItemDownloaded(url, false);
							changes = true;
						}
					}
				}
			}
		}
		// The result is boxed because the raw AsyncTask passes Object to onPostExecute.
		return new Boolean(changes);
	}

	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean changes = (Boolean)result;
		// A cancelled task leaves the list alone even if records were changed.
		if (!isCancelled()) {
			if (changes) {
				BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} 
		}
		
	}
}
