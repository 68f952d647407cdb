package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound player service and reconciles the activity's playlist with the one the service
 * already holds.
 */
final class SecondPlayerServiceConnection
		implements ServiceConnection 
{
		final Audio26798 activity;
		
		SecondPlayerServiceConnection(Audio26798 activity)
		{
			this.activity = activity;
		}
		
        @Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
        	
			// The binder must be a ServiceBinder wrapping an AudioService, otherwise these casts
			// throw.
			activity.audioService = (AudioService)((ServiceBinder)service).getService(); 
			
			activity.serviceBound = true;
		
			activity.updateSeekBar();
			
			Audio26798.isPositionTraceOn();

			if (activity.audioService.getPlayerState() == PlayerState.Paused)
			{
				activity.progressTicker.start();
			}
			
			// See if we already have a playlist in the service.
			
			if (activity.playlist != null && activity.audioService != null)
			{
				Playlist pl = activity.audioService.getPlaylist();
				
				// If we don't, put our own in it.
					
				if (pl == null || pl.size() == 0)
				{
					// An empty service playlist counts the same as none. Ours is handed over, and
					// the service's auto-play flag is set.
					activity.audioService.setPlaylist(activity.playlist);
					
					activity.audioService.setPlayerType(0);
					activity.audioService.setAutoPlay(Audio26798.restoreListPosition());
				}
				else
				{
					// If we do, update our playlist accordingly.
				
					if (activity.playlist.matches(pl))
					{
						// When the playlists match, the service's playlist replaces ours, and the
						// adapter is pointed at it as well.
						activity.playlist = pl;
					
						activity.audioService.setPlayerType(0);
						activity.audioService.setAutoPlay(Audio26798.restoreListPosition());
					
						// If we are visible, we should update our view too.
				
						Audio26798.restoreListPosition();
					
						PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					
						if (adapter != null)
						{	
							adapter.setPlaylist(pl);
						}
					}
				}
				
				Audio26798.restoreListPosition();
			
				// Track 0 starts only after the playlist has been reconciled, so it plays the
				// final list.
				if (activity.initialLoad)
				{
					activity.playTrack(0);
					
					activity.initialLoad = false;
				}	
			}
			
			// Runs last, after the state and the playlist are settled.
			activity.updateShuffleIndicator(activity.getPlayOrder());
			activity.updateRepeatIndicator(activity.getRepeatMode());
		}
		
        @Override
		public final void onServiceDisconnected(ComponentName className) 
		{
			// Only the flag is cleared. audioService still holds its last reference.
			activity.serviceBound = false;
		}        
}
