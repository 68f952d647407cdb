/*
 * On connect, stores the audio service in the Audio26801 activity, updates the seek bar, refreshes
 * state and starts progressTimer if the service is paused. It then reconciles playlists, plays
 * track 0 if a sync is pending, and redraws the shuffle and repeat indicators. Disconnect only
 * clears serviceBound.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
	
	final Audio26801 activity;
	
	PlaybackServiceConnection4(final Audio26801 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, final IBinder service) {
		this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();
		
		this.activity.refreshState();
		
		// A service found paused when the connection is made starts the time blinking.
		if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
			this.activity.progressTimer.start();
		}
		
		if (this.activity.playlist != null && this.activity.audioService != null) {
			final Playlist playlist = this.activity.audioService.getPlaylist();
			
			// A null or empty service playlist receives the activity's playlist. A nonempty one
			// replaces the activity's and the adapter's copy only when matches() succeeds;
			// otherwise each side keeps its own.
			if (playlist == null || playlist.size() == 0) {
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.setPlayerType(0);
				// Both hand-over branches set player type 0 and take the auto-play flag from
				// getPlayMode.
				this.activity.audioService.setAutoPlay(this.activity.getPlayMode());
			} else {
				if (this.activity.playlist.matches(playlist)) {
					this.activity.playlist = playlist;
					this.activity.audioService.setPlayerType(0);
					this.activity.audioService.setAutoPlay(this.activity.getPlayMode());
					this.activity.getPlayMode();
					
					final PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
					
					if (listAdapter != null) {
						listAdapter.setPlaylist(playlist);
					}
				}
			}
			
			this.activity.getPlayMode();
			
			// A pending sync starts track 0 only after the playlist has been reconciled.
			if (this.activity.playlistPending == true) {
				this.activity.playTrack(0);
				this.activity.playlistPending = false;
			}
		}
		
		// Runs even when the activity has no playlist; the indicators take their values from
		// getPlaylistMode and getRepeatMode.
		this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
		this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.activity.serviceBound = false;
	}
	
}
