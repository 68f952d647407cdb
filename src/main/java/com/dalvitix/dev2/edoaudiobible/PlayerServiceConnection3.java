package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the player service, reconciles the activity's playlist with the service's, and
 * starts playback when autoStart is set.
 */
final class PlayerServiceConnection3 implements ServiceConnection {
   final Audio26795 audioActivity;

   PlayerServiceConnection3(Audio26795 audioActivityRef) {
      this.audioActivity = audioActivityRef;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.audioActivity.audioService = (AudioService)((ServiceBinder)binder).getService();
      audioActivity.serviceBound = true;
      audioActivity.updatePlayerState();
      Audio26795 activity = this.audioActivity;
      Audio26795.access$3900();
      // A service that is already paused triggers access$6400 after the state refresh.
      if (this.audioActivity.audioService.getState() == PlayerState.Paused) {
         Audio26795.access$6400(this.audioActivity);
      }

      if (this.audioActivity.playlist != null && this.audioActivity.audioService != null) {
         Playlist servicePlaylist = this.audioActivity.audioService.getPlaylist();
         // A non-empty service playlist is adopted only when isSameAs matches; otherwise it is
         // left alone. A null or empty one is replaced by ours.
         if (servicePlaylist != null && servicePlaylist.getTrackCount() != 0) {
            if (this.audioActivity.playlist.isSameAs(servicePlaylist)) {
               // Taking the service's instance makes the activity and the service share one
               // playlist object.
               this.audioActivity.playlist = servicePlaylist;
               this.audioActivity.audioService.selectTrack(0);
               AudioService service = this.audioActivity.audioService;
               Audio26795 modeSource = this.audioActivity;
               service.setPlaybackMode(Audio26795.access$4600());
               Audio26795 refreshTarget = this.audioActivity;
               Audio26795.access$4600();
               PlaylistAdapter adapter = (PlaylistAdapter) this.audioActivity.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);
            this.audioActivity.audioService.selectTrack(0);
            AudioService service = this.audioActivity.audioService;
            Audio26795 modeSource = this.audioActivity;
            service.setPlaybackMode(Audio26795.access$4600());
         }

         Audio26795 refreshTarget = this.audioActivity;
         Audio26795.access$4600();
         // autoStart only takes effect when the activity has a playlist.
         if (this.audioActivity.autoStart) {
            Audio26795.access$7200(this.audioActivity);
            Audio26795.access$7300(this.audioActivity);
         }
      }

      // Runs whether or not a playlist exists.
      Audio26795.access$6700(this.audioActivity);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its reference.
      this.audioActivity.serviceBound = false;
   }
}
