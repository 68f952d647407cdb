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
        // The cast throws ClassCastException unless the service returns a LocalBinder.
        LocalBinder binder = (LocalBinder)ibinder;
        activity.audioService = (AudioService)binder.getService();
        activity.serviceBound = true;
        Radio33280.access$3700();
        activity.onAudioServiceReady();
        // A paused player is resumed through access$6300 only when shouldResumeOnConnect allows
        // it.
        if(activity.audioService != null && activity.shouldResumeOnConnect() && activity.audioService.getState() == PlayerState.Paused)
        {
            Radio33280.access$6300(activity);
        }
        if(activity.currentPlaylist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by ours. A non-empty one is adopted
            // only if it is equivalent; otherwise neither side changes.
            if(playlist != null && playlist.size() != 0)
            {
                // Adopt the service's playlist when it holds the same content
                if(activity.currentPlaylist.isEquivalentTo(playlist))
                {
                    // The activity and its adapter switch to the service's own instance so both
                    // refer to the same playlist object.
                    activity.currentPlaylist = playlist;
                    activity.audioService.setPlaybackOption(3);
                    activity.audioService.setQueueOption(Radio33280.access$4400());
                    Radio33280.access$4400();
                    android.widget.ListAdapter listadapter = activity.getListAdapter();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)listadapter;
                    if(playlistadapter != null)
                    {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                activity.audioService.setPlaylist(activity.currentPlaylist);
                activity.audioService.setPlaybackOption(3);
                activity.audioService.setQueueOption(Radio33280.access$4400());
            }
            Radio33280.access$4400();
            // access$6900 and then access$7000 run only after the playlist is settled.
            if(activity.resumeRequested)
            {
                Radio33280.access$6900(activity);
                Radio33280.access$7000(activity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
