/*
 * Background pass over Audio26779's playlist that reconciles the cache service's entries with the
 * settings and the audio service, then refreshes the list if needed. Downloaded flags are dropped
 * unless caching is on and isCachedFile confirms the file. With a service bound, queued items may
 * be requested and play states follow the service's current item. The boolean from doInBackground
 * tells onPostExecute whether to notify the adapter.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoTask extends AsyncTask
{
	TrackInfoTask()
	{
		super();
	}

	@Override
	protected final Object doInBackground(Object aobj[])
	{
		boolean changed;
		// A missing playlist or cache service skips all work and reports no change.
		if (audio.playlist != null && audio.audioCacheService != null)
		{
			boolean keepCached = Settings.isCacheEnabled();
			boolean downloadEnabled = Settings.isAutoDownloadEnabled();
			if (audio.audioService != null)
			{
				boolean samePlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
				// If the service is on a different playlist, samePlaylist stays false, so no item
				// here gets the current-item treatment below.
				AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
				int size = audio.playlist.size();
				changed = false;
				// The cancel check runs before each item, so a cancelled pass ends early but still
				// returns what it changed so far.
				for (int i = 0; i < size && !isCancelled(); i++)
				{
					AudioItem audioitem = audio.playlist.getItem(i);
					if (audioitem != null)
					{
						String s = audioitem.getUri();
						boolean isCurrent = audioitem.isSameAs(currentItem);
						if (audio.audioCacheService.hasItem(s))
						{
							CacheItem cacheitem = audio.audioCacheService.getItem(s);
							// saved items that fail the keep-cached check are marked as not downloaded
							if (cacheitem.isDownloaded() && !(keepCached && audio.isCachedFile(s)))
							{
								audio.audioCacheService.setItemDownloaded(s, false);
								changed = true;
							}
							CacheState state = cacheitem.getState();
							// Queued items are requested only when downloading is enabled and the
							// item is not live. This does not count as a change.
							if (downloadEnabled && state == CacheState.QUEUED)
							{
								if (audioitem.isDownloadable() && !audioitem.getType().isLive())
									audio.audioCacheService.requestDownload(audioitem.getUri(), false, false);
							} else
							if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
							{
								// A PLAYING or STREAMING entry that is not current becomes
								// STOPPED. For example, after moving from item 0 to item 1, item 0
								// is stopped here and item 1 is set just below.
								audio.audioCacheService.setItemStatus(s, CacheState.STOPPED);
								changed = true;
							}
						}
						// While the service plays, a stream is marked STREAMING and anything else
						// PLAYING. A service neither playing nor paused leaves the entry
						// unchanged.
						if (samePlaylist && isCurrent)
						{
							if (audio.audioService.isPlaying())
							{
								if (audio.audioService.isStreaming())
								{
									audio.audioCacheService.setItemStatus(s, CacheState.STREAMING);
									changed = true;
								} else
								{
									audio.audioCacheService.setItemStatus(s, CacheState.PLAYING);
									changed = true;
								}
							} else
							if (audio.audioService.isPaused())
							{
								audio.audioCacheService.setItemStatus(s, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else
			{
				// Without an audio service, only stale downloaded flags are cleared.
				int size = audio.playlist.size();
				changed = false;
				for (int i = 0; i < size && !isCancelled(); i++)
				{
					AudioItem audioitem = audio.playlist.getItem(i);
					if (audioitem != null)
					{
						String s = audioitem.getUri();
						if (audio.audioCacheService.hasItem(s) && audio.audioCacheService.getItem(s).isDownloaded() && !(keepCached && audio.isCachedFile(s)))
						{
							audio.audioCacheService.setItemDownloaded(s, false);
							changed = true;
						}
					}
				}
			}
		} else
		{
			changed = false;
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		boolean changed = ((Boolean)obj).booleanValue();
		// Cancellation suppresses the refresh even when changed is true, and one
		// notifyDataSetChanged covers the whole pass.
		if (!isCancelled() ? changed : false)
		{
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if(adapter!=null) adapter.notifyDataSetChanged();
		}
	}

	/**
	 * This needs to be set before the task runs; both background and result steps read it without
	 * a null check.
	 */
	Audio26779 audio;
}
