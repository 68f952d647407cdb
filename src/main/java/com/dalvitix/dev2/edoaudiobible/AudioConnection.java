package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio32296's connection to AudioService (written like Radio33280's PlaybackServiceConnection5).
 * It hands the service this screen's playlist, or adopts the service's copy of it, and on a fresh
 * start plays the first track.
 */
final class AudioConnection implements ServiceConnection
{
    final Radio32296 radio;

    AudioConnection(Radio32296 radio32296)
    {
        radio = radio32296;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((LocalBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.refreshPlayback();
        // A player paused on this playlist is shown as the receivers show it.
        if(radio.isPlaylistActive() && radio.audioService.getPlayerState() == PlayerState.Paused)
        {
            radio.startBlinking();
        }
        if(radio.playlist != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by ours. A non-empty one is adopted
            // only if it is the same list; otherwise neither side changes.
            if(playlist != null && playlist.size() != 0)
            {
                if(radio.playlist.matches(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.setPlayerType(3);
                    radio.audioService.setAutoPlay(Radio32296.enabled);
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if(adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.setPlayerType(3);
                radio.audioService.setAutoPlay(Radio32296.enabled);
            }
            if(radio.initialLoad)
            {
                radio.playTrack(0);
                radio.initialLoad = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceConnected = false;
    }
}
