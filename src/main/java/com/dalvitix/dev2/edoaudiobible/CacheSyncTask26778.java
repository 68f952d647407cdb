/*
 * Background pass over Audio26778's playlist that brings cache-service entries in line with the
 * settings and the player. It then refreshes the list once if anything changed. A downloaded flag
 * is cleared when caching is off or hasCachedFile fails. With an audio service bound, queued items
 * may be requested and play states are set to match the service's current item. doInBackground
 * returns whether any entry changed, and onPostExecute acts on that.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask26778 extends AsyncTask
{
	CacheSyncTask26778()
	{
		super();
	}

	@Override
	protected final Object doInBackground(Object aobj[])
	{
		boolean changed;
		// Without a playlist or a cache service there is nothing to reconcile, so the result is
		// false.
		if (audio.playlist != null && audio.audioCacheService != null)
		{
			boolean keepCached = Settings.isCacheEnabled();
			boolean downloadEnabled = Settings.isAutoDownloadEnabled();
			if (audio.audioService != null)
			{
				boolean samePlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
				// When the service plays another playlist, samePlaylist is false, and the later
				// checks then treat no item here as current.
				AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
				int size = audio.playlist.size();
				changed = false;
				// isCancelled() is checked before each item, so a cancel stops the pass partway
				// and the partial result is still returned.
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
							if (cacheitem.isDownloaded() && !(keepCached && audio.hasCachedFile(s)))
							{
								audio.audioCacheService.setItemDownloaded(s, false);
								changed = true;
							}
							CacheState state = cacheitem.getState();
							// Queued items get a download request only when downloading is enabled
							// and the item is not a live stream. This path never sets changed.
							if (downloadEnabled && state == CacheState.QUEUED)
							{
								if (audioitem.isDownloadable() && !audioitem.getType().isLive())
									audio.audioCacheService.requestDownload(audioitem.getUri(), false, false);
							} else
							if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
							{
								// A playing or streaming entry that is not the service's current
								// item is reset. For example, if the service moved from item 2 to
								// item 3, item 2 becomes STOPPED and item 3 is updated below.
								audio.audioCacheService.setItemStatus(s, CacheState.STOPPED);
								changed = true;
							}
						}
						// Streaming wins over PLAYING while the service plays. A service that is
						// neither playing nor paused leaves the current entry as it was.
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
				// With no audio service, only the downloaded-flag check runs; play states and
				// download requests are left alone.
				int size = audio.playlist.size();
				changed = false;
				for (int i = 0; i < size && !isCancelled(); i++)
				{
					AudioItem audioitem = audio.playlist.getItem(i);
					if (audioitem != null)
					{
						String s = audioitem.getUri();
						if (audio.audioCacheService.hasItem(s) && audio.audioCacheService.getItem(s).isDownloaded() && !(keepCached && audio.hasCachedFile(s)))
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
	protected final void onPostExecute(Object aobj)
	{
		Boolean boolean1 = (Boolean)aobj;
		// A cancelled task never touches the adapter. Otherwise a single notifyDataSetChanged
		// covers every entry changed in the pass.
		if (!isCancelled() ? boolean1 : false)
		{
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * This must be assigned before execute, since both doInBackground and onPostExecute read it
	 * without a null check.
	 */
	Audio26778 audio;
}
