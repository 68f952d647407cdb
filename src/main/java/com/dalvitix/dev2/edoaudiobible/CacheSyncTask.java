/*
 * Runs off the UI thread over each playlist item of an Audio26775 and rewrites cache entries in
 * its AudioCacheService. It drops downloaded marks for caching that is off or uncached URLs,
 * queues downloads and resets stale play states. It also writes the current item's playing,
 * streaming or paused state from the AudioService. onPostExecute then refreshes the list adapter
 * when anything changed.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player; returns whether anything changed
final class CacheSyncTask extends AsyncTask
{
    /**
     * Must be set before execute; every method reads it without a null check.
     */
    Audio26775 audio;

    CacheSyncTask()
    {
    }

    protected final Object doInBackground(Object aobj[])
    {
        boolean changed;
        // With no playlist or no cache service, nothing is checked and the task reports false.
        if (audio.playlist != null && audio.cacheService != null)
        {
            boolean cacheEnabled = Settings.isCacheEnabled();
            boolean autoDownload = Settings.isAutoDownloadEnabled();
            if (audio.audioService != null)
            {
                // If the service plays a different playlist, currentItem is the empty item, so
                // every PLAYING or STREAMING entry here is reset to STOPPED.
                boolean samePlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int j = audio.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel ends the scan between items
                // and keeps the changed value found so far.
                for (int i = 0; i < j && !isCancelled(); i++)
                {
                    AudioItem audioitem = audio.playlist.getItem(i);
                    if (audioitem != null)
                    {
                        String uri = audioitem.getUri();
                        boolean isCurrent = audioitem.isSameAs(currentItem);
                        if (audio.cacheService.hasItem(uri))
                        {
                            CacheItem cacheitem = audio.cacheService.getItem(uri);
                            // A downloaded mark is dropped when caching is off or
                            // Audio26775.isCached returns false for the URL.
                            if (cacheitem.isDownloaded() && (!cacheEnabled || !Audio26775.isCached(audio, uri)))
                            {
                                audio.cacheService.setItemDownloaded(uri, false);
                                changed = true;
                            }
                            CacheState state = cacheitem.getState();
                            // A QUEUED item is sent to download only with auto-download on, a
                            // downloadable item and a non-live type; otherwise a PLAYING or
                            // STREAMING mark on an item that is not current is reset to STOPPED.
                            if (autoDownload && state == CacheState.QUEUED)
                            {
                                if (audioitem.isDownloadable() && !audioitem.getType().isLive())
                                {
                                    audio.cacheService.requestDownload(audioitem.getUri(), false, false);
                                }
                            } else
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                audio.cacheService.setItemStatus(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // changed is set here even when the stored state already matched, so a
                        // playing or paused current item makes every pass refresh the adapter.
                        if (samePlaylist && isCurrent)
                        {
                            if (audio.audioService.isPlaying())
                            {
                                if (audio.audioService.isStreaming())
                                {
                                    audio.cacheService.setItemStatus(uri, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.cacheService.setItemStatus(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (audio.audioService.isPaused())
                            {
                                audio.cacheService.setItemStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // Without a player service, only stale downloaded marks are cleared; play states
                // are left as they are.
                int l = audio.playlist.size();
                changed = false;
                for (int k = 0; k < l && !isCancelled(); k++)
                {
                    AudioItem audioitem1 = audio.playlist.getItem(k);
                    if (audioitem1 != null)
                    {
                        String uri = audioitem1.getUri();
                        if (audio.cacheService.hasItem(uri) && audio.cacheService.getItem(uri).isDownloaded() && (!cacheEnabled || !Audio26775.isCached(audio, uri)))
                        {
                            audio.cacheService.setItemDownloaded(uri, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            changed = false;
        }
        // Boxed because the raw AsyncTask result type is Object; onPostExecute casts it back to
        // Boolean.
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        // Only a task that was not cancelled and changed something redraws the list.
        if (!isCancelled() && ((Boolean) obj).booleanValue())
        {
            // The adapter is cast to BaseAdapter for notifyDataSetChanged; a null adapter is
            // skipped.
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
