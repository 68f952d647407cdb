/*
 * Applies the playlist manager's results to the activity. On LOADED or EXPANDED it adopts the
 * manager's current playlist and reapplies the repeat and shuffle modes kept in preferences. It
 * then hands the list to the audio service and redraws rows and indicators. NOT_LOADED falls back
 * to expanding, and an ERROR with ERROR_EXPANDING status only hides the refresh spinner. The
 * loaded branch also saves the list back and resyncs the seek bar and ticker.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26785$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio26785 activity;
	
	public Audio26785$PlaylistManagerReceiver(Audio26785 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Unknown status names give null, which makes onReceive return; the caller checks the extra
	 * for null before calling.
	 */
	private static PlaylistStatus parseStatus(final String status) {
		try {
			return PlaylistStatus.valueOf(status);
		} catch (final IllegalArgumentException exception) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent broadcast) {
		final String action = broadcast.getAction();
		
		if ("com.dalvitix.dev2.edoaudiobible.Audio26785.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced. It is false with no service and
			// true when the service holds no playlist; otherwise it says whether the service's
			// playlist matches the old activity list. Only when it holds is the new list pushed
			// into the service a second time below.
			boolean isPlayingPlaylist = activity.audioService == null ? false : 
				(activity.audioService.getPlaylist() == null ? true
						: activity.audioService.getPlaylist().matches(activity.playlist));
			
			// Read before the swap so the loaded list takes the modes kept in preferences instead
			// of the ones it carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			
			final Playlist thisPlaylist = Audio26785_PlaylistManager.getCurrentPlaylist();
			if (thisPlaylist != null) {
				activity.playlist = thisPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				// Sync to Audio Service
				activity.syncPlaylistWithService(activity.playlist);
				
				activity.refreshList(activity.getListView());
				
				// Update shuffle and repeat indicators
				activity.updateIndicators();
				
				activity.savePlaylist();
				
				// Sync module player
				if (isPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
				
				// Update the seekbar
				activity.updateSeekBar();
				
				// A paused service on this playlist gets the progress ticker running again, the
				// same way a Paused state broadcast does.
				if (activity.audioService != null) {
					if (activity.isPlayingPlaylist()) {
						if (activity.audioService.getPlayerState() == PlayerState.Paused) {
							activity.startProgressTicker();
						}
					}
				}
			}
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26785.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Playlist not loaded, expand it
			activity.expandPlaylist();
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26785.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isPlayingPlaylist = activity.audioService == null ? false : 
				(activity.audioService.getPlaylist() == null ? true
						: activity.audioService.getPlaylist().matches(activity.playlist));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			
			final Playlist thisPlaylist = Audio26785_PlaylistManager.getCurrentPlaylist();
			// Same steps as the loaded branch except the save and the seek bar update; the spinner
			// below is hidden even when the manager has no current playlist.
			if (thisPlaylist != null) {
				activity.playlist = thisPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				// Sync to Audio Service
				activity.syncPlaylistWithService(activity.playlist);
				
				activity.refreshList(activity.getListView());
				
				// Update shuffle and repeat indicators
				activity.updateIndicators();
				
				// Sync module player
				if (isPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}
			
			// Done expanding or updating playlist
			activity.hideRefreshProgress();
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26785.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26785.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Report any errors about playlist
			final String status = broadcast.getStringExtra(
					"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
			if (status != null) {
				final PlaylistStatus errorStatus = parseStatus(status);
				if (errorStatus == null) {
					return;
				}
				switch (errorStatus) {
				// Only ERROR_EXPANDING is acted on; other failure statuses leave the screen as it
				// is.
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
