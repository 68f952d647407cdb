/*
 * Connects an Audio26784 screen to the AudioService and brings the two into step. On connect it
 * stores the service, refreshes the seek bar and then reconciles playlists. An empty service takes
 * the screen's list; a matching list replaces the screen's list and the adapter's; a different
 * non-empty list is left untouched. After that it may start track 0 and refreshes the mode
 * indicators. On disconnect only serviceBound is cleared.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio26784 activity;

    PlaybackServiceConnection2(Audio26784 audio26784) {
        this.activity = audio26784;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or this cast throws.
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio26784.isPositionTraceOn();
        // Only the Paused state gets the extra call here; other states rely on updateSeekBar.
        if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
            this.activity.startProgressTimer();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // The service has nothing loaded yet: hand it this screen's playlist.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                // Player type 0 is set in both handover branches but not when the service holds a
                // different playlist.
                this.activity.audioService.setPlayerType(0);
                this.activity.audioService.setAutoPlay(Audio26784.isAutoStartEnabled());
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                // The screen keeps the service's Playlist object rather than its own, and the
                // adapter is pointed at that same object so the list shows what the service plays.
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.setPlayerType(0);
                this.activity.audioService.setAutoPlay(Audio26784.isAutoStartEnabled());
                Audio26784.isAutoStartEnabled();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio26784.isAutoStartEnabled();
            // This check runs whichever playlist branch was taken. The flag is cleared after
            // playTrack(0) so a later reconnect does not restart playback.
            if (this.activity.needsPlaybackSync) {
                this.activity.playTrack(0);
                this.activity.needsPlaybackSync = false;
            }
        }
        this.activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // audioService is not cleared here, so code that only checks audioService != null still
        // sees the old reference.
        this.activity.serviceBound = false;
    }
}
