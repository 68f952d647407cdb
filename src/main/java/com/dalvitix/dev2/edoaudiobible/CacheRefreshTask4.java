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
        if(radio.currentPlaylist == null || radio.cacheService == null)
        {
        } else
        {
            boolean flag1 = CacheSettings.isCacheEnabled();
            boolean flag2 = CacheSettings.isAutoDownloadEnabled();
            if(radio.audioService != null)
            {
                int i;
                AudioItem audioitem;
                boolean flag3;
                // Only when the shown playlist is the service's own can one of its items be the
                // current track. Otherwise flag3 is false, which blocks the status update below.
                if(radio.currentPlaylist.isSameAs(radio.audioService.getPlaylist()))
                {
                    audioitem = radio.audioService.getCurrentItem();
                    flag3 = true;
                } else
                {
                    audioitem = AudioItem.empty();
                    flag3 = false;
                }
                i = radio.currentPlaylist.size();
                // Cancellation is checked on every item, so the scan can stop part way. Changes
                // made before it stopped remain in the cache service.
                for(int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem1 = radio.currentPlaylist.get(j);
                    if(audioitem1 != null)
                    {
                        String s = audioitem1.getUrl();
                        boolean flag4 = audioitem1.isSameAs(audioitem);
                        if(radio.cacheService.hasItem(s))
                        {
                            CacheItem cacheitem1 = radio.cacheService.getItem(s);
                            // A downloaded mark is cleared when caching is off or when access$3100
                            // returns false for the URL.
                            if(cacheitem1.isDownloaded() && (!flag1 || !Radio32296.access$3100(radio, s)))
                            {
                                radio.cacheService.setItemDownloaded(s, false);
                                flag = true;
                            }
                            CacheState cachestate1 = cacheitem1.getStatus();
                            // With auto-download on, a QUEUED item is requested again unless it is
                            // not cacheable or comes from a local source.
                            if(flag2 && cachestate1 == CacheState.QUEUED)
                            {
                                if(audioitem1.isCacheable() && !audioitem1.getSource().isLocal())
                                {
                                    radio.cacheService.requestDownload(audioitem1.getUrl(), false, false);
                                }
                            } else
                            if((cachestate1 == CacheState.PLAYING || cachestate1 == CacheState.STREAMING) && (!flag3 || !flag4))
                            {
                                // Only the service's current item may stay PLAYING or STREAMING.
                                // Any other item in those states drops to STOPPED.
                                radio.cacheService.setItemStatus(s, CacheState.STOPPED);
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
                                    radio.cacheService.setItemStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    radio.cacheService.setItemStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.cacheService.setItemStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }

            } else
            {
                // Without an audio service no play states are touched. Only outdated downloaded
                // marks are cleared.
                int k = radio.currentPlaylist.size();
                for(int l = 0; l < k && !isCancelled(); l++)
                {
                    AudioItem audioitem2 = radio.currentPlaylist.get(l);
                    if(audioitem2 != null)
                    {
                        String s1 = audioitem2.getUrl();
                        if(radio.cacheService.hasItem(s1) && radio.cacheService.getItem(s1).isDownloaded() && (!flag1 || !Radio32296.access$3100(radio, s1)))
                        {
                            radio.cacheService.setItemDownloaded(s1, false);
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
