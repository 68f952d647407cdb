/*
 * Binds Audio26783 to the AudioService. It stores the service, marks it bound and calls
 * onAudioServiceBound, then starts the progress timer if playback is paused. A matching non-empty
 * service playlist replaces the activity's and goes to the adapter. An empty or absent one
 * receives the activity's playlist, with type 0 and auto-start from settings.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionTwo implements ServiceConnection {

	final Audio26783 activity;

	PlaybackServiceConnectionTwo(Audio26783 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.activity.audioServiceBound = true;
		this.activity.onAudioServiceBound();
		Audio26783.isPositionTraceOn();
		if (this.activity.audioService.getPlayerState() == PlayerState.Paused)
			this.activity.startProgressTimer();
		if (this.activity.playlist != null && this.activity.audioService != null) {
			Playlist playlist = this.activity.audioService.getPlaylist();
			if (playlist != null && playlist.size() != 0) {
				if (this.activity.playlist.matches(playlist)) {
					this.activity.playlist = playlist;
					this.activity.audioService.setPlayerType(0);
					this.activity.audioService.setAutoPlay(Audio26783.isAutoStartEnabled());
					Audio26783.isAutoStartEnabled();
					PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}
			} else {
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.setPlayerType(0);
				this.activity.audioService.setAutoPlay(Audio26783.isAutoStartEnabled());
			}
			Audio26783.isAutoStartEnabled();
			// playOnConnect is one-shot: track 0 plays and the flag is cleared.
			if (this.activity.playOnConnect) {
				this.activity.playTrack(0);
				this.activity.playOnConnect = false;
			}
		}
		this.activity.updateModeIndicators();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.activity.audioServiceBound = false;
	}
}
