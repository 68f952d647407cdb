/*
 * Handles binding to the audio playback service for Audio26800: on connect it stores the service,
 * refreshes the seek bar and reconciles the screen's playlist with the service's. If the service
 * has no tracks, it receives this screen's playlist. If the two match, the screen adopts the
 * service's instance. A different, non-empty service playlist is left alone. A pending playback
 * request is then honoured once, and the shuffle and repeat indicators are redrawn. Disconnecting
 * only clears the connected flag.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection
{
final Audio26800 audio;

AudioServiceConnection5(Audio26800 audio)
{
this.audio = audio;
}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        // The service must be stored before the seek-bar refreshes read it.
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.serviceConnected = true;
        audio.refreshSeekBar();
        audio.refreshSeekBar();
        if(audio.audioService.getPlayerState() == PlayerState.Paused)
            audio.ticker.start();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                audio.audioService.setAutoPlay(Audio26800.getPlaybackMode());
            } else
            if(audio.playlist.matches(playlist))
            {
                // Using the service's instance, and pointing the adapter at it, keeps the screen,
                // its list and the service on one Playlist object.
                audio.playlist = playlist;
                audio.audioService.setPlayerType(0);
                audio.audioService.setAutoPlay(Audio26800.getPlaybackMode());
                Audio26800.getPlaybackMode();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }
            Audio26800.getPlaybackMode();
            if(audio.playbackSyncPending)
            {
                // playbackSyncPending is cleared after playTrack(0), so the request runs on one
                // connection only.
                audio.playTrack(0);
                audio.playbackSyncPending = false;
            }
        }
        // Runs even when there is no playlist.
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
    {
        // audioService is left assigned; only serviceConnected reports the loss.
        audio.serviceConnected = false;
    }
}
