/*
 * Turns the playlist manager's broadcasts into updates of the activity's playlist, list, icons and
 * bound player service. A loaded or expanded playlist is read from Audio26777_PlaylistManager's
 * static current playlist. It is given the shuffle and repeat modes kept in preferences, handed to
 * the service through Audio26777.applyPlaylist and shown; the loaded path also saves it and
 * refreshes the seek bar. A not-loaded answer starts an expansion, and an expansion error only
 * takes down the refresh spinner; saved broadcasts change nothing.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26777$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio26777 activity;

    public Audio26777$PlaylistManagerReceiver(Audio26777 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean forcePlay;
        PlayOrder playOrder;
        RepeatMode repeatMode;
        Playlist playlist;
        if ("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before activity.playlist is replaced: false with no service, true when
            // the service holds no playlist, otherwise whether the service is still on the
            // activity's previous playlist. When true, the service is handed the new playlist
            // below even if applyPlaylist left it alone.
            forcePlay = activity.audioService == null ? false :
                    activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().matches(activity.playlist);
            repeatMode = activity.getRepeatMode();
            playOrder = activity.getPlayOrder();
            // A null result leaves the activity's playlist and list as they were.
            playlist = Audio26777_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                // The modes from preferences override whatever the loaded playlist carried, so the
                // user's last choice wins.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio26777.applyPlaylist(activity, activity.playlist);
                Audio26777.updateListAdapter(activity, activity.getListView());
                Audio26777.refreshIcons(activity);
                // Writes the list back through the manager's SAVE action.
                activity.savePlaylist();
                if (forcePlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
                // Redraws the seek bar, times and play/pause buttons against the new playlist.
                activity.onAudioServiceBound();
                // After a load into a paused service, the position timer blinks the time.
                if (activity.audioService != null && activity.isSeekable() &&
                        activity.audioService.getPlayerState() == PlayerState.Paused) {
                    Audio26777.startPositionTimer(activity);
                }
            }
        } else if ("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing usable was saved, so the playlist is rebuilt from resources; the manager
            // answers with PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as a load, without the save, since expandPlaylist already asks the
            // manager to save after expanding.
            forcePlay = activity.audioService == null ? false :
                    activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().matches(activity.playlist);
            repeatMode = activity.getRepeatMode();
            playOrder = activity.getPlayOrder();
            playlist = Audio26777_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio26777.applyPlaylist(activity, activity.playlist);
                Audio26777.updateListAdapter(activity, activity.getListView());
                Audio26777.refreshIcons(activity);
                if (forcePlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
            }
            // Runs even when no playlist came back, so the spinner does not stay up.
            activity.hideRefreshProgress();
        } else if (!"com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The condition above reduces to the ERROR action. A missing status is ignored, and
            // PlaylistStatus.valueOf throws IllegalArgumentException for a name it does not know.
            String status = intent.getStringExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
            if (status == null) {
                return;
            }
            switch (PlaylistStatus.valueOf(status)) {
                // Only an expansion error matters here; other statuses are dropped.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
            }
        }
    }
}
