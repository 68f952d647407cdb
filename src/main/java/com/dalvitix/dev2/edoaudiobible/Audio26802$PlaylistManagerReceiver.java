/*
 * Handles the playlist manager's result broadcasts for the owning activity. A loaded or expanded
 * playlist replaces the activity's playlist, takes the repeat mode and play order stored in
 * preferences, is offered to the audio service through syncServicePlaylist and is shown in the
 * list. A failed load falls back to expandPlaylist, whose outcome comes back here as
 * PLAYLIST_EXPANDED or ERROR, and both of those turn off the refresh spinner.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio26802$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio26802 activity;

	public Audio26802$PlaylistManagerReceiver(Audio26802 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev2.edoaudiobible.Audio26802.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced, since afterwards matches would compare
			// against the new list. True when the service has no playlist or holds this activity's
			// old one; in that case the new list is pushed to the service again below.
			boolean wasPlaying = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
			// Get the playlist repeat and shuffle modes
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playlistMode = this.activity.getPlaylistMode();
			// Get the playlist
			Playlist loadedPlaylist = Audio26802_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				this.activity.playlist = loadedPlaylist;
				// The stored preferences override whatever modes the loaded playlist carried.
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);
				// Let the audio service use the new list
				this.activity.syncServicePlaylist(this.activity.playlist);

				// Refresh the list
				ListView listView = this.activity.getListView();
				this.activity.updateList(listView);

				// Display the playlist and repeat modes
				this.activity.updateModeIndicators();

				// Only the loaded branch saves here; the expand request already asks the manager
				// to save through SAVE_AFTER_EXPANDING.
				this.activity.savePlaylist();
				if (wasPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.setPlayerType(0);
				}
				// Update the seek bar
				this.activity.updateSeekBar();
				// Restarts the progress ticker when this activity's playlist is paused in the
				// service, as the Paused state broadcast does.
				if (this.activity.audioService != null && this.activity.isPlaylistPlaying() && this.activity.audioService.getPlayerState() == PlayerState.Paused) {
					this.activity.startProgressTimer();
				}
			}
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26802.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Use the static playlist from XML resources
			this.activity.expandPlaylist();
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26802.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist));
			// Get the playlist repeat and shuffle modes
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playlistMode = this.activity.getPlaylistMode();
			// Get the playlist
			Playlist newPlaylist = Audio26802_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);
				// Let the audio service use the new list
				this.activity.syncServicePlaylist(this.activity.playlist);

				// Refresh the list
				ListView listView = this.activity.getListView();
				this.activity.updateList(listView);

				// Display the playlist and repeat modes
				this.activity.updateModeIndicators();

				if (wasPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.setPlayerType(0);
				}
			}
			// Runs even when getCurrentPlaylist returns null, so an expand broadcast always turns
			// the spinner off.
			this.activity.hideProgressIndicator(); // Turn off the refresh progress indicator
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26802.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26802.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws if the STATUS extra names no PlaylistStatus constant; every
				// status other than ERROR_EXPANDING is ignored.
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
