/*
 * Runs off the UI thread to reconcile the cache entries of radio's playlist with the audio cache
 * and the audio service, then refreshes the list if any entry changed. With a bound service, each
 * item's downloaded mark, queued download and playing status are corrected. Without one, only
 * stale downloaded marks are cleared. The Boolean result goes to onPostExecute on the UI thread,
 * which calls notifyDataSetChanged on the list adapter.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cached state of every playlist item with the audio service; yields whether anything changed.
final class CacheRefreshTask4 extends AsyncTask
{
    /**
     * No constructor assigns this field, so it must be set before execute, or doInBackground
     * throws NullPointerException.
     */
    Radio32296 radio;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed = false;
        // Without a playlist or a cache there is nothing to reconcile, and false is returned, so
        // the list is not refreshed.
        if(radio.playlist == null || radio.audioCache == null)
        {
        } else
        {
            // Both settings are read once per run, so a change made during the loop takes effect
            // on the next run.
            boolean cacheEnabled = Settings.isCacheEnabled();
            boolean autoDownload = Settings.isAutoDownloadEnabled();
            if(radio.audioService != null)
            {
                int i;
                AudioItem audioitem;
                boolean samePlaylist;
                // Only when the shown playlist is the service's own can one of its items be the
                // current track. Otherwise samePlaylist is false, which blocks the status update below.
                if(radio.playlist.matches(radio.audioService.getPlaylist()))
                {
                    audioitem = radio.audioService.getCurrentItem();
                    samePlaylist = true;
                } else
                {
                    audioitem = AudioItem.empty();
                    samePlaylist = false;
                }
                // The size is read once. The loop checks isCancelled on each pass, so a cancelled
                // task stops between items.
                i = radio.playlist.size();
                for(int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    // Null rows are skipped.
                    if(audioitem1 != null)
                    {
                        String uri = audioitem1.getUri();
                        boolean isCurrent = audioitem1.isSameAs(audioitem);
                        if(radio.audioCache.hasItem(uri))
                        {
                            CacheItem cacheitem1 = radio.audioCache.getItem(uri);
                            // A downloaded mark is cleared when caching is off or when isInCache returns
                            // false for the URL.
                            if(cacheitem1.isDownloaded() && (!cacheEnabled || !radio.isInCache(uri)))
                            {
                                radio.audioCache.setItemDownloaded(uri, false);
                                changed = true;
                            }
                            CacheState cachestate1 = cacheitem1.getState();
                            // Asking for a download does not set changed, so on its own it never
                            // refreshes the list; live or non-downloadable items are never
                            // requested.
                            if(autoDownload && cachestate1 == CacheState.QUEUED)
                            {
                                if(audioitem1.isDownloadable() && !audioitem1.getType().isLive())
                                {
                                    radio.audioCache.requestDownload(audioitem1.getUri(), false, false);
                                }
                            } else
                            if((cachestate1 == CacheState.PLAYING || cachestate1 == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // An entry still marked PLAYING or STREAMING that is not the
                                // service's current item, or that belongs to another playlist, is
                                // reset to STOPPED.
                                radio.audioCache.setItemStatus(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even when the cache has no entry for the URI. Status is
                        // written, and changed set, on every run while the service plays or pauses
                        // this item, even if the value is already the same, so a playing item
                        // refreshes the list each time; when neither playing nor paused, the
                        // status is left alone.
                        if(samePlaylist && isCurrent)
                        {
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCache.setItemStatus(uri, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCache.setItemStatus(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCache.setItemStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else
            {
                // Without a bound service statuses cannot be checked, so only downloaded marks
                // that are contradicted by caching being off or by isInCache are cleared.
                int k = radio.playlist.size();
                for(int l = 0; l < k && !isCancelled(); l++)
                {
                    AudioItem audioitem2 = radio.playlist.getItem(l);
                    if(audioitem2 != null)
                    {
                        String uri = audioitem2.getUri();
                        if(radio.audioCache.hasItem(uri) && radio.audioCache.getItem(uri).isDownloaded() && (!cacheEnabled || !radio.isInCache(uri)))
                        {
                            radio.audioCache.setItemDownloaded(uri, false);
                            changed = true;
                        }
                    }
                }

            }
        }
        // Boxed because the raw AsyncTask returns Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // A task cancelled after its loop finished leaves the list untouched.
        if(!isCancelled() && boolean1.booleanValue())
        {
            // The cast requires the list adapter to be a BaseAdapter or null.
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}
