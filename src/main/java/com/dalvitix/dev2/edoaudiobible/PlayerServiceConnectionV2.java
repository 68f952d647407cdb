/*
 * Connects an Audio26777 to its AudioService. On connect it stores the service, notifies the
 * activity and starts the position timer if playback is paused, then reconciles playlists. A
 * matching non-empty service playlist is adopted by the activity and its adapter; an empty or
 * missing one is replaced by the activity's. With startOnConnect set the first track is played,
 * and the icons are refreshed in every case.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionV2
    implements ServiceConnection
{
    final Audio26777 audio;

    PlayerServiceConnectionV2(Audio26777 audio26777)
    {
        audio = audio26777;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.audioServiceBound = true;
        audio.onAudioServiceBound();
        Audio26777.isPositionTraceOn();
        // A paused player keeps a fixed position, so the timer is started here to display it after
        // binding.
        if (audio.audioService.getPlayerState() == PlayerState.Paused)
        {
            Audio26777.startPositionTimer(audio);
        }
        // audioService was assigned just above, so this mainly guards the playlist; with no
        // playlist only the icon refresh runs.
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist that does not match is left in place, and the activity
            // keeps its own list.
            if (playlist != null && playlist.size() != 0)
            {
                // Adopt the service's playlist when it matches the one shown here
                if (audio.playlist.matches(playlist))
                {
                    // After this both references point to the same Playlist object, so changes
                    // through the service show in the activity.
                    audio.playlist = playlist;
                    audio.audioService.setPlayerType(0);
                    AudioService audioservice = audio.audioService;
                    audioservice.setAutoPlay(Audio26777.isAutoPlayEnabled());
                    Audio26777.isAutoPlayEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                // An empty or null service playlist is replaced by the activity's, with player
                // type 0 and the auto-play setting.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                AudioService audioservice1 = audio.audioService;
                audioservice1.setAutoPlay(Audio26777.isAutoPlayEnabled());
            }
            Audio26777.isAutoPlayEnabled();
            if (audio.startOnConnect)
            {
                // Play starts only after the playlists are reconciled, so the service plays the
                // list shown here.
                Audio26777.playFirstTrack(audio);
                Audio26777.clearListRefresh(audio);
            }
        }
        Audio26777.refreshIcons(audio);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its reference.
        audio.audioServiceBound = false;
    }
}
