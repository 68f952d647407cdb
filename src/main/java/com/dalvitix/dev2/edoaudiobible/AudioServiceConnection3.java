/*
 * Connects an Audio26793 screen to the audio service. On connect it stores the service, sets
 * serviceConnected, updates the seek bar, syncs the playlist between the screen and the service,
 * and then applies the playlist modes. On disconnect it only clears serviceConnected.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection
{
	final Audio26793 audio;
	
	AudioServiceConnection3(Audio26793 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		audio.audioService = ((AudioService)((ServiceBinder)service).getService());
		audio.serviceConnected = true;
		audio.updateSeekBar();
		Audio26793.refreshPlayerState();
		if (audio.audioService.getPlayerState() == PlayerState.Paused) audio.showPausedState();
		if ((audio.listPlaylist != null) && (audio.audioService != null))
		{
			Playlist playlist = audio.audioService.getPlaylist();
			// A null or empty service playlist is replaced by the screen's listPlaylist. A
			// non-empty one is adopted only when matches() accepts it, and is left alone
			// otherwise.
			if ((playlist != null) && (playlist.size() != 0))
			{
				boolean b = audio.listPlaylist.matches(playlist);
        		if (b)
        		{
            		audio.listPlaylist = playlist;
					audio.audioService.setPlayerType(0);
					audio.audioService.setAutoPlay(Audio26793.getPlayMode());
					Audio26793.getPlayMode();
					PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if (adapter != null) adapter.setPlaylist(playlist);
				}
			}
			else
			{
				audio.audioService.setPlaylist(audio.listPlaylist);
				audio.audioService.setPlayerType(0);
				audio.audioService.setAutoPlay(Audio26793.getPlayMode());
			}
			Audio26793.getPlayMode();
			// A pending sync starts playback at track 0, and the flag is then cleared so a later
			// connect does not replay it.
			if (audio.pendingPlaylistSync)
			{
				audio.playTrack(0);
				audio.pendingPlaylistSync = false;
			}
		}
		audio.applyPlaylistModes();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// audioService keeps its last reference.
		audio.serviceConnected = false;
	}
}
