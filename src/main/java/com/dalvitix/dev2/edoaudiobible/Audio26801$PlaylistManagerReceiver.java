/*
 * Applies the playlist manager service's load, expand and error results to the activity. On a load
 * or expand result it takes the manager's current playlist and replaces its repeat mode and play
 * order with the saved preferences. It then hands the playlist to the audio service and redraws
 * the list and both indicators. A failed load falls back to an expansion. The playlist itself
 * comes from Audio26801_PlaylistManager.getCurrentPlaylist(), not from the intent.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio26801$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio26801 activity2;

    public Audio26801$PlaylistManagerReceiver(Audio26801 activity) {
        activity2 = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
    	PlaylistStatus playlistStatus;
    	RepeatMode repeatMode;
		PlayOrder playOrder;
	    Playlist audioPlaylist;
    	boolean updateService = false;
        String action = intent.getAction();
        if ("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Decided before activity2.playlist is replaced. The service gets the new playlist
        	// only when it has none or still matches the old one, so a service playing another
        	// playlist keeps it.
        	updateService = activity2.audioService != null && (activity2.audioService.getPlaylist() == null || activity2.audioService.getPlaylist().matches(activity2.playlist));
			repeatMode = activity2.getRepeatMode();
			playOrder = activity2.getPlaylistMode();
			// A null result leaves the old playlist and the list unchanged.
			audioPlaylist = Audio26801_PlaylistManager.getCurrentPlaylist();
       		if(audioPlaylist != null) {
				activity2.playlist = audioPlaylist;

				// Set the play mode from what was saved in prefs
				activity2.playlist.setRepeatMode(repeatMode);
				activity2.playlist.setPlayOrder(playOrder);

				// updateServicePlaylist carries the service's track and player state into the new
				// playlist. When updateService holds, the same playlist is set again below with
				// player type 0.
				activity2.updateServicePlaylist(activity2.playlist);

           		activity2.populateList(activity2.getListView());

           		activity2.updateShuffleIndicator(activity2.getPlaylistMode());
   			
	   			activity2.updateRepeatIndicator(activity2.getRepeatMode());
	   			// A loaded playlist is saved straight back. The expanded branch does not save,
	   			// because expandPlaylist already asks the manager to save after expanding.
	   			activity2.savePlaylist();
   			
	       		if(updateService) {
	       			activity2.audioService.setPlaylist(activity2.playlist);
	       			activity2.audioService.setPlayerType(0);
	       		}
	       		activity2.updateSeekBar();
	       		// A paused session on this playlist restarts the progress ticker, which the audio
	       		// service receiver also starts on Paused.
	       		boolean deferred = activity2.audioService != null && activity2.isPlayingThisPlaylist() && activity2.audioService.getPlayerState() == PlayerState.Paused;  
	       		if(deferred && activity2.progressTimer != null) {
					activity2.progressTimer.start();
				}
			}
        } else if("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// No saved playlist could be used, so the tracks are expanded from the resource
        	// arrays. That result comes back as PLAYLIST_EXPANDED.
        	activity2.expandPlaylist();
        } else if("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	updateService = activity2.audioService != null && (activity2.audioService.getPlaylist() == null || activity2.audioService.getPlaylist().matches(activity2.playlist));
    		repeatMode = activity2.getRepeatMode();
    		playOrder = activity2.getPlaylistMode();
    		audioPlaylist = Audio26801_PlaylistManager.getCurrentPlaylist();
       		if(audioPlaylist != null) {
				activity2.playlist = audioPlaylist;

				// Set the play mode from what was saved in prefs
				activity2.playlist.setRepeatMode(repeatMode);
				activity2.playlist.setPlayOrder(playOrder);

				activity2.updateServicePlaylist(activity2.playlist);

				activity2.populateList(activity2.getListView());

				activity2.updateShuffleIndicator(activity2.getPlaylistMode());

				activity2.updateRepeatIndicator(activity2.getRepeatMode());
			   			
				if(updateService) {
					activity2.audioService.setPlaylist(activity2.playlist);
					activity2.audioService.setPlayerType(0);
				}
			}
       		// Runs even when no playlist came back, so the refresh spinner always stops after an
       		// expansion result.
       		activity2.hideRefreshProgress();
        } else if("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	// Nothing to do once the playlist is saved
        } else if("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String extra = intent.getStringExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
        	if(extra != null) {
        		// valueOf throws IllegalArgumentException for a status name that is not a
        		// PlaylistStatus constant. Only ERROR_EXPANDING has an effect, which is to stop
        		// the refresh spinner.
        		playlistStatus = PlaylistStatus.valueOf(extra);
            	switch(playlistStatus) {
	        		case ERROR_EXPANDING:
	        			activity2.hideRefreshProgress();
	        			break;
	        		default:
	        			break;
	            }
        	}
        } 
    }
}
