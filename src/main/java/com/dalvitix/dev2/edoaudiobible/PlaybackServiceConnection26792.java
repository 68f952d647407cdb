/*
 * Handles Audio26792 binding to the playback service: it stores the service, refreshes the
 * controls and shows the paused state if needed, then reconciles playlists. A non-empty matching
 * service playlist replaces the screen's own and is given to the adapter; a null or empty one is
 * replaced by the screen's playlist. A set autoPlay flag then starts playback and clearAutoPlay is
 * called. onPlaybackServiceReady runs last on every connect.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection26792
  implements ServiceConnection
{
  final Audio26792 audio;

  PlaybackServiceConnection26792(Audio26792 audio)
  {
    this.audio = audio;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.audio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.audio.audioServiceBound = true;
    this.audio.updateControls();
    Audio26792.refreshControls();
    if (this.audio.audioService.getPlayerState() == PlayerState.Paused)
      this.audio.showPausedState();
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist localPlaylist = this.audio.audioService.getPlaylist();
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // A non-empty service playlist that does not match is left alone, so the screen and the
        // service keep different lists.
        if (this.audio.playlist.matches(localPlaylist))
        {
          this.audio.playlist = localPlaylist;
          this.audio.audioService.setPlayerType(0);
          AudioService localAudioService2 = this.audio.audioService;
          localAudioService2.setAutoPlay(Audio26792.loadPlayMode());
          Audio26792.loadPlayMode();
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.setPlayerType(0);
        AudioService localAudioService1 = this.audio.audioService;
        localAudioService1.setAutoPlay(Audio26792.loadPlayMode());
      }
      Audio26792.loadPlayMode();
      if (this.audio.autoPlay)
      {
        this.audio.startPlayback();
        this.audio.clearAutoPlay();
      }
    }
    this.audio.onPlaybackServiceReady();
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.audio.audioServiceBound = false;
  }
}
