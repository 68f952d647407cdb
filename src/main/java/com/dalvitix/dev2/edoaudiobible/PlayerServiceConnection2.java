package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// The player service connection
final class PlayerServiceConnection2 implements ServiceConnection
{
	final Audio26781 audio;

	PlayerServiceConnection2(Audio26781 aAudio)
	{
		audio = aAudio;
	}

	/**
	 * Runs on bind: stores the service, sets up the seek bar, then reconciles playlists.
	 */
	public final void onServiceConnected(ComponentName className, IBinder service) 
	{
		// Get a reference to the service 
		audio.audioService = (AudioService)(((ServiceBinder)service).getService());
		audio.serviceBound = true;

		// Set up seek bar
		audio.updateSeekBar();
		Audio26781.isPositionTraceOn();

		// Show the position when paused
		if (audio.audioService.getPlayerState() == PlayerState.Paused)
		{
			Audio26781.startTimeBlink(audio);
		}

		// At this point we would like to sync the current playback status or load the status
		if (audio.playlist != null && audio.audioService != null)
		{
			// See if an active playlist was found
			Playlist loadedPlaylist = audio.audioService.getPlaylist();
			// An absent or empty service playlist is replaced by ours from track 0; a different
			// non-empty one is left untouched.
			if (loadedPlaylist == null || loadedPlaylist.size() == 0)
			{
				// No playlist is loaded, so load one
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setPlayerType(0);
				audio.audioService.setAutoPlay(Audio26781.isCacheTraceOn());
			}
			else if (audio.playlist.matches(loadedPlaylist))
			{
				// Use the running playlist as a replacement of the current one
				audio.playlist = loadedPlaylist;
				// Adopting the service's instance makes activity, service and adapter share one
				// playlist object.
				audio.audioService.setPlayerType(0);
				audio.audioService.setAutoPlay(Audio26781.isCacheTraceOn());

				// Replace the current playlist
				Audio26781.isCacheTraceOn();
				PlaylistAdapter listAdapter = (PlaylistAdapter)audio.getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.setPlaylist(loadedPlaylist);
				}
			}

			// Start the first track if a sync is pending
			Audio26781.isCacheTraceOn();
			// Sync runs only when flagged and only with a playlist present.
			if (audio.syncPending)
			{
				Audio26781.playFirstTrack(audio);
				Audio26781.clearSyncPending(audio);
			}
		}
		// List state is refreshed even without a playlist.
		Audio26781.updateIndicators(audio);
	}

	public final void onServiceDisconnected(ComponentName className) 
	{
		// Only the bound flag changes here.
		audio.serviceBound = false;
	}
}
