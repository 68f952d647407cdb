package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reacts to the outcome of the load and expansion tasks that
 * run in the PlaylistManager Service on behalf of the Audio26803 Activity.
 */
public class Audio26803$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio26803 activity;

    public Audio26803$PlaylistManagerReceiver(Audio26803 activity) {
        this.activity = activity;
    }

	/**
	 * Loaded and expanded results both replace the activity's playlist, reapply the saved modes
	 * and resync the service.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Read before the playlist field is replaced, so the check uses the old list. A
			// service without any list counts as playing.
			boolean wasPlaying = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || (activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist latestPlaylist = Audio26803_PlaylistManager.getCurrentPlaylist();
			if (latestPlaylist != null) {
				activity.playlist = latestPlaylist;

				// Set the mode on the new list based on
				// the cached user preference
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				// Hand the new list to the service that is playing audio
				activity.syncServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());

				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// The loaded list is written back together with the modes just applied.
				activity.savePlaylist();

				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}

				activity.updateSeekBar();

				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getPlayerState() == PlayerState.Paused) {
						if (activity.progressHelper != null)
							activity.progressHelper.start();
					}
				}
			}

		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved playlist, it falls back to expanding.
			activity.expandPlaylist();
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || (activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist latestPlaylist = Audio26803_PlaylistManager.getCurrentPlaylist();
			if (latestPlaylist != null) {
				activity.playlist = latestPlaylist;

				// Set the mode on the new list based on
				// the cached user preference
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				// Hand the new list to the service that is playing audio
				activity.syncServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());

				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.ERROR".equals(action)) {
			String result = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
			if (result != null) {
				// The STATUS extra must be a PlaylistStatus constant name. Only ERROR_EXPANDING
				// clears the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(result);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				} // switch status
			} // result != null
		} // action
	}
}
