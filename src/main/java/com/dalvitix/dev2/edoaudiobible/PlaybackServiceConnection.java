package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio26782 to the playback service. It either adopts the playlist the service already
 * holds or hands over its own.
 */
final class PlaybackServiceConnection implements ServiceConnection {

	final Audio26782 activity;

	PlaybackServiceConnection(Audio26782 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder wrapping an AudioService, or the casts throw
		// ClassCastException.
		this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.activity.audioServiceBound = true;
		this.activity.onAudioServiceBound();
		Audio26782.access$3900();
		if (this.activity.audioService.getState() == PlayerState.Paused)
			Audio26782.access$6400(this.activity);
		if (this.activity.playlist != null && this.activity.audioService != null) {
			Playlist playlist = this.activity.audioService.getPlaylist();
			// A service with a non-empty playlist keeps it. The activity takes the service's
			// instance only when the two are equivalent.
			if (playlist != null && playlist.size() != 0) {
				if (this.activity.playlist.isEquivalent(playlist)) {
					this.activity.playlist = playlist;
					this.activity.audioService.setCurrentIndex(0);
					this.activity.audioService.setOwner(Audio26782.access$4600());
					Audio26782.access$4600();
					PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}
			} else {
				// A missing or empty service playlist is replaced with the activity's, starting at
				// index 0.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.setCurrentIndex(0);
				this.activity.audioService.setOwner(Audio26782.access$4600());
			}
			Audio26782.access$4600();
			// Playback starts here only when playOnConnect was set.
			if (this.activity.playOnConnect) {
				Audio26782.access$7200(this.activity);
				Audio26782.access$7300(this.activity);
			}
		}
		Audio26782.access$6700(this.activity);
	}

	public final void onServiceDisconnected(ComponentName name) {
		// Only the bound flag is cleared. audioService still holds its last reference.
		this.activity.audioServiceBound = false;
	}
}
