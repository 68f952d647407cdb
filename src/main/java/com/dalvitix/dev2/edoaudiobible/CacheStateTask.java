package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that aligns cache entry states with the player service; returns true if any
 * entry changed, so the list is redrawn.
 */
final class CacheStateTask extends AsyncTask
{
	/**
	 * Must be assigned before execute; doInBackground dereferences it without a null check.
	 */
	Audio26780 audio;

	protected final Object doInBackground(Object params[])
	{
		boolean found = false;
		if (audio.playlist != null && audio.audioCacheService != null)
		{
			// Get cache settings
			boolean cache = Settings.isCacheEnabled();
			boolean queue = Settings.isAutoDownloadEnabled();

			// If the service is active
			if (audio.audioService != null)
			{
				// Check if the playlist is loaded in the service
				boolean loaded = audio.playlist.matches(audio.audioService.getPlaylist());
				// When the service holds another playlist, compare against an empty item so no
				// entry counts as active.
				AudioItem current = loaded ? audio.audioService.getCurrentItem() : AudioItem.empty();

				// Process cache items
				int size = audio.playlist.size();
				// isCancelled is checked on every item so a cancelled task stops partway through
				// the list.
				for (int i = 0; i < size && !isCancelled(); i++)
				{
					AudioItem item = audio.playlist.getItem(i);
					if (item != null)
					{
						String id = item.getUri();

						// Check if the item is loaded
						boolean active = item.isSameAs(current);

						// Check if the item is cached
						if (audio.audioCacheService.hasItem(id))
						{
							// Stop item if necessary
							CacheItem entry = audio.audioCacheService.getItem(id);
							if (entry.isDownloaded())
							{
								// An active entry stays active only if caching is on and the item
								// is protected.
								if (!cache || !audio.isTrackCached(id))
								{
									audio.audioCacheService.setItemDownloaded(id, false);
									found = true;
								}
							}

							// Check if a queued entry must be downloaded
							CacheState state = entry.getState();
							// Queued items download only with queueing enabled, and never for
							// live or undownloadable items.
							if (queue && state == CacheState.QUEUED)
							{
								if (item.isDownloadable() && !(item.getType().isLive()))
								{
									// Start the download
									audio.audioCacheService.requestDownload(item.getUri(), false, false);
								}
							}
							// Check if a cache item with bad state is being played in service
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
							{
								// A PLAYING or STREAMING state on an item the service is not
								// playing is reset to STOPPED.
								if (!loaded || !active)
								{
									audio.audioCacheService.setItemStatus(id, CacheState.STOPPED);
									found = true;
								}
							}
						}

						// Add state for any active service item 
						if (loaded && active)
						{
							// Runs whether or not the item is cached; neither playing nor paused
							// leaves its state unchanged.
							if (audio.audioService.isPlaying())
							{
								// Add state for the service item depending on streaming or playing
								if (audio.audioService.isStreaming())
								{
									audio.audioCacheService.setItemStatus(id, CacheState.STREAMING);
									found = true;
								}
								else
								{
									audio.audioCacheService.setItemStatus(id, CacheState.PLAYING);
									found = true;
								}
							}
							else if (audio.audioService.isPaused())
							{
								audio.audioCacheService.setItemStatus(id, CacheState.PAUSED);
								found = true;
							}
						}
					}
				}
			}
			else
			{
				// Without the player service only active flags are cleared; states stay as they
				// were.
				int size = audio.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++)
				{
					AudioItem item = audio.playlist.getItem(i);
					if (item != null)
					{
						String id = item.getUri();

						// Check if the item is cached
						if (audio.audioCacheService.hasItem(id))
						{
							// Stop item if necessary
							CacheItem entry = audio.audioCacheService.getItem(id);
							if (entry.isDownloaded())
							{
								if (!cache || !audio.isTrackCached(id))
								{
									audio.audioCacheService.setItemDownloaded(id, false);
									found = true;
								}
							}
						}
					}
				}
			}
		}
		else
        	{
			if (audio.playlist != null)
			{
			}
		}
		// Boxed because the untyped AsyncTask passes the result to onPostExecute as Object.
		return new Boolean(found);
	}

	protected final void onPostExecute(Object param)
	{
		Boolean result = (Boolean)param;

		// Update the list if the task was not cancelled and found any changes
		if (!isCancelled() && result)
		{
			BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
			if (listAdapter != null)
			{
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	protected final void onCancelled()
	{
	}
}
