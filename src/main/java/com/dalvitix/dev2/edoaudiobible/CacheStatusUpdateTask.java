package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles each playlist item's cache entry with the settings and the
 * current playback. A true result means some entry changed and the list needs redrawing.
 */
final class CacheStatusUpdateTask extends AsyncTask
{
	CacheStatusUpdateTask()
	{
	}

	@Override
	protected final Object doInBackground(Object aobj[])
	{
		boolean flag = false;
		// With no playlist or no cache service there is nothing to reconcile, so it reports no
		// change.
		if (audio.playlist == null || audio.audioCacheService == null) {
            if (audio.playlist != null) {
                AudioCacheService audiocacheservice = audio.audioCacheService;
            }
            return new Boolean(flag);
        }
        boolean flag1 = Settings.isCacheEnabled();
        boolean flag2 = Settings.isAutoDownloadEnabled();
        if (audio.audioService != null)
        {
            boolean flag3 = audio.playlist.matches(audio.audioService.getPlaylist());
            AudioItem audioitem;
            // If the service is playing another playlist, an empty item is used so that no entry
            // matches as current.
            if (flag3)
                audioitem = audio.audioService.getCurrentItem();
            else
                audioitem = AudioItem.empty();
            int i = audio.playlist.size();
            int j = 0;
            // Stops early when cancelled; entries changed before that stay changed.
            while (j < i && !isCancelled()) 
            {
                AudioItem audioitem1 = audio.playlist.getItem(j);
                if (audioitem1 != null)
                {
                    String s = audioitem1.getUri();
                    boolean flag4 = audioitem1.isSameAs(audioitem);
                    if (audio.audioCacheService.hasItem(s))
                    {
                        CacheItem cacheitem = audio.audioCacheService.getItem(s);
                        // A cached flag survives only if caching is enabled and the item is stored
                        // offline.
                        if (cacheitem.isDownloaded() && !(flag1 && audio.isStoredOffline(s)))
                        {
                            audio.audioCacheService.setItemDownloaded(s, false);
                            flag = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // With auto download on, queued items that are downloadable and not live
                        // get a download request.
                        if (flag2 && cachestate == CacheState.QUEUED)
                        {
                            if (audioitem1.isDownloadable() && !audioitem1.getType().isLive())
                                audio.audioCacheService.requestDownload(audioitem1.getUri(), false, false);
                        } else
                        if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4))
                        {
                            // A PLAYING or STREAMING mark is stale on anything except the current
                            // item of the playing playlist.
                            audio.audioCacheService.setItemStatus(s, CacheState.STOPPED);
                            flag = true;
                        }
                    }
                    // The current item takes its state from the service. When it is neither
                    // playing nor paused, its state is left as is.
                    if (flag3 && flag4)
                        if (audio.audioService.isPlaying())
                        {
                            if (audio.audioService.isStreaming())
                            {
                                audio.audioCacheService.setItemStatus(s, CacheState.STREAMING);
                                flag = true;
                            } else
                            {
                                audio.audioCacheService.setItemStatus(s, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if (audio.audioService.isPaused())
                        {
                            audio.audioCacheService.setItemStatus(s, CacheState.PAUSED);
                            flag = true;
                        }
                }
                j++;
            }
        } else
        {
            // Without the audio service, only cached flags are checked and play states are
            // untouched.
            int l = audio.playlist.size();
            int k = 0;
            while (k < l && !isCancelled()) 
            {
                AudioItem audioitem2 = audio.playlist.getItem(k);
                if (audioitem2 != null)
                {
                    String s1 = audioitem2.getUri();
                    if (audio.audioCacheService.hasItem(s1) && audio.audioCacheService.getItem(s1).isDownloaded()
                            && !(flag1 && audio.isStoredOffline(s1)))
                    {
                        audio.audioCacheService.setItemDownloaded(s1, false);
                        flag = true;
                    }
                }
                k++;
            }
        }

        return new Boolean(flag);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Boolean boolean1;
        boolean1 = (Boolean) obj;
        // A cancelled task never touches the adapter.
        if (isCancelled()) {
            return;
        }
        if (boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
                return;
            }
        }
	}

	Audio26795 audio;
}
