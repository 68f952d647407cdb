/*
 * Reconciles Audio26798's playlist with the audio cache service in the background. doInBackground
 * checks each item's cache record, clears stale downloaded flags and sets play states. It returns
 * whether anything was written, and onPostExecute refreshes the list adapter if so. audio has no
 * constructor argument, so it must be assigned before execute. With no playback service only
 * downloaded flags are checked. Every loop stops early once the task is cancelled.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class ScanCacheTask extends AsyncTask {
    Audio26798 audio;

    protected final Object doInBackground(Object... objects) {
        boolean cacheUpdated;
        // Missing playlist or cache service returns false, so the adapter is not refreshed.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            cacheUpdated = false;
        } else {
            boolean cacheEnabled = Settings.isCacheEnabled();
            boolean autoDownload = Settings.isAutoDownloadEnabled();
            if (this.audio.audioService != null) {
                Playlist currentPlaylist = this.audio.audioService.getPlaylist();
                boolean isCurrentPlaylist = this.audio.playlist.matches(currentPlaylist);
                // When the service plays another playlist, items are compared with
                // AudioItem.empty(). The status step below also requires isCurrentPlaylist, so no
                // item gets a play state.
                AudioItem currentTrack = isCurrentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                cacheUpdated = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem playlistItem = this.audio.playlist.getItem(i);
                    if (playlistItem != null) {
                        String itemId = playlistItem.getUri();
                        boolean isCurrentTrack = playlistItem.isSameAs(currentTrack);
                        if (this.audio.audioCacheService.hasItem(itemId)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(itemId);
                            // Example: with caching off, a downloaded item is unmarked and
                            // cacheUpdated becomes true, whatever isCached says.
                            if (cacheItem.isDownloaded() && (!cacheEnabled || !this.audio.isCached(itemId))) {
                                this.audio.audioCacheService.setItemDownloaded(itemId, false);
                                cacheUpdated = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued item that is not live is requested again when auto-download is on.
                            // This alone never sets cacheUpdated.
                            if (autoDownload && cacheState == CacheState.QUEUED) {
                                if (playlistItem.isDownloadable() && !playlistItem.getType().isLive()) {
                                    this.audio.audioCacheService.requestDownload(playlistItem.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentTrack)) {
                                this.audio.audioCacheService.setItemStatus(itemId, CacheState.STOPPED);
                                cacheUpdated = true;
                            }
                        }
                        // The current track is set to STREAMING or PLAYING while playing and to
                        // PAUSED when paused, even without a cache record. Each write sets
                        // cacheUpdated, so a pass with the current track playing or paused always
                        // returns true. Neither playing nor paused writes nothing.
                        if (isCurrentPlaylist && isCurrentTrack) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setItemStatus(itemId, CacheState.STREAMING);
                                    cacheUpdated = true;
                                } else {
                                    this.audio.audioCacheService.setItemStatus(itemId, CacheState.PLAYING);
                                    cacheUpdated = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setItemStatus(itemId, CacheState.PAUSED);
                                cacheUpdated = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only the downloaded-flag cleanup runs; play states
                // stay as they are.
                int count = this.audio.playlist.size();
                cacheUpdated = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem playlistItem = this.audio.playlist.getItem(i);
                    if (playlistItem != null) {
                        String itemId = playlistItem.getUri();
                        if (this.audio.audioCacheService.hasItem(itemId) && this.audio.audioCacheService.getItem(itemId).isDownloaded() && (!cacheEnabled || !this.audio.isCached(itemId))) {
                            this.audio.audioCacheService.setItemDownloaded(itemId, false);
                            cacheUpdated = true;
                        }
                    }
                }
            }
        }
        return new Boolean(cacheUpdated);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object object) {
        Boolean result = (Boolean) object;
        // A cancelled task or an unchanged cache skips notifyDataSetChanged; a null adapter is
        // tolerated.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
