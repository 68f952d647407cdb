package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles results from Audio26779_PlaylistManager. Loaded and expanded lists are taken from the
 * manager's static slot, given the modes from preferences, passed to the service and bound to the
 * list.
 */
public class Audio26779$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio26779 activity;

	public Audio26779$PlaylistManagerReceiver(Audio26779 theActivity) {
		this.activity =
			theActivity;
	}

	@Override
	public void onReceive(Context context, Intent playlistManagerIntent) {
		String action = playlistManagerIntent.getAction();

		if ("com.dalvitix.dev2.edoaudiobible.Audio26779.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the old list.
			// It is also true when the service holds no playlist.
			boolean isServicePlaying = activity.audioService != null
										&& (activity.audioService.getPlaylist() == null
										|| activity.audioService.getPlaylist().matches(activity.playlist));

			// Modes are read from preferences before the swap, so the user's latest choice
			// overrides the one stored in the loaded file.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();

			// Get the shared current playlist from the manager class
			Playlist tempList =
				Audio26779_PlaylistManager.getCurrentPlaylist();
			if (tempList != null) {
				activity.playlist = tempList;

				// Now we need to update it with our most recent preferences,
				// which might have been changed in another orientation of the activity.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);

				activity.updateServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();

				// Update the saved version of this list with the latest settings.
				activity.savePlaylist();

				if (isServicePlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
				activity.updateSeekBar();
				// A paused player restarts the pause timer, as a Paused state broadcast would.
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					if (activity.playbackTimer != null) {
						activity.playbackTimer.start();
					}
				}
			}
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26779.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// It wasn't already loaded and there wasn't a saved playlist,
			// so expand the playlist.
			activity.expandPlaylist();
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26779.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isServicePlaying = activity.audioService != null
										&& (activity.audioService.getPlaylist() == null
										|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();

			// Get the shared current playlist from the manager class
			Playlist tempList =
				Audio26779_PlaylistManager.getCurrentPlaylist();
			if (tempList != null) {
				activity.playlist = tempList;

				// Now we need to update it with our most recent preferences,
				// which might have been changed in another orientation of the activity.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);

				activity.updateServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();

				if (isServicePlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}
			// Hidden even when the manager published no playlist, so the spinner cannot stay up
			// forever.
			activity.hideRefreshProgress();
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26779.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do once the playlist has been saved.
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26779.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusStr =
				playlistManagerIntent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// The STATUS extra must be a PlaylistStatus constant name; valueOf throws
				// otherwise. Only ERROR_EXPANDING is acted on.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;

					default:
						break;
				}
			}
		}
	}
}
