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
        // The binder must be a ServiceBinder for an AudioService; anything else throws
        // ClassCastException.
        audio.service = (AudioService) ((ServiceBinder) iBinder).getService();
        audio.serviceBound = true;
        audio.onServiceBound();
        Audio26799.stopProgressUpdates();
        if (audio.service.getState() == PlayerState.Paused) {
            Audio26799.restorePausedState(audio);
        }

        // service was already used above, so in practice only a missing playlist exits here.
        if (audio.playlist == null || audio.service == null) {
            Audio26799.updateControls(audio);
            return;
        }

        Playlist playlist = audio.service.getPlaylist();
        // An empty or null service playlist receives this one. A nonempty one replaces the local
        // playlist only when both share a source.
        if (playlist != null && playlist.getCount() != 0) {
            if (audio.playlist.hasSameSource(playlist)) {
                audio.playlist = playlist;
                audio.service.selectTrack(0);
                AudioService audioService = audio.service;
                int i2 = Audio26799.getPlaybackIndex();
                audioService.setPlaybackIndex(i2);
                Audio26799.getPlaybackIndex();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
        } else {
            audio.service.setPlaylist(audio.playlist);
            audio.service.selectTrack(0);
            AudioService audioService = audio.service;
            int i2 = Audio26799.getPlaybackIndex();
            audioService.setPlaybackIndex(i2);
        }

        Audio26799.getPlaybackIndex();
        // Pending state is applied only once the playlist is settled.
        if (audio.resumePending) {
            Audio26799.applyPendingState(audio);
            Audio26799.applyPendingUi(audio);
        }
        Audio26799.updateControls(audio);
    }

    /**
     * Only the flag is cleared; service keeps its old reference.
     */
    public final void onServiceDisconnected(ComponentName componentName) {
        audio.serviceBound = false;
    }
}
