/*
 * Handles the playlist manager service's broadcasts for the activity given to the constructor.
 * LOADED and EXPANDED take the manager's current playlist, give it the saved shuffle and repeat
 * modes, hand it to the player and redraw the list. NOT_LOADED starts an expansion from resources,
 * which later returns as EXPANDED. An ERROR with status ERROR_EXPANDING only removes the refresh
 * spinner, and SAVED is ignored.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26784$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Audio26784 activity;
  
  public Audio26784$PlaylistManagerReceiver(Audio26784 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      boolean playerUsingThisPlaylist;
      // This is decided before the activity's playlist is replaced below, so it compares the
      // player against the old playlist. It is true when the service is bound and either has no
      // playlist or holds one matching the old playlist.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist)))) {
    	  playerUsingThisPlaylist = false;
      } else {
    	  playerUsingThisPlaylist = true;
      }
      // The modes come from the saved preferences, so a freshly loaded playlist always takes the
      // user's current shuffle and repeat choice.
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlayOrder playOrder = this.activity.getPlaylistMode();
      // The loaded playlist does not travel in the intent; it is read from the manager's static
      // holder.
      Playlist currentPlaylist = Audio26784_PlaylistManager.getCurrentPlaylist();
      if (currentPlaylist != null)
      {
        this.activity.playlist = currentPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        this.activity.syncPlayerPlaylist(this.activity.playlist);
        this.activity.refreshList(this.activity.getListView());
        this.activity.updateModeIndicators();
        // A loaded playlist is written back at once. The expanded path skips this because the
        // expand request already asks the manager to save after expanding.
        this.activity.savePlaylist();
        if (playerUsingThisPlaylist)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.setPlayerType(0);
        }
        this.activity.updateSeekBar();
        // A paused player gets its progress ticker back, since the ticker only runs while paused.
        if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist()) && (this.activity.audioService.getPlayerState() == PlayerState.Paused))
        {
          this.activity.startProgressTimer();
        }
      }
    }
    else
    {
      if ("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // Nothing saved could be used, so the playlist is rebuilt from the resource arrays; the
        // result returns as PLAYLIST_EXPANDED.
        this.activity.expandPlaylist();
        return;
      }
      if ("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
    	boolean playerUsingThisPlaylist;
        if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist)))) {
        	playerUsingThisPlaylist = false;
        } else {
        	playerUsingThisPlaylist = true;
        }
        RepeatMode repeatMode = this.activity.getRepeatMode();
        PlayOrder playOrder = this.activity.getPlaylistMode();
        Playlist currentPlaylist = Audio26784_PlaylistManager.getCurrentPlaylist();
        if (currentPlaylist != null)
        {
          this.activity.playlist = currentPlaylist;
          this.activity.playlist.setRepeatMode(repeatMode);
          this.activity.playlist.setPlayOrder(playOrder);
          this.activity.syncPlayerPlaylist(this.activity.playlist);
          this.activity.refreshList(this.activity.getListView());
          this.activity.updateModeIndicators();
          if (playerUsingThisPlaylist)
          {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.setPlayerType(0);
          }
        }
        // The spinner is hidden even when the manager had no playlist to hand back.
        this.activity.hideRefreshProgress();
        return;
      }
      if (!"com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
        if ("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.ERROR".equals(action))
        {
          String status = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
          if (status != null) {
        	  // The STATUS extra must name a PlaylistStatus constant or valueOf throws; statuses
        	  // other than ERROR_EXPANDING are ignored.
        	  switch (PlaylistStatus.valueOf(status))
        	  {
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
  }
}
