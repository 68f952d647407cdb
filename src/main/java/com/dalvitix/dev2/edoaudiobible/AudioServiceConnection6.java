/*
 * Binds the activity to the playback service. On connect it stores the service, refreshes the seek
 * bar and status, and restarts the progress helper when playback is paused. It then reconciles the
 * activity's playlist with the service's: a matching non-empty service playlist replaces the
 * activity's own and is handed to the list adapter, while an empty or missing one is overwritten
 * by the activity's playlist. onServiceReady runs last in every case.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
   final Audio26804 activity;

   AudioServiceConnection6(Audio26804 audio) {
      this.activity = audio;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder is cast to ServiceBinder, so any other binder type makes this throw.
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      this.activity.updateSeekBar();
      Audio26804.refreshStatus();
      boolean paused;
      Playlist servicePlaylist;
      AudioService service;
      Playlist playlist;
      if(this.activity.audioService.getPlayerState() == PlayerState.Paused) {
         paused = true;
      } else {
         paused = false;
      }

      if(paused) {
         this.activity.progressHelper.start();
      }

      // Without an activity playlist, no syncing or pending play happens, but onServiceReady below
      // still runs.
      if(this.activity.playlist != null && this.activity.audioService != null) {
         servicePlaylist = this.activity.audioService.getPlaylist();
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.activity.playlist.matches(servicePlaylist)) {
               this.activity.playlist = servicePlaylist;
               // The player type is set to 0 in both branches.
               this.activity.audioService.setPlayerType(0);
               service = this.activity.audioService;
               boolean autoPlay = Audio26804.isAutoPlayEnabled();
               service.setAutoPlay(autoPlay);
               Audio26804.isAutoPlayEnabled();
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            service = this.activity.audioService;
            playlist = this.activity.playlist;
            service.setPlaylist(playlist);
            this.activity.audioService.setPlayerType(0);
            service = this.activity.audioService;
            boolean autoPlay = Audio26804.isAutoPlayEnabled();
            service.setAutoPlay(autoPlay);
         }

         Audio26804.isAutoPlayEnabled();
         // Track 0 is played before the pending flag is cleared.
         if(this.activity.pendingPlaylistSync) {
            this.activity.playTrack(0);
            this.activity.pendingPlaylistSync = false;
         }
      }

      Audio26804.onServiceReady(this.activity);
   }

   public final void onServiceDisconnected(ComponentName name) {
      // Only the bound flag is cleared; the audioService reference stays set.
      this.activity.serviceBound = false;
   }
}
