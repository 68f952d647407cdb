/*
 * Binds the Audio26778 screen to AudioService. On connect it stores the service, marks the screen
 * bound and refreshes the screen's views. If the screen has a playlist, it hands that playlist to
 * an empty service or adopts the service's matching one. It then restores saved playback and
 * scroll state when a resume was requested. A disconnect only clears the bound flag.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
	private final Audio26778 audio;
	
	AudioServiceConnection(Audio26778 audio)
	{
		this.audio = audio;
	}

	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder must be a ServiceBinder; any other IBinder makes this cast throw
		// ClassCastException.
		final ServiceBinder binder = (ServiceBinder)service;
		audio.audioService = (AudioService)binder.getService();
		audio.serviceBound = true;
		audio.refreshUi();
		Audio26778.refreshPlaybackUi();
		if (audio.audioService.getPlayerState() == PlayerState.Paused) Audio26778.showPausedState(audio);

		if (audio.playlist != null && audio.audioService != null)
		{
			final Playlist playlist = audio.audioService.getPlaylist();
			// An empty service takes this screen's playlist. A matching one replaces the screen's
			// playlist and restarts at index 0.
			if (playlist == null || playlist.size() == 0)
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setPlayerType(0);
				audio.audioService.setAutoPlay(Audio26778.getSavedPlayMode());
			}
			else if (audio.playlist.matches(playlist) == true)
			{
				audio.playlist = playlist;
				audio.audioService.setPlayerType(0);
				audio.audioService.setAutoPlay(Audio26778.getSavedPlayMode());
				Audio26778.getSavedPlayMode();
				
				final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			
			Audio26778.getSavedPlayMode();
			// Restoring runs only when a resume was asked for, and only after the playlist choice
			// above has been made.
			if (audio.resumeRequested == true)
			{
				Audio26778.restorePlaybackState(audio);
				Audio26778.restoreScrollPosition(audio);
			}
		}
		
		Audio26778.updateServiceState(audio);
	}

	public void onServiceDisconnected(ComponentName className)
	{
		// Only the flag is cleared. audio.audioService keeps the old reference.
		audio.serviceBound = false;
	}
}
