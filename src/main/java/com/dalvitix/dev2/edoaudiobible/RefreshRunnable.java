/*
 * Expands the playlist of the refresher's target and then refreshes its list, in that order.
 */
package com.dalvitix.dev2.edoaudiobible;

final class RefreshRunnable implements Runnable {
   final PlaylistRefresher owner;

   RefreshRunnable(PlaylistRefresher refresher) {
      this.owner = refresher;
   }

   public final void run() {
      this.owner.target.expandPlaylist();
      this.owner.target.refreshList();
   }
}
