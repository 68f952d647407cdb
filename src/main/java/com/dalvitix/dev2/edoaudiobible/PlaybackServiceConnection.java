/*
 * Takes the bound AudioService, marks it bound and updates the seek bar, starting the position
 * timer if playback is paused. It then reconciles playlists.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

	final Audio26782 activity;

	PlaybackServiceConnection(Audio26782 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();
		Audio26782.isPositionTraceOn();
		if (this.activity.audioService.getPlayerState() == PlayerState.Paused)
			Audio26782.startPositionTimer(this.activity);
		if (this.activity.playlist != null && this.activity.audioService != null) {
			Playlist playlist = this.activity.audioService.getPlaylist();
			// If the service already holds a non-empty playlist that matches, the activity adopts
			// that instance and hands it to the adapter. A non-matching playlist is left alone.
			if (playlist != null && playlist.size() != 0) {
				if (this.activity.playlist.matches(playlist)) {
					this.activity.playlist = playlist;
					this.activity.audioService.setPlayerType(0);
					this.activity.audioService.setAutoPlay(Audio26782.isAutoPlayEnabled());
					Audio26782.isAutoPlayEnabled();
					PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}
			} else {
				// A null or empty service playlist is replaced by the activity's own, with player
				// type 0 and auto-play from settings.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.setPlayerType(0);
				this.activity.audioService.setAutoPlay(Audio26782.isAutoPlayEnabled());
			}
			Audio26782.isAutoPlayEnabled();
			// Playback starts here only when needsListRefresh was set.
			if (this.activity.needsListRefresh) {
				Audio26782.playFirstTrack(this.activity);
				Audio26782.clearListRefresh(this.activity);
			}
		}
		Audio26782.refreshIcons(this.activity);
	}

	public final void onServiceDisconnected(ComponentName name) {
		// Only the bound flag is cleared; audioService keeps its last reference.
		this.activity.serviceBound = false;
	}
}
