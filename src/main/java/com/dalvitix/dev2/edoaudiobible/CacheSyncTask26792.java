package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs cache entries with the playlist and playback state off the UI thread, and returns whether
 * any entry changed.
 */
final class CacheSyncTask26792 extends AsyncTask<Object, Object, Object>
{
  Audio26792 audio;

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean changed;
    // Without a playlist or cache service, nothing happens and the result is false.
    if ((this.audio.playlist != null) && (this.audio.cacheService != null))
    {
      boolean cachingEnabled = Settings.isCachingEnabled();
      boolean queueingEnabled = Settings.isQueueingEnabled();
      if (this.audio.audioService != null)
      {
        boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
        // If the service holds another playlist, an empty item stands in, so no entry counts as
        // current.
        AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.emptyItem();
        int count = this.audio.playlist.size();
        changed = false;
        // A cancel stops the loop; changes made so far stay.
        for (int j = 0; (j < count) && (!isCancelled()); j++)
        {
          AudioItem localAudioItem = this.audio.playlist.get(j);
          if (localAudioItem != null)
          {
            String str = localAudioItem.getKey();
            boolean isCurrent = localAudioItem.isSameItem(currentItem);
            if (this.audio.cacheService.contains(str))
            {
              CacheItem localCacheItem = this.audio.cacheService.getItem(str);
              // Cached entries whose file is no longer usable are marked as not cached
              if ((localCacheItem.isCached()) && (!(cachingEnabled && this.audio.isCachedFileAvailable(str))))
              {
                this.audio.cacheService.setCached(str, false);
                changed = true;
              }
              CacheState localCacheState = localCacheItem.getCacheState();
              // Dequeuing a remote item does not set changed, so on its own it triggers no redraw.
              if ((queueingEnabled) && (localCacheState == CacheState.QUEUED))
              {
                if ((localAudioItem.isRemote()) && (!localAudioItem.getSource().isLocal()))
                  this.audio.cacheService.setQueued(localAudioItem.getKey(), false, false);
              }
              else if (((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                // A playing or streaming entry that isn't the current item is stopped.
                this.audio.cacheService.setState(str, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current item's state is rewritten on every pass, so changed is true whenever it
            // plays or pauses.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.audio.audioService.isPlaying())
              {
                if (this.audio.audioService.isStreaming())
                {
                  this.audio.cacheService.setState(str, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.audio.cacheService.setState(str, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.audio.audioService.isPaused())
              {
                this.audio.cacheService.setState(str, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // With no playback service, only stale cached flags are cleared; states are left alone.
        int count = this.audio.playlist.size();
        changed = false;
        for (int m = 0; (m < count) && (!isCancelled()); m++)
        {
          AudioItem localAudioItem = this.audio.playlist.get(m);
          if (localAudioItem != null)
          {
            String str = localAudioItem.getKey();
            if ((this.audio.cacheService.contains(str)) && (this.audio.cacheService.getItem(str).isCached()) && (!(cachingEnabled && this.audio.isCachedFileAvailable(str))))
            {
              this.audio.cacheService.setCached(str, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.audio.playlist != null)
      {
        AudioCacheService localAudioCacheService = this.audio.cacheService;
      }
      changed = false;
    }
    return new Boolean(changed);
  }

  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    // Redraws only for a task that finished uncancelled and changed something.
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)this.audio.getListAdapter();
      if (localBaseAdapter != null)
        localBaseAdapter.notifyDataSetChanged();
    }
  }
}
