package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reacts to the outcome of the load and expansion tasks that run in the PlaylistManager service on
 * behalf of the Audio26799 activity.
 */
public class Audio26799$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio26799 activity;

    public Audio26799$PlaylistManagerReceiver(Audio26799 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.exampledev.dev2.edoaudiobible.Audio26799.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is read before activity.playlist is replaced below, so the comparison is
            // against the playlist shown before this load. It is false with no service. It is
            // true when the service holds no playlist yet, which lets the block further down
            // hand it the loaded playlist.
            boolean alreadyPlaying = (activity.audioService == null ? false :
                    (activity.audioService.getPlaylist() == null ? true :
                            activity.audioService.getPlaylist().matches(activity.playlist)));

            // The modes come from the shared preferences and override those in the loaded
            // playlist, so the latest shuffle and repeat choice wins.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlayOrder();

            Playlist playlist =
                    Audio26799_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio26799.applyPlaylist(activity, activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlayOrder());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // This saves the playlist just loaded, after applyPlaylist may have changed
                // its current index and player state.
                activity.savePlaylist();
                if (alreadyPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }

                activity.updateSeekBar();
                if (activity.audioService != null) {
                    if (activity.isPlayingThisPlaylist()) {
                        if (activity.audioService.getPlayerState() ==
                                PlayerState.Paused) {
                            if (activity.progressTicker != null) {
                                activity.progressTicker.start();
                            }
                        }
                    }
                }
            }
        } else if ("com.exampledev.dev2.edoaudiobible.Audio26799.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved copy, the playlist is rebuilt by expanding it, which also
            // shows the refresh spinner.
            activity.refreshPlaylist();

        } else if ("com.exampledev.dev2.edoaudiobible.Audio26799.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The same rule applies as for a load: this is computed before activity.playlist
            // is replaced.
            boolean alreadyPlaying = (activity.audioService == null ? false :
                    (activity.audioService.getPlaylist() == null ? true :
                            activity.audioService.getPlaylist().matches(activity.playlist)));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlayOrder();

            Playlist playlist =
                    Audio26799_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio26799.applyPlaylist(activity, activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlayOrder());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // There is no save here; refreshPlaylist already passes SAVE_AFTER_EXPANDING
                // to the manager.
                if (alreadyPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();

        } else if ("com.exampledev.dev2.edoaudiobible.Audio26799.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.exampledev.dev2.edoaudiobible.Audio26799.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    // Only a failed expansion stops the spinner. Other error statuses leave
                    // the menu as it is.
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }

                    default: {
                    }
                }
            }
        }
    }
}
