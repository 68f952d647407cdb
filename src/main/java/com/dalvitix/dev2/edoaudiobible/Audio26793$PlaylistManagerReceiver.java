/*
 * Applies the playlist manager's results to the playlist screen. On a load or an expansion it
 * takes the manager's shared current playlist, gives it the repeat and shuffle modes stored in the
 * preferences, syncs it with AudioService, binds it to the list and redraws the mode indicators. A
 * failed load starts a fresh build and expansion through refreshPlaylist. Expansion results and
 * expansion errors also take down the refresh spinner.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26793$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio26793 activity;

  public Audio26793$PlaylistManagerReceiver(Audio26793 activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      RepeatMode repeatMode;
      PlayOrder playOrder;
      // Decided before listPlaylist is replaced: the service gets the new list directly only if it
      // holds no playlist or is already playing the old one, so a different playlist in use is
      // left alone.
      boolean bindList = this.activity.audioService != null &&
          (this.activity.audioService.getPlaylist() == null ||
          this.activity.audioService.getPlaylist().matches(this.activity.listPlaylist));
      // The modes come from the preferences, so the user's stored choices win over whatever the
      // loaded playlist carries.
      repeatMode = this.activity.getRepeatMode();
      playOrder = this.activity.getPlaylistMode();

      Playlist playlist = Audio26793_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {

        this.activity.listPlaylist = playlist;
        this.activity.listPlaylist.setRepeatMode(repeatMode);
        this.activity.listPlaylist.setPlayOrder(playOrder);
        // syncPlaylist carries the service's current track and player state into the new list
        // before bindList draws it.
        this.activity.syncPlaylist(this.activity.listPlaylist);

        this.activity.bindList(this.activity.getListView());

        this.activity.applyPlaylistModes();
        // The list, now holding the applied modes, is written back to the save file right after
        // loading.
        this.activity.requestPlaylistSave();
        if (bindList) {
          this.activity.audioService.setPlaylist(this.activity.listPlaylist);
          this.activity.audioService.setPlayerType(0);
        }
        // Refreshed after binding, so the bar, time and buttons reflect the new list; a paused
        // service restarts the time blinking.
        this.activity.updateSeekBar();
        if (this.activity.audioService != null) {
          if (this.activity.isPlayingCurrentPlaylist() &&
              this.activity.audioService.getPlayerState() == PlayerState.Paused) {
            this.activity.showPausedState();
          }
        }
      }
    } else if ("com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // Nothing usable was loaded, so the playlist is built and expanded anew, which shows the
      // refresh spinner again.
      this.activity.refreshPlaylist();
    } else if ("com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // Nothing to do once the playlist is saved.
    } else if ("com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean bindList = this.activity.audioService != null &&
          (this.activity.audioService.getPlaylist() == null ||
          this.activity.audioService.getPlaylist().matches(this.activity.listPlaylist));
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getPlaylistMode();

      Playlist playlist = Audio26793_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {

        this.activity.listPlaylist = playlist;
        this.activity.listPlaylist.setRepeatMode(repeatMode);
        this.activity.listPlaylist.setPlayOrder(playOrder);
        this.activity.syncPlaylist(this.activity.listPlaylist);

        this.activity.bindList(this.activity.getListView());

        this.activity.applyPlaylistModes();
        if (bindList) {
          this.activity.audioService.setPlaylist(this.activity.listPlaylist);
          this.activity.audioService.setPlayerType(0);
        }
      }
      // The spinner goes even when the manager had no current playlist to hand over.
      this.activity.hideRefreshProgress();
    } else if ("com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.ERROR".equals(action)) {
      String sStatus = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS");

      if (sStatus != null) {
        // sStatus must name a PlaylistStatus constant or valueOf throws; only ERROR_EXPANDING has
        // an effect, clearing the spinner.
        PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
        switch (status) {
          case ERROR_EXPANDING:
            this.activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
