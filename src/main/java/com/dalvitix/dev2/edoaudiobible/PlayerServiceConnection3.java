/*
 * On bind, stores the AudioService, marks it bound, refreshes player state and starts the progress
 * timer if the player is paused. It then reconciles the activity and service playlists, applies
 * player type 0 and the auto-play setting when they share one, and plays track 0 once if autoStart
 * is set. Disconnect only clears serviceBound.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
   final Audio26795 audioActivity;

   PlayerServiceConnection3(Audio26795 audioActivityRef) {
      this.audioActivity = audioActivityRef;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // Assumes the binder is a ServiceBinder; any other binder throws ClassCastException.
      this.audioActivity.audioService = (AudioService)((ServiceBinder)binder).getService();
      audioActivity.serviceBound = true;
      audioActivity.updatePlayerState();
      Audio26795.isPositionTraceOn();
      // A service that is already paused starts the time blinking after the state refresh.
      if (this.audioActivity.audioService.getPlayerState() == PlayerState.Paused) {
         this.audioActivity.startProgressTimer();
      }

      if (this.audioActivity.playlist != null && this.audioActivity.audioService != null) {
         Playlist servicePlaylist = this.audioActivity.audioService.getPlaylist();
         // A non-empty service playlist is adopted only when it matches; otherwise it is
         // left alone. A null or empty one is replaced by ours.
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            // On a match, the activity and its adapter switch to the service's own playlist
            // object, so both refer to the same instance.
            if (this.audioActivity.playlist.matches(servicePlaylist)) {
               this.audioActivity.playlist = servicePlaylist;
               this.audioActivity.audioService.setPlayerType(0);
               AudioService service = this.audioActivity.audioService;
               service.setAutoPlay(Audio26795.isAutoPlayEnabled());
               Audio26795.isAutoPlayEnabled();
               PlaylistAdapter adapter = (PlaylistAdapter) this.audioActivity.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);
            this.audioActivity.audioService.setPlayerType(0);
            AudioService service = this.audioActivity.audioService;
            service.setAutoPlay(Audio26795.isAutoPlayEnabled());
         }

         Audio26795.isAutoPlayEnabled();
         // Runs only when the activity has a playlist. autoStart is cleared after playing, so a
         // later reconnect does not start playback again.
         if (this.audioActivity.autoStart) {
            this.audioActivity.playTrack(0);
            this.audioActivity.autoStart = false;
         }
      }

      this.audioActivity.refreshIndicators();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService still holds the old reference.
      this.audioActivity.serviceBound = false;
   }
}
