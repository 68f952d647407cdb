/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * taken from Audio26800_PlaylistManager's current playlist, given the repeat and shuffle modes
 * stored in preferences, bound to the list and handed to the audio service. A failed load starts
 * an expansion, and an expansion error only removes the refresh spinner.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26800$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio26800 activity;

	public Audio26800$PlaylistManagerReceiver(Audio26800 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PlaylistStatus status = null;
		if ("com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before activity.playlist is replaced: the service switches to the new list
			// only if it had no playlist or was playing the old one, so playback of another
			// playlist is left alone.
			boolean syncPlayer = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			// The stored modes are read before the swap and then forced onto the new list, so the
			// user's choices win over whatever the loaded list carries.
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder shuffle = activity.getPlaylistMode();

			Playlist list = Audio26800_PlaylistManager
					.getCurrentPlaylist();
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(shuffle);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the load path saves here; the expand request already asks the manager to
				// save after expanding.
				activity.savePlaylist();
				if (syncPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
				activity.refreshSeekBar();
				// If the service sits paused on this playlist, the elapsed-time blink is restarted
				// for the new list.
				if (activity.audioService != null && activity.isPlaylistPlaying()
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					if (activity.ticker != null) {
						activity.ticker.start();
					}
				}
			}
		} else if ("com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to building the playlist from the track resources.
			activity.expandPlaylist();
		} else if ("com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean syncPlayer = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder shuffle = activity.getPlaylistMode();

			Playlist list = Audio26800_PlaylistManager
					.getCurrentPlaylist();
			if (list != null) {
				activity.playlist = list;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(shuffle);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (syncPlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}
			// Runs whether or not a list was found, so the spinner is removed once an expansion
			// ends.
			activity.hideRefreshProgress();
		} else if ("com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String stringExtra = intent.getStringExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
			if (stringExtra != null) {
				// valueOf throws if the STATUS extra is not the name of a PlaylistStatus constant.
				status = PlaylistStatus.valueOf(stringExtra);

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
