/*
 * Off the UI thread, reconciles the download and playback states stored in the cache service with
 * reality for the items of an Audio26799 playlist, then refreshes the list adapter if anything
 * changed. With an audio service bound, it also marks the service's current item as PLAYING,
 * STREAMING or PAUSED and resets stale PLAYING or STREAMING entries to STOPPED. Without a service,
 * it only clears download flags. The audio field must be assigned before execute(), because
 * doInBackground dereferences it without a check.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistStatusTask extends AsyncTask
{
	/**
	 * Set by the caller and read from the background thread, so the playlist and services it
	 * exposes are accessed off the UI thread.
	 */
	Audio26799 audio;

	@Override
	protected final Object doInBackground(Object params[])
    {
        boolean isCurrentPlaylist;
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile; false is returned,
        // so the adapter is left untouched.
        if(audio.playlist == null || audio.cacheService == null)
        {
            changed = false;
        } else
        {
            // With verifyFiles false, every downloaded entry is cleared below, since !verifyFiles
            // alone satisfies the test. With it true, only entries whose cachedFileExists check
            // fails are cleared.
            boolean verifyFiles = Settings.isCacheEnabled();
            boolean resumeQueued = Settings.isAutoDownloadEnabled();
            if(audio.audioService != null)
            {
                isCurrentPlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                // For a playlist the player is not using, compare against AudioItem.empty()
                // instead of the service's current item.
                AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                changed = false;
                int i = 0;
                while(i < count) 
                {
                    // Cancellation stops the scan between items. Changes already written to the
                    // cache service stay, and the partial flag is returned.
                    if(isCancelled())
                        break;
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if(audio.cacheService.hasItem(key))
                        {
                            CacheItem cacheItem = audio.cacheService.getItem(key);
                            // A cached entry whose file can't be confirmed is marked as not downloaded
                            if(cacheItem.isDownloaded() && (!verifyFiles || !audio.cachedFileExists(key)))
                            {
                                audio.cacheService.setItemDownloaded(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued download is requested again only for downloadable,
                            // non-live items. This does not set changed.
                            if(resumeQueued && state == CacheState.QUEUED)
                            {
                                if(item.isDownloadable() && !item.getType().isLive())
                                    audio.cacheService.requestDownload(item.getUri(), false, false);
                            } else
                            if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent))
                            {
                                // Example: with item 5 current, an item 2 still stored as PLAYING
                                // is set to STOPPED. Item 5 skips this branch and is restated just
                                // below.
                                audio.cacheService.setItemStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Only the current item of the service's own playlist is restated. When
                        // the service is neither playing nor paused, its stored state is left as
                        // found.
                        if(isCurrentPlaylist && isCurrent)
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.cacheService.setItemStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.cacheService.setItemStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.cacheService.setItemStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    i++;
                }
            } else
            {
                // Without an audio service no item can be current, so only the stale-download
                // check runs.
                int count = audio.playlist.size();
                changed = false;
                int i = 0;
                while(i < count) 
                {
                    if(isCancelled())
                        break;
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getUri();
                        if(audio.cacheService.hasItem(key) && audio.cacheService.getItem(key).isDownloaded()
                                && (!verifyFiles || !audio.cachedFileExists(key)))
                        {
                            audio.cacheService.setItemDownloaded(key, false);
                            changed = true;
                        }
                    }
                    i++;
                }
            }
        }
        return new Boolean(changed);
    }

	@Override
	protected final void onCancelled()
    {
    }

	@Override
	protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // onPostExecute runs on the UI thread, which notifyDataSetChanged needs. A false result or
        // a cancelled task skips the refresh.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
