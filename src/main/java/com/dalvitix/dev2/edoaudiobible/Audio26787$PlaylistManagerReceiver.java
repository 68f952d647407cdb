/*
 * Carries the playlist manager service's results into the activity. On LOADED or EXPANDED it takes
 * the manager's current playlist and applies the repeat mode and play order saved in preferences.
 * It merges in the service's current track through applyPlaylist and rebuilds the list and
 * indicators. When the audio service had no playlist or a matching one, it also hands the playlist
 * to the service. NOT_LOADED falls back to expanding the playlist from resources, and an expansion
 * error hides the refresh spinner. Only LOADED also saves the playlist and resyncs the seek bar.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26787$PlaylistManagerReceiver
extends BroadcastReceiver {
    final Audio26787 activity;

    public Audio26787$PlaylistManagerReceiver(Audio26787 audio26787) {
        this.activity = audio26787;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts at 1 and drops to 0 when the service is unbound or holds a different playlist; a
        // service with no playlist still counts as a match.
        int applyToService = 1;
        String action = intent.getAction();
        if ("com.dalvitix.dev2.edoaudiobible.Audio26787.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Read as: no service, or (a service playlist that exists and doesn't match the
            // screen's).
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.currentPlaylist)) {
                applyToService = 0;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            // The loaded playlist comes through the manager's static current playlist, not through
            // the intent.
            Playlist playlist = Audio26787_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.currentPlaylist = playlist;
                // The user's stored modes override whatever modes the loaded playlist carries.
                this.activity.currentPlaylist.setRepeatMode(repeatMode);
                this.activity.currentPlaylist.setPlayOrder(playOrder);
                // applyPlaylist copies the service's current track and player state into the
                // playlist before the list is rebuilt from it.
                Audio26787.applyPlaylist(this.activity, this.activity.currentPlaylist);
                Audio26787.refreshListAdapter(this.activity, this.activity.getListView());
                Audio26787.refreshIndicators(this.activity);
                // Written back at once, now carrying the modes just set.
                this.activity.savePlaylist();
                if (applyToService != 0) {
                    this.activity.audioService.setPlaylist(this.activity.currentPlaylist);
                    this.activity.audioService.setPlayerType(0);
                }
                Audio26787.stateUpdateFlag();
                this.activity.refreshSeekBar();
                Audio26787.positionUpdateFlag();
                // A paused track restarts the blinking current time (stopProgressTicker starts the
                // ticker), as a Paused broadcast would.
                if (this.activity.audioService != null && this.activity.isPlayingCurrentPlaylist()
                        && this.activity.audioService.getPlayerState() == PlayerState.Paused) {
                    Audio26787.stopProgressTicker(this.activity);
                }
                Audio26787.cacheUpdateFlag();
            }
        } else if ("com.dalvitix.dev2.edoaudiobible.Audio26787.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            this.activity.expandPlaylist();
        } else if ("com.dalvitix.dev2.edoaudiobible.Audio26787.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.currentPlaylist)) {
                applyToService = 0;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist playlist = Audio26787_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.currentPlaylist = playlist;
                this.activity.currentPlaylist.setRepeatMode(repeatMode);
                this.activity.currentPlaylist.setPlayOrder(playOrder);
                Audio26787.applyPlaylist(this.activity, this.activity.currentPlaylist);
                Audio26787.refreshListAdapter(this.activity, this.activity.getListView());
                Audio26787.refreshIndicators(this.activity);
                if (applyToService != 0) {
                    this.activity.audioService.setPlaylist(this.activity.currentPlaylist);
                    this.activity.audioService.setPlayerType(0);
                }
                Audio26787.cacheUpdateFlag();
            }
            // Hidden whether or not a playlist came back, ending the spinner that expandPlaylist
            // showed.
            this.activity.hideProgressIndicator();
        } else if (!"com.dalvitix.dev2.edoaudiobible.Audio26787.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.dalvitix.dev2.edoaudiobible.Audio26787.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches here; PLAYLIST_SAVED needs no action.
            String status = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a status that isn't a PlaylistStatus constant. Only
                // ERROR_EXPANDING is acted on, because only an expansion shows the spinner.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
