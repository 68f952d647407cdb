/*
 * Runs in the background to bring the cache service's per-item entries in line with the activity's
 * playlist and the player, then asks the list to redraw on the UI thread if anything changed. With
 * a player bound, stale downloaded flags are cleared, queued downloads are re-requested when
 * auto-download is on, leftover PLAYING or STREAMING states become STOPPED, and the current item
 * takes the player's state. Without a player, only the downloaded flags are checked.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
   /**
    * Not set by the constructor; it must be assigned before execute, because doInBackground
    * dereferences it without a null check.
    */
   Audio26804 activity;

   CacheRefreshTask3() {
   }

   // Brings the cache entries of the playlist in line with the player's state; returns whether any entry changed.
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      // A missing playlist or cache service makes the task return false, so onPostExecute does
      // nothing.
      if(this.activity.playlist != null && this.activity.audioCacheService != null) {
         boolean cacheEnabled = Settings.isCacheEnabled();
         boolean autoDownload = Settings.isAutoDownloadEnabled();
         if(this.activity.audioService != null) {
            // When the service is on another playlist, isCurrentPlaylist is false. The
            // current-item update below then never runs, and every PLAYING or STREAMING entry is
            // set to STOPPED.
            boolean isCurrentPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            AudioItem currentItem;
            if(isCurrentPlaylist) {
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.activity.playlist.size();
            changed = false;

            // isCancelled is checked before each item, so a cancel stops the loop midway; changes
            // already written to the cache service remain.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if(this.activity.audioCacheService.hasItem(id)) {
                     CacheItem cacheItem = this.activity.audioCacheService.getItem(id);
                     // The downloaded flag is kept only when caching is on and the cached file
                     // exists.
                     if(cacheItem.isDownloaded() && !(cacheEnabled && this.activity.isTrackCached(id))) {
                        this.activity.audioCacheService.setItemDownloaded(id, false);
                        changed = true;
                     }

                     // Re-enqueuing a queued download does not count as a change, and it is
                     // skipped for a live stream.
                     CacheState state = cacheItem.getState();
                     // Example: with auto-download on, a QUEUED entry is re-requested. With it
                     // off, QUEUED falls through to the else-if, which touches only PLAYING or
                     // STREAMING entries, so the entry stays QUEUED.
                     if(autoDownload && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getType().isLive()) {
                           this.activity.audioCacheService.requestDownload(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                        this.activity.audioCacheService.setItemStatus(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // For the current item the STOPPED branch above never applies. If the player is
                  // neither playing nor paused, its PLAYING or STREAMING entry is therefore left
                  // unchanged.
                  if(isCurrentPlaylist && isCurrent) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.audioCacheService.setItemStatus(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.audioCacheService.setItemStatus(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.audioCacheService.setItemStatus(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no player bound, play states are untouched and only stale downloaded flags are
            // cleared.
            int count = this.activity.playlist.size();
            changed = false;

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String id = item.getUri();
                  if(this.activity.audioCacheService.hasItem(id) && this.activity.audioCacheService.getItem(id).isDownloaded()
                        && !(cacheEnabled && this.activity.isTrackCached(id))) {
                     this.activity.audioCacheService.setItemDownloaded(id, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      // Boxed because the raw AsyncTask passes the result to onPostExecute as an Object.
      return new Boolean(changed);
   }

   protected final void onCancelled() {
   }

   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // Only a true result triggers notifyDataSetChanged, so an unchanged cache causes no list
      // rebinding.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
