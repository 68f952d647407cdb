package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cached state of every playlist item with the audio service; yields whether anything changed.
final class CacheRefreshTask4 extends AsyncTask
{
    Radio32296 radio;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag = false;
        // With no playlist or no cache service nothing is checked, and the result is false.
        if(radio.playlist == null || radio.audioCache == null)
        {
        } else
        {
            boolean flag1 = Settings.isCacheEnabled();
            boolean flag2 = Settings.isAutoDownloadEnabled();
            if(radio.audioService != null)
            {
                int i;
                AudioItem audioitem;
                boolean flag3;
                // Only when the shown playlist is the service's own can one of its items be the
                // current track. Otherwise flag3 is false, which blocks the status update below.
                if(radio.playlist.matches(radio.audioService.getPlaylist()))
                {
                    audioitem = radio.audioService.getCurrentItem();
                    flag3 = true;
                } else
                {
                    audioitem = AudioItem.empty();
                    flag3 = false;
                }
                i = radio.playlist.size();
                // Cancellation is checked on every item, so the scan can stop part way. Changes
                // made before it stopped remain in the cache service.
                for(int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    if(audioitem1 != null)
                    {
                        String s = audioitem1.getUri();
                        boolean flag4 = audioitem1.isSameAs(audioitem);
                        if(radio.audioCache.hasItem(s))
                        {
                            CacheItem cacheitem1 = radio.audioCache.getItem(s);
                            // A downloaded mark is cleared when caching is off or when isInCache returns
                            // false for the URL.
                            if(cacheitem1.isDownloaded() && (!flag1 || !radio.isInCache(s)))
                            {
                                radio.audioCache.setItemDownloaded(s, false);
                                flag = true;
                            }
                            CacheState cachestate1 = cacheitem1.getState();
                            // With auto-download on, a QUEUED item is requested again unless it is
                            // not cacheable or comes from a local source.
                            if(flag2 && cachestate1 == CacheState.QUEUED)
                            {
                                if(audioitem1.isDownloadable() && !audioitem1.getType().isLive())
                                {
                                    radio.audioCache.requestDownload(audioitem1.getUri(), false, false);
                                }
                            } else
                            if((cachestate1 == CacheState.PLAYING || cachestate1 == CacheState.STREAMING) && (!flag3 || !flag4))
                            {
                                // Only the service's current item may stay PLAYING or STREAMING.
                                // Any other item in those states drops to STOPPED.
                                radio.audioCache.setItemStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // The current item's status then follows the live player. If it is neither
                        // playing nor paused, the status is left as is.
                        if(flag3 && flag4)
                        {
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCache.setItemStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    radio.audioCache.setItemStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCache.setItemStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }

            } else
            {
                // Without an audio service no play states are touched. Only outdated downloaded
                // marks are cleared.
                int k = radio.playlist.size();
                for(int l = 0; l < k && !isCancelled(); l++)
                {
                    AudioItem audioitem2 = radio.playlist.getItem(l);
                    if(audioitem2 != null)
                    {
                        String s1 = audioitem2.getUri();
                        if(radio.audioCache.hasItem(s1) && radio.audioCache.getItem(s1).isDownloaded() && (!flag1 || !radio.isInCache(s1)))
                        {
                            radio.audioCache.setItemDownloaded(s1, false);
                            flag = true;
                        }
                    }
                }

            }
        }
        // The result tells onPostExecute whether the list needs redrawing.
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task never refreshes the list, even if it changed items before stopping.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}
