/*
 * Connects Audio26799 to the playback service once it binds. The screen stores the service, sets
 * serviceBound, refreshes the seek bar and starts progressTicker if the service reports Paused. It
 * then reconciles playlists. A non-empty service playlist that matches the screen's replaces the
 * screen's object and feeds the adapter. A null or empty one receives the screen's playlist
 * instead. Either way, player type 0 and the auto-play setting go to the service before a pending
 * resume plays track 0.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final Audio26799 audio;

    AudioServiceConnection4(Audio26799 audio26799) {
        audio = audio26799;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast requires the binder to be a ServiceBinder; any other binder throws
        // ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio26799.stopProgressUpdates();
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            audio.progressTicker.start();
        }

        // audioService was already used above, so in practice only a missing playlist exits here.
        if (audio.playlist == null || audio.audioService == null) {
            Audio26799.updateControls(audio);
            return;
        }

        Playlist playlist = audio.audioService.getPlaylist();
        if (playlist != null && playlist.size() != 0) {
            // A non-matching service playlist changes nothing: each side keeps its own playlist
            // and auto-play is not pushed.
            if (audio.playlist.matches(playlist)) {
                audio.playlist = playlist;
                audio.audioService.setPlayerType(0);
                AudioService audioService = audio.audioService;
                boolean autoPlay = Audio26799.isAutoPlayEnabled();
                audioService.setAutoPlay(autoPlay);
                Audio26799.isAutoPlayEnabled();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
        } else {
            audio.audioService.setPlaylist(audio.playlist);
            audio.audioService.setPlayerType(0);
            AudioService audioService = audio.audioService;
            boolean autoPlay = Audio26799.isAutoPlayEnabled();
            audioService.setAutoPlay(autoPlay);
        }

        Audio26799.isAutoPlayEnabled();
        // resumePending is consumed once, so a later reconnect does not start track 0 again.
        if (audio.resumePending) {
            audio.playTrack(0);
            audio.resumePending = false;
        }
        Audio26799.updateControls(audio);
    }

    /**
     * Only the flag is cleared; audioService keeps its old reference.
     */
    public final void onServiceDisconnected(ComponentName componentName) {
        audio.serviceBound = false;
    }
}
