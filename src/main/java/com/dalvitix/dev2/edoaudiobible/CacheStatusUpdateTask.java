/*
 * Runs off the UI thread to bring the cache service's records for each playlist item in line with
 * caching settings and playback, then refreshes the list if anything changed. doInBackground walks
 * the playlist in order and stops early once the task is cancelled. It clears the downloaded flag
 * of items that are no longer kept offline and requests downloads for queued items. It sets
 * STOPPED on PLAYING or STREAMING marks of items other than the service's current one, and sets
 * the current item's mark from the service. The Boolean result goes to onPostExecute, and the
 * audio field must be set before execute.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusUpdateTask extends AsyncTask
{
	CacheStatusUpdateTask()
	{
	}

	@Override
	protected final Object doInBackground(Object aobj[])
	{
		boolean changed = false;
		// With no playlist or no cache service there is nothing to reconcile, so the task reports
		// no change and the adapter is not refreshed.
		if (audio.playlist == null || audio.audioCacheService == null) {
            return new Boolean(changed);
        }
        // Both settings are read once, so every item in this pass is judged against the same
        // values.
        boolean cacheEnabled = Settings.isCacheEnabled();
        boolean autoDownload = Settings.isAutoDownloadEnabled();
        // Playback marks are only touched while the audio service is bound; without it the else
        // branch does just the offline check.
        if (audio.audioService != null)
        {
            // When the service plays another playlist, the current item is AudioItem.empty(), and
            // the samePlaylist checks below stop every PLAYING or STREAMING entry and set no new
            // mark.
            boolean samePlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
            AudioItem audioitem;
            if (samePlaylist)
                audioitem = audio.audioService.getCurrentItem();
            else
                audioitem = AudioItem.empty();
            // The size is read once and cancellation is checked before each item, so a cancel
            // stops the walk part way and earlier changes stay in the cache service.
            int i = audio.playlist.size();
            int j = 0;
            while (j < i && !isCancelled()) 
            {
                AudioItem audioitem1 = audio.playlist.getItem(j);
                if (audioitem1 != null)
                {
                    String uri = audioitem1.getUri();
                    boolean isCurrent = audioitem1.isSameAs(audioitem);
                    if (audio.audioCacheService.hasItem(uri))
                    {
                        CacheItem cacheitem = audio.audioCacheService.getItem(uri);
                        // A downloaded record is cleared when caching is off or the file is not
                        // stored offline; e.g. with cacheEnabled false every downloaded item is
                        // cleared, whatever isStoredOffline returns.
                        if (cacheitem.isDownloaded() && !(cacheEnabled && audio.isStoredOffline(uri)))
                        {
                            audio.audioCacheService.setItemDownloaded(uri, false);
                            changed = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // With auto download on, queued items that are downloadable and not live
                        // get a download request.
                        if (autoDownload && cachestate == CacheState.QUEUED)
                        {
                            if (audioitem1.isDownloadable() && !audioitem1.getType().isLive())
                                audio.audioCacheService.requestDownload(audioitem1.getUri(), false, false);
                        } else
                        if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                        {
                            // The item is not the current one of the same playlist, so its PLAYING
                            // or STREAMING mark becomes STOPPED.
                            audio.audioCacheService.setItemStatus(uri, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item gets its mark even when the cache service has no record of
                    // it: a playing service gives STREAMING or PLAYING, a paused one PAUSED, and
                    // any other state leaves the mark as it is.
                    if (samePlaylist && isCurrent)
                        if (audio.audioService.isPlaying())
                        {
                            if (audio.audioService.isStreaming())
                            {
                                audio.audioCacheService.setItemStatus(uri, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                audio.audioCacheService.setItemStatus(uri, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if (audio.audioService.isPaused())
                        {
                            audio.audioCacheService.setItemStatus(uri, CacheState.PAUSED);
                            changed = true;
                        }
                }
                j++;
            }
        } else
        {
            // Without a bound audio service only downloaded flags are reconciled and playback
            // marks are left untouched.
            int l = audio.playlist.size();
            int k = 0;
            while (k < l && !isCancelled()) 
            {
                AudioItem audioitem2 = audio.playlist.getItem(k);
                if (audioitem2 != null)
                {
                    String uri = audioitem2.getUri();
                    if (audio.audioCacheService.hasItem(uri) && audio.audioCacheService.getItem(uri).isDownloaded()
                            && !(cacheEnabled && audio.isStoredOffline(uri)))
                    {
                        audio.audioCacheService.setItemDownloaded(uri, false);
                        changed = true;
                    }
                }
                k++;
            }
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
		Boolean boolean1;
        boolean1 = (Boolean) obj;
        // A cancelled task skips the refresh even if it changed records.
        if (isCancelled()) {
            return;
        }
        if (boolean1.booleanValue()) {
            // The cast requires the list adapter to be a BaseAdapter; a null adapter means there
            // is no list to refresh.
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
                return;
            }
        }
	}

	/**
	 * Activity whose playlist, services and adapter the task reads; the constructor does not set
	 * it.
	 */
	Audio26795 audio;
}
