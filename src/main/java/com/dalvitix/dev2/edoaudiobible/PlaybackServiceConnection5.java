/*
 * Links the activity to the audio service and brings the service's playlist and the activity's
 * into agreement once connected. On connect it stores the service, marks it bound, refreshes
 * now-playing and may start blinking. It then either adopts a matching service playlist or gives
 * its own to a service that has none, and plays track 0 if needsInitialSync is set. Disconnect
 * only clears serviceBound.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection5 implements ServiceConnection
{
    final Radio33280 activity;

    PlaybackServiceConnection5(Radio33280 radioactivity)
    {
        activity = radioactivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a LocalBinder whose getService returns an AudioService, or the casts
        // throw ClassCastException.
        LocalBinder binder = (LocalBinder)ibinder;
        activity.audioService = (AudioService)binder.getService();
        activity.serviceBound = true;
        Radio33280.isPositionTraceOn();
        activity.updateNowPlaying();
        // A paused player starts the blinking only when the service plays this playlist.
        if(activity.audioService != null && activity.isCurrentPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
        {
            activity.startBlinking();
        }
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, receives the activity's playlist. A
            // non-empty one that does not match is left alone, and the activity keeps its own.
            if(playlist != null && playlist.size() != 0)
            {
                // Adopt the service's playlist when it holds the same content
                if(activity.playlist.matches(playlist))
                {
                    // The activity and its adapter switch to the service's instance, so all three
                    // refer to the same object.
                    activity.playlist = playlist;
                    activity.audioService.setPlayerType(3);
                    activity.audioService.setAutoPlay(Radio33280.isShowEnabled());
                    Radio33280.isShowEnabled();
                    android.widget.ListAdapter listadapter = activity.getListAdapter();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)listadapter;
                    if(playlistadapter != null)
                    {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.setPlayerType(3);
                activity.audioService.setAutoPlay(Radio33280.isShowEnabled());
            }
            Radio33280.isShowEnabled();
            // The first track is played, and the flag cleared, only after the playlist is settled.
            if(activity.needsInitialSync)
            {
                activity.playTrack(0);
                activity.needsInitialSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // audioService keeps its reference, so code that tests it for null still sees the old
        // service.
        activity.serviceBound = false;
    }
}
