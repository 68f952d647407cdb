/*
 * Reacts to the playlist manager's broadcasts for the activity passed in at construction. A loaded
 * or expanded playlist is taken from the manager's static slot and given the repeat mode and play
 * order stored in preferences. It is then handed to the player service and shown in the list, and
 * a loaded one is also saved back. A failed load falls back to expanding the playlist. An expand
 * error only hides the refresh progress, and the saved broadcast changes nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26781$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio26781 activity;

    public Audio26781$PlaylistManagerReceiver(final Audio26781 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // updateService stays true only when a service is bound and either has no playlist or
            // holds one matching the activity's playlist. It is worked out before that playlist is
            // replaced below.
            boolean updateService = true;
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            // The modes come from preferences rather than from the loaded playlist, so the user's
            // latest choice wins over what was stored with it.
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final PlayOrder playlistMode = this.activity.getPlaylistMode();
            // A null playlist from the manager leaves the activity unchanged for this broadcast.
            final Playlist playlist = Audio26781_PlaylistManager.getPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                // syncServicePlaylist moves the service to the new playlist, keeping its current
                // track where it can; then the adapter, the indicators and the stored copy follow.
                Audio26781.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio26781.refreshList(this.activity, this.activity.getListView());
                Audio26781.updateIndicators(this.activity);
                this.activity.savePlaylist();
                // The playlist is pushed again only when the service had none or held a matching
                // one beforehand; a service on another playlist keeps that one.
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.setPlayerType(0);
                }
                Audio26781.isPlaybackTraceOn();
                this.activity.updateSeekBar();
                Audio26781.isPositionTraceOn();
                // A paused service on this playlist restarts the blinking of the elapsed time.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getPlayerState() == PlayerState.Paused) {
                    Audio26781.startTimeBlink(this.activity);
                }
                Audio26781.isCacheTraceOn();
            }
        }
        else if ("com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be loaded, so it is built afresh; expandPlaylist also
            // starts the refresh progress.
            this.activity.expandPlaylist();
        }
        else if ("com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as for a load but without saving, since expandPlaylist already asked the
            // manager to save after expanding.
            boolean updateService = true;
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                updateService = false;
            }
            final RepeatMode repeatMode = this.activity.getRepeatMode();
            final PlayOrder playlistMode = this.activity.getPlaylistMode();
            final Playlist playlist = Audio26781_PlaylistManager.getPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                Audio26781.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio26781.refreshList(this.activity, this.activity.getListView());
                Audio26781.updateIndicators(this.activity);
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.setPlayerType(0);
                }
                Audio26781.isCacheTraceOn();
            }
            // Progress is hidden even when no playlist came back, ending the spinner that
            // expandPlaylist started.
            this.activity.hideProgressAction();
        }
        else if ("com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                final PlaylistStatus status;
                // An unknown status name ends handling without touching the screen.
                try {
                    status = PlaylistStatus.valueOf(stringExtra);
                }
                catch (IllegalArgumentException ex) {
                    return;
                }
                switch (status) {
                    // Only an expand failure hides the progress; other statuses are ignored.
                    case ERROR_EXPANDING:
                        this.activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
