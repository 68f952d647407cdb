package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio26780ServiceConnection
	implements ServiceConnection
{
	Audio26780ServiceConnection(Audio26780 audio26780)
	{
		audio = audio26780;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// The binder must be a ServiceBinder, otherwise this cast throws.
		audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		Audio26780.isPositionTraceOn();
		// A service found paused on bind starts the timer that blinks the current time.
		if (audio.audioService.getPlayerState() == PlayerState.Paused)
			audio.seekUpdater.start();
		if (audio.playlist != null && audio.audioService != null)
		{
			Playlist playlist = audio.audioService.getPlaylist();			
			// A non-empty, matching service playlist replaces this screen's list and adapter. A
			// null or empty one receives this screen's playlist.
			if (playlist != null && playlist.size() != 0)
			{	
				if (audio.playlist.matches(playlist))
				{
					audio.playlist = playlist;
					audio.audioService.setPlayerType(0);
					audio.audioService.setAutoPlay(Audio26780.isAutoPlayEnabled());
					Audio26780.isAutoPlayEnabled();
					PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}
			} else
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setPlayerType(0);
				audio.audioService.setAutoPlay(Audio26780.isAutoPlayEnabled());
			}
			Audio26780.isAutoPlayEnabled();
			// The first track is played only when needsInitialSync is set.
			if (audio.needsInitialSync)
			{
				audio.playTrack(0);
				audio.needsInitialSync = false;
			}
		}
		// This runs on every bind, playlist or not.
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.serviceBound = false;
	}

	final Audio26780 audio;
}
