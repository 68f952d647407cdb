/*
 * Handles the playlist manager service's broadcasts for the radio screen. A loaded or expanded
 * playlist is taken from Radio32296_PlaylistManager's static current playlist and given repeat off
 * and the default play order. It is then handed to the audio service and the list, and after a
 * load it is saved again. A failed load falls back to expanding the playlist from resources. An
 * expand, finished or failed, hides the refresh spinner.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, list and spinner are updated. It is registered in onStart and
     * unregistered in onStop.
     */
    final Radio32296 radio;

    public PlaylistManagerReceiver(Radio32296 activity) {
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean sameTrack = false;
            // With operator precedence this reads "service missing, or service has a playlist that
            // does not match". So sameTrack is true when the service is bound and its playlist is
            // absent or matches the activity's old one. It is computed before radio.playlist is
            // replaced.
            if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist))
                sameTrack = false;
            else
                sameTrack = true;
            RepeatMode repeat_mode = Radio32296.getRepeatModeOff();
            PlayOrder playOrder = radio.getPlayOrderOrDefault();
            // The manager publishes its result through this static slot. A null result skips the
            // whole update, including the save.
            Playlist newList = Radio32296_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(repeat_mode);
                radio.playlist.setPlayOrder(playOrder);

                // applyPlaylist carries the service's current track index and player state into
                // the new list when the service's old list matches.
                radio.applyPlaylist(radio.playlist);
                radio.setupList(radio.getListView());
                // A loaded playlist is written back through the manager's SAVE action after it
                // gets its new order and repeat settings.
                radio.savePlaylist();
                if (sameTrack) {
                    // When the service was playing this screen's list, it is pointed at the new
                    // object, so later skips and state changes use it.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.setPlayerType(3);
                }
                Radio32296.deferPlaybackRefresh();
                Radio32296.hasTimeDisplay();
                radio.refreshPlayback();
                // Restarts the blinking that a reload would otherwise leave stopped, but only when
                // this screen's track is paused.
                if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getPlayerState() == PlayerState.Paused)
                    radio.startBlinking();
                Radio32296.showsDownloadStatus();
            }
        }
        else if ("com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Without a usable saved file, refreshPlaylist builds a fresh shell and asks the
            // manager to expand it. The answer comes back as PLAYLIST_EXPANDED or ERROR.
            radio.refreshPlaylist();
        }
        else if ("com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same test as for a load, made before the playlist is swapped.
            boolean sameTrack = false;
            if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist))
                sameTrack = false;
            else
                sameTrack = true;
            RepeatMode repeat_mode = Radio32296.getRepeatModeOff();
            PlayOrder playOrder = radio.getPlayOrderOrDefault();
            Playlist newList = Radio32296_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                radio.playlist = newList;
                radio.playlist.setRepeatMode(repeat_mode);
                radio.playlist.setPlayOrder(playOrder);
                radio.applyPlaylist(radio.playlist);
                radio.setupList(radio.getListView());
                if (sameTrack) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.setPlayerType(3);
                }
                Radio32296.showsDownloadStatus();
            }
            // Hidden whether or not a new list arrived, so a null result still ends the refresh.
            radio.hideRefreshSpinner();
        }
        else if ("com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once the playlist is saved
        }
        else if ("com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws on a status name it does not know. Only ERROR_EXPANDING has an
                // effect, which is to end the refresh spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch(status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
