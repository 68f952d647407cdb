/*
 * Connects the activity to the audio playback service: on connect it stores the service, refreshes
 * the seek bar and indicators, and reconciles the two playlists. If the service already holds a
 * non-empty playlist that matches the activity's, the activity adopts the service's instance and
 * points the adapter at it. If the service holds none, the activity's playlist is handed to the
 * service. A pending needsListRefresh then starts track 0 once. Disconnect only clears
 * isServiceBound.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PrimaryAudioServiceConnection
    implements ServiceConnection
{

    PrimaryAudioServiceConnection(Audio26796 audio26796)
    {
        audio = audio26796;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.isServiceBound = true;
        audio.refreshSeekBar();
        Audio26796.updatePlaybackStatus();
        // A paused player needs no progress ticks, so the timer is stopped.
        if (audio.audioService.getPlayerState() == PlayerState.Paused)
            audio.stopProgressTimer();
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist that does not match is left alone; the activity keeps
            // its own list and nothing is pushed to the service.
            if (playlist != null && playlist.size() != 0)
            {
                // Adopt the service's playlist when it matches the one shown here
                if (audio.playlist.matches(playlist))
                {
                    audio.playlist = playlist;
                    audio.audioService.setPlayerType(0);
                    AudioService audioservice = audio.audioService;
                    audioservice.setAutoPlay(Audio26796.loadPlayMode());
                    Audio26796.loadPlayMode();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                AudioService audioservice1 = audio.audioService;
                audioservice1.setAutoPlay(Audio26796.loadPlayMode());
            }
            Audio26796.loadPlayMode();
            if (audio.needsListRefresh)
            {
                // The flag is cleared after starting track 0, so a later reconnect does not
                // restart playback.
                audio.playTrack(0);
                audio.needsListRefresh = false;
            }
        }
        audio.refreshIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.isServiceBound = false;
    }

    final Audio26796 audio;
}
