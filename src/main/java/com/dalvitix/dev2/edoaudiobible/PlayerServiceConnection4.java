package com.dalvitix.dev2.edoaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound player service and reconciles the activity's playlist with the one the service
 * already holds.
 */
final class PlayerServiceConnection4
		implements ServiceConnection 
{
		final Audio26797 activity;
		
		PlayerServiceConnection4(Audio26797 activity)
		{
			this.activity = activity;
		}
		
        @Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
        	
			// The binder must be a ServiceBinder wrapping an AudioService, otherwise these casts
			// throw.
			activity.audioService = (AudioService)((ServiceBinder)service).getService(); 
			
			activity.isServiceBound = true;
		
			activity.refreshServiceState();
			
			Audio26797.refreshPlaybackControls();

			if (activity.audioService.getPlayerState() == PlayerState.Paused)
			{
				Audio26797.showPausedState(activity);
			}
			
			// See if we already have a playlist in the service.
			
			if (activity.playlist != null && activity.audioService != null)
			{
				Playlist pl = activity.audioService.getPlaylist();
				
				// If we don't, put our own in it.
					
				if (pl == null || pl.size() == 0)
				{
					// An empty service playlist counts the same as none. Ours is handed over, and
					// the current index comes from the saved list position.
					activity.audioService.setPlaylist(activity.playlist);
					
					activity.audioService.setPlayerType(0);
					activity.audioService.setAutoPlay(Audio26797.restoreListPosition());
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
						activity.audioService.setAutoPlay(Audio26797.restoreListPosition());
					
						// If we are visible, we should update our view too.
				
						Audio26797.restoreListPosition();
					
						PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					
						if (adapter != null)
						{	
							adapter.setPlaylist(pl);
						}
					}
				}
				
				Audio26797.restoreListPosition();
			
				// The reload runs only after the playlist has been reconciled, so it works on the
				// final list.
				if (activity.needsListRefresh)
				{
					Audio26797.reloadPlaylist(activity);
					
					Audio26797.refreshPlaylistView(activity);
				}	
			}
			
			// Runs last, after the state and the playlist are settled.
			Audio26797.onServiceReady(activity);
		}
		
        @Override
		public final void onServiceDisconnected(ComponentName className) 
		{
			// Only the flag is cleared. audioService still holds its last reference.
			activity.isServiceBound = false;
		}        
}
