/*
 * Reconciles the cache service's per-item records for Audio26791's playlist with the playback
 * service on a background thread, then redraws the list only if a record changed. For each item it
 * clears stale downloaded flags, re-requests queued downloads when auto download is on, resets
 * stale playing or streaming entries to stopped, and stamps the current item with the service's
 * live state. Without a playback service only the downloaded flags are checked. The Boolean result
 * goes to onPostExecute on the UI thread.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask26791 extends AsyncTask<Object, Object, Object>
{
  /**
   * Must be assigned before execute; the task dereferences it without a null check.
   */
  Audio26791 audio;

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean changed;
    // With no playlist or no cache service nothing is reconciled and the result is false.
    if ((this.audio.playlist != null) && (this.audio.cacheService != null))
    {
      boolean cachingEnabled = Settings.isCacheEnabled();
      boolean queueingEnabled = Settings.isAutoDownloadEnabled();
      if (this.audio.audioService != null)
      {
        boolean samePlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
        // When the screen's playlist does not match the service's, an empty item is compared
        // against, so no entry is treated as current.
        AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.audio.playlist.size();
        changed = false;
        // isCancelled is checked before each item, so cancel stops the pass between items and
        // changes already made stay.
        for (int j = 0; (j < count) && (!isCancelled()); j++)
        {
          AudioItem localAudioItem = this.audio.playlist.getItem(j);
          if (localAudioItem != null)
          {
            String str = localAudioItem.getUri();
            boolean isCurrent = localAudioItem.isSameAs(currentItem);
            if (this.audio.cacheService.hasItem(str))
            {
              CacheItem localCacheItem = this.audio.cacheService.getItem(str);
              // Cached entries whose file is no longer usable are marked as not cached
              if ((localCacheItem.isDownloaded()) && (!(cachingEnabled && this.audio.isCachedFileAvailable(str))))
              {
                this.audio.cacheService.setItemDownloaded(str, false);
                changed = true;
              }
              CacheState localCacheState = localCacheItem.getState();
              // Requesting a remote item does not set changed, so on its own it triggers no redraw.
              if ((queueingEnabled) && (localCacheState == CacheState.QUEUED))
              {
                if ((localAudioItem.isDownloadable()) && (!localAudioItem.getType().isLive()))
                  this.audio.cacheService.requestDownload(localAudioItem.getUri(), false, false);
              }
              else if (((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                this.audio.cacheService.setItemStatus(str, CacheState.STOPPED);
                changed = true;
              }
            }
            // This runs whether or not hasItem found a record for the URI.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.audio.audioService.isPlaying())
              {
                if (this.audio.audioService.isStreaming())
                {
                  this.audio.cacheService.setItemStatus(str, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.audio.cacheService.setItemStatus(str, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.audio.audioService.isPaused())
              {
                this.audio.cacheService.setItemStatus(str, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Only downloaded flags are reconciled here; no playback status is written.
        int count = this.audio.playlist.size();
        changed = false;
        for (int m = 0; (m < count) && (!isCancelled()); m++)
        {
          AudioItem localAudioItem = this.audio.playlist.getItem(m);
          if (localAudioItem != null)
          {
            String str = localAudioItem.getUri();
            if ((this.audio.cacheService.hasItem(str)) && (this.audio.cacheService.getItem(str).isDownloaded()) && (!(cachingEnabled && this.audio.isCachedFileAvailable(str))))
            {
              this.audio.cacheService.setItemDownloaded(str, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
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
    // A cancelled task or a pass with no changes skips the redraw, and a missing adapter is
    // tolerated.
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)this.audio.getListAdapter();
      if (localBaseAdapter != null)
        localBaseAdapter.notifyDataSetChanged();
    }
  }
}
