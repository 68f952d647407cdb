package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio26779ServiceConnection
	implements ServiceConnection
{
	Audio26779ServiceConnection(Audio26779 audio26779)
	{
		audio = audio26779;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// The binder must be a ServiceBinder, otherwise this cast throws.
		audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		Audio26779.isPositionTraceOn();
		// A service found paused on bind starts the timer that blinks the current time.
		if (audio.audioService.getPlayerState() == PlayerState.Paused)
			audio.playbackTimer.start();
		if (audio.playlist != null && audio.audioService != null)
		{
			Playlist playlist = audio.audioService.getPlaylist();
			// A non-empty service playlist that matches replaces this screen's list and adapter. A
			// null or empty one is given this screen's playlist instead.
			if (playlist != null && playlist.size() != 0)
			{		
				if (audio.playlist.matches(playlist))
				{
					audio.playlist = playlist;
					audio.audioService.setPlayerType(0);
					audio.audioService.setAutoPlay(Audio26779.isAutoPlayEnabled());
					Audio26779.isAutoPlayEnabled();
					PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}
			} else
			{	
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setPlayerType(0);
				audio.audioService.setAutoPlay(Audio26779.isAutoPlayEnabled());
			}
			Audio26779.isAutoPlayEnabled();
			// The first track is played only when listNeedsRefresh is set.
			if (audio.listNeedsRefresh)
			{
				audio.playTrack(0);
				audio.listNeedsRefresh = false;
			}
		}
		// This runs on every bind, even when there is no playlist.
		audio.updateModeIndicators();
		
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.serviceBound = false;
	}

	final Audio26779 audio;
}
