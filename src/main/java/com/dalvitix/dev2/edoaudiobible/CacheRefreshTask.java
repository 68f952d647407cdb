/*
 * Runs on a background thread to compare each playlist item's cache record with storage, network
 * and player state. It reads the activity's playlist, cacheService and audioService fields and
 * writes changes back only through cacheService. If anything changed and the task was not
 * cancelled, onPostExecute refreshes the list adapter on the UI thread. With no audioService
 * bound, only the downloaded flags are checked.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/* Brings the cache states of the playlist items in line with the player; returns whether anything changed. */
final class CacheRefreshTask extends AsyncTask {
    Audio26783 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed;
        // With no playlist or no cache service there is nothing to compare, so the task reports no
        // change and the list is not refreshed.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            changed = false;
            return new Boolean(changed);
        }
        // Storage and network availability are read once per run, so every item in this pass is
        // judged against the same values.
        boolean storageAvailable = Settings.isStorageAvailable();
        boolean networkAvailable = Settings.isNetworkAvailable();
        if (this.activity.audioService != null) {
            boolean samePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            // When the service plays a different playlist, AudioItem.empty() stands in for the
            // current item, so no item here counts as current.
            AudioItem current = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.activity.playlist.size();
            changed = false;
            // isCancelled is checked before each item, so a cancel ends the loop early; AsyncTask
            // then calls onCancelled instead of onPostExecute, and the partial result is dropped.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem audioItem = this.activity.playlist.getItem(i);
                if (audioItem != null) {
                    String url = audioItem.getUri();
                    boolean isCurrent = audioItem.isSameAs(current);
                    if (this.activity.cacheService.hasItem(url)) {
                        CacheItem cacheItem = this.activity.cacheService.getItem(url);
                        // A downloaded flag is cleared when storage is unavailable or the file is
                        // no longer cached. For example, if storage is unavailable, every
                        // downloaded item is reset, even when its file still exists.
                        if (cacheItem.isDownloaded() && !(storageAvailable && this.activity.isCached(url))) {
                            this.activity.cacheService.setItemDownloaded(url, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // While the network is up, queued items have their download requested
                        // again. Live and non-downloadable items are skipped, and this branch
                        // never sets changed.
                        if (networkAvailable && state == CacheState.QUEUED) {
                            if (audioItem.isDownloadable() && !audioItem.getType().isLive()) {
                                this.activity.cacheService.requestDownload(audioItem.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            this.activity.cacheService.setItemStatus(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item's state is set again on every run, so changed is true
                    // whenever the player is playing or paused, even if the state was already
                    // correct. This step does not depend on hasItem.
                    if (samePlaylist && isCurrent) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.cacheService.setItemStatus(url, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.activity.cacheService.setItemStatus(url, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.cacheService.setItemStatus(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without a player only stale downloaded flags are cleared; PLAYING and STREAMING
            // marks are left as they are.
            int count = this.activity.playlist.size();
            changed = false;
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem audioItem = this.activity.playlist.getItem(i);
                if (audioItem != null) {
                    String url = audioItem.getUri();
                    if (this.activity.cacheService.hasItem(url)) {
                        if (this.activity.cacheService.getItem(url).isDownloaded() && !(storageAvailable && this.activity.isCached(url))) {
                            this.activity.cacheService.setItemDownloaded(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean bool = (Boolean) result;
        // The adapter is refreshed only if the task was not cancelled and at least one record
        // changed. The adapter can be null before the list is set up.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
