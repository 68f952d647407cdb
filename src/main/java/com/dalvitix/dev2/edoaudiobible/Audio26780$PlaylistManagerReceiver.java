/*
 * Applies the playlist manager's results to the activity. When a playlist has been loaded or
 * expanded, it replaces activity.playlist with the manager's copy, puts back the stored repeat
 * mode and play order, and reconciles it with the playlist the audio service holds: an equal or
 * matching service playlist keeps its current track and player state, while a different one is
 * left alone. It then rebinds the list and the indicators. A NOT_LOADED result falls back to
 * expanding from resources, and an ERROR_EXPANDING status only hides the refresh spinner.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26780$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio26780 activity;
	
	public Audio26780$PlaylistManagerReceiver(Audio26780 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.dalvitix.dev2.edoaudiobible.Audio26780.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean isCurrentPlaylist;
			// Computed before activity.playlist is replaced, so it asks whether the service held
			// the previous local playlist. No service gives false; a service with no playlist
			// counts as current.
			if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && !activity.audioService.getPlaylist().matches(activity.playlist))) {
				isCurrentPlaylist = false;
			} else {
				isCurrentPlaylist = true;
			}
			
			// Read before the swap; both getters look at preferences first, so the user's last
			// choice overrides whatever modes the loaded playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			
			// The playlist is handed over through a static getter. If it returns null, nothing
			// below runs, not even the list refresh.
			Playlist playlist = Audio26780_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				if ((activity.audioService != null) && (activity.playlist != null)) {
					Playlist servicePlaylist = activity.audioService.getPlaylist();
					boolean samePlaylist = true;
					if (servicePlaylist != null) {
	        			Playlist.prepareComparison();
	        			
	        			// equals and matches are two levels of sameness: an equal playlist needs
	        			// nothing, a matching but unequal one needs the service's current index
	        			// carried over, and anything else is another playlist.
	        			if (!servicePlaylist.equals(activity.playlist)) {
	        				if (!servicePlaylist.matches(activity.playlist)) {
	        					// Another playlist is loaded in the service; leave it alone
	        					samePlaylist = false;
	        				} else {
	        					// If the service's current index does not point at the item it is
	        					// actually playing, the item is looked up in the new playlist,
	        					// first as an item and then by URI. A result of -1 fails
	        					// isValidIndex and leaves the local index unchanged.
	        					int currentIndex = servicePlaylist.getCurrentIndex();
	        					boolean needsSync = true;
	        					
	        					if (currentIndex != -1) {
	        						AudioItem serviceCurrentItem = servicePlaylist.getItem(currentIndex);
	        						AudioItem currentItem = activity.audioService.getCurrentItem();
	        						
	        						if (AudioItem.areEqual(serviceCurrentItem, currentItem)) {
	        							needsSync = false;
	        						}
	        					}
	        					
	        					if (needsSync) {
	        						AudioItem currentItem = activity.audioService.getCurrentItem();
	            					currentIndex = -1;
	            					
	            					if (currentItem != null) {
	            						currentIndex = activity.playlist.indexOf(currentItem);
	            						if (currentIndex == -1) {
	            							currentIndex = activity.playlist.indexOfUri( currentItem.getUri() );
	            						}
	            					}
	        					}
	        					
	        					if (activity.playlist.isValidIndex(currentIndex)) {
	        						activity.playlist.setCurrentIndex(currentIndex);
	        					}
	        				}
	        			}
	        			
	        			if (samePlaylist) {
	        				// The player state is copied only onto a playlist the service already
	        				// holds, whether equal or matching.
	        				activity.playlist.setPlayerState( activity.audioService.getPlayerState() );
	        			}
					}
					
					// The service is given the new object in place of its old one. When the
					// service had no playlist, samePlaylist stays true and this gives it one.
					if (samePlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.setPlayerType(0);
					}
				}
				
				activity.updateListView( activity.getListView() );
				activity.updateShuffleIndicator( activity.getPlaylistMode() );
				activity.updateRepeatIndicator( activity.getRepeatMode() );
				// Only this branch asks for a save; the EXPAND request sent by expandPlaylist
				// carries SAVE_AFTER_EXPANDING instead.
				activity.savePlaylist();
				
				// Uses the flag taken before the swap: if the service held the old local playlist,
				// it gets the new one here, whatever the reconcile above decided.
				if (isCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
				
				activity.updateSeekBar();
				// A paused service has the seek updater restarted, as a Paused state broadcast
				// would do.
				if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getPlayerState() == PlayerState.Paused)) {
					if (activity.seekUpdater != null) {
						activity.seekUpdater.start();
					}
				}
			}
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded, so one is built from resources; its
			// PLAYLIST_EXPANDED result comes back through this same receiver.
			activity.expandPlaylist();
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26780.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same reconcile as the LOADED branch, but without a save, and it ends by hiding the
			// refresh spinner.
			boolean isCurrentPlaylist;
			if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && !activity.audioService.getPlaylist().matches(activity.playlist))) {
				isCurrentPlaylist = false;
			} else {
				isCurrentPlaylist = true;
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			
			Playlist playlist = Audio26780_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				if ((activity.audioService != null) && (activity.playlist != null)) {
					Playlist servicePlaylist = activity.audioService.getPlaylist();
					boolean samePlaylist = true;
					if (servicePlaylist != null) {
	        			Playlist.prepareComparison();
	        			
	        			if (!servicePlaylist.equals(activity.playlist)) {
	        				if (!servicePlaylist.matches(activity.playlist)) {
	        					// Another playlist is loaded in the service; leave it alone
	        					samePlaylist = false;
	        				} else {
	        					int currentIndex = servicePlaylist.getCurrentIndex();
	        					boolean needsSync = true;
	        					
	        					if (currentIndex != -1) {
	        						AudioItem serviceCurrentItem = servicePlaylist.getItem(currentIndex);
	        						AudioItem currentItem = activity.audioService.getCurrentItem();
	        						
	        						if (AudioItem.areEqual(serviceCurrentItem, currentItem)) {
	        							needsSync = false;
	        						}
	        					}
	        					
	        					if (needsSync) {
	        						AudioItem currentItem = activity.audioService.getCurrentItem();
	            					currentIndex = -1;
	            					
	            					if (currentItem != null) {
	            						currentIndex = activity.playlist.indexOf(currentItem);
	            						if (currentIndex == -1) {
	            							currentIndex = activity.playlist.indexOfUri( currentItem.getUri() );
	            						}
	            					}
	        					}
	        					
	        					if (activity.playlist.isValidIndex(currentIndex)) {
	        						activity.playlist.setCurrentIndex(currentIndex);
	        					}
	        				}
	        			}
	        			
	        			if (samePlaylist) {
	        				activity.playlist.setPlayerState( activity.audioService.getPlayerState() );
	        			}
					}
					
					if (samePlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.setPlayerType(0);
					}
				}
				
				activity.updateListView( activity.getListView() );
				activity.updateShuffleIndicator( activity.getPlaylistMode() );
				activity.updateRepeatIndicator( activity.getRepeatMode() );
				
				if (isCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}
			
			// Hidden even when getPlaylist returned null, so a finished expansion always stops the
			// spinner.
			activity.hideRefreshProgress();
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26780.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {	
			
		} else if ("com.dalvitix.dev2.edoaudiobible.Audio26780.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// valueOf throws on a name that is not a PlaylistStatus constant. Only
				// ERROR_EXPANDING leads to any action.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
				break;
				}
			}
		}
	}
}
