/*
 * Applies the results of the playlist manager service to the screen held in activity. A loaded or
 * expanded playlist replaces the screen's list, keeps the repeat and play order the screen had,
 * and is handed to the audio service. The list, the indicators and the player display are then
 * refreshed. A missing saved list starts an expansion, and an expansion error ends the refresh
 * spinner. Each branch reads the screen's playlist and audioService fields directly, so the
 * receiver must only run while that screen exists.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio26795$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The screen whose playlist, service reference and views every branch reads and changes.
	 */
	final Audio26795 activity;

	public Audio26795$PlaylistManagerReceiver(Audio26795 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean syncToService;
		String action = intent.getAction();
		Audio26795 playlistActivity = activity;
		Playlist loadedPlaylist;
		RepeatMode savedRepeatMode;
		PlayOrder savedPlayOrder;
		if("com.dalvitix.dev2.edoaudiobible.Audio26795.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist field is replaced, because matches compares against the
			// old list. The result is true when the service has no list, and false when there is no
			// service.
			syncToService = playlistActivity.audioService == null ? false : playlistActivity.audioService.getPlaylist() == null ? true : playlistActivity.audioService.getPlaylist().matches(playlistActivity.playlist);
			// getRepeatMode and getPlaylistMode read the preferences first, so the replacement
			// list takes the modes the user last chose rather than those stored with it.
			savedRepeatMode = playlistActivity.getRepeatMode();
			savedPlayOrder = playlistActivity.getPlaylistMode();
			// When the manager holds no playlist, the old list stays and none of the refresh steps
			// run.
			if((loadedPlaylist = Audio26795_PlaylistManager.getCurrentPlaylist()) != null) {
				playlistActivity.playlist = loadedPlaylist;
				playlistActivity.playlist.setRepeatMode(savedRepeatMode);
				playlistActivity.playlist.setPlayOrder(savedPlayOrder);
				playlistActivity.syncServicePlaylist(playlistActivity.playlist);
				ListView listView = playlistActivity.getListView();
				playlistActivity.refreshList(listView);
				playlistActivity.refreshIndicators();
				// Only the loaded branch saves right away; the expand request already asks the
				// manager to save after expanding.
				playlistActivity.savePlaylist();
				if(syncToService) {
					playlistActivity.audioService.setPlaylist(playlistActivity.playlist);
					playlistActivity.audioService.setPlayerType(0);
				}
				playlistActivity.updatePlayerState();
				// A paused track starts the blinking of the current time.
				if(playlistActivity.audioService != null && playlistActivity.isPlayingPlaylist() && playlistActivity.audioService.getPlayerState() == PlayerState.Paused) {
					playlistActivity.startProgressTimer();
				}
			}
		} else if("com.dalvitix.dev2.edoaudiobible.Audio26795.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved list could be used, so a fresh one is built; its result comes back as the
			// expanded broadcast.
			playlistActivity.expandPlaylist();
		} else if("com.dalvitix.dev2.edoaudiobible.Audio26795.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			syncToService = playlistActivity.audioService == null ? false : playlistActivity.audioService.getPlaylist() == null ? true : playlistActivity.audioService.getPlaylist().matches(playlistActivity.playlist);
			savedRepeatMode = playlistActivity.getRepeatMode();
			savedPlayOrder = playlistActivity.getPlaylistMode();
			if((loadedPlaylist = Audio26795_PlaylistManager.getCurrentPlaylist()) != null) {
				playlistActivity.playlist = loadedPlaylist;
				playlistActivity.playlist.setRepeatMode(savedRepeatMode);
				playlistActivity.playlist.setPlayOrder(savedPlayOrder);
				playlistActivity.syncServicePlaylist(playlistActivity.playlist);
				playlistActivity.refreshList(playlistActivity.getListView());
				playlistActivity.refreshIndicators();
				if(syncToService) {
					playlistActivity.audioService.setPlaylist(playlistActivity.playlist);
					playlistActivity.audioService.setPlayerType(0);
				}
			}
			// Runs even when no playlist arrived, so the spinner started by expandPlaylist always
			// stops here.
			playlistActivity.hideProgressAction();
		} else if(!"com.dalvitix.dev2.edoaudiobible.Audio26795.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.dalvitix.dev2.edoaudiobible.Audio26795.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
			if(statusString != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant. Of all statuses, only ERROR_EXPANDING changes the screen.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch(status) {
					case ERROR_EXPANDING:
						playlistActivity.hideProgressAction();
						break;
					default:
						break;
				}
			}
		}
	}
}
