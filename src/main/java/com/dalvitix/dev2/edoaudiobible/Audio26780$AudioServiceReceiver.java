/*
 * Turns the audio service's broadcasts into updates of the activity's playback controls. onReceive
 * acts only while isPlayingPlaylist() is true, so broadcasts about another playlist leave this
 * screen untouched. A state change is parsed into a PlayerState that drives the play/pause
 * buttons, seek bar, time label and seek updater, and then the list redraws its rows. Position,
 * now-playing text and error broadcasts each update one view. It reads and writes the activity's
 * package-level fields directly, so it must be built with the live activity.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio26780$AudioServiceReceiver extends BroadcastReceiver {

	final Audio26780 activity;
	
	public Audio26780$AudioServiceReceiver(Audio26780 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ( activity.isPlayingPlaylist() ) {
			if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				String extra = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
				int playerType = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
				
				// A missing STATE extra, or one that is not a PlayerState constant name, makes
				// valueOf throw.
				PlayerState state = PlayerState.valueOf(extra);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
		        		activity.setTrackTitle( activity.audioService.getNowPlayingText() );
		        	}
					
					activity.updatePlayPauseButtons(true);
					// Paused is the only state that starts the seek updater; each other state
					// stops it and leaves the current-time label visible.
					if ((activity.seekUpdater != null) && (activity.currentTimeView != null)) {
						activity.seekUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setCurrentTime("0:00");
					break;
				
				case Stopped:
					// The field can be null, for example after onStop cleared it, so the view is
					// looked up again before it is reset to 0.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					
					activity.updatePlayPauseButtons(false);
					if ((activity.seekUpdater != null) && (activity.currentTimeView != null)) {
						activity.seekUpdater.stop();
		                activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					
					// The title is cleared only when it is not already the no-track text, so a
					// shown "no track" label survives a stop.
					if ((activity.statusText != null) && !activity.statusText.equals( activity.getString(R.string.no_track) )) {
						activity.setTrackTitle("");
					}
					break;
				
				case Playing:
					// updateSeekBar sets the maximum, the position and the one-second tick, and
					// sets the buttons from isPlaying(); the call after it then forces pause to
					// show.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if ((activity.seekUpdater != null) && (activity.currentTimeView != null)) {
						activity.seekUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.seekUpdater != null) {
						activity.seekUpdater.start();
					}
				}
				
				// Whichever case ran, every state change makes the list redraw its rows.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The same value goes to the seek bar and to TimeFormatter.format, so the bar
					// and the label show one position.
					int seekPosition = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
	            	
	            	activity.seekBar.setProgress(seekPosition);
	            	activity.setCurrentTime( TimeFormatter.format(seekPosition) );
				}
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String extra = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
				
				// A missing or empty text becomes the no-track string. A real text is blanked
				// instead when the service is Stopped and the title is not already the no-track
				// string, matching the Stopped case above.
				if ((extra != null) && (extra.length() != 0)) {
					if ((activity.audioService != null) && (activity.audioService.getPlayerState() == PlayerState.Stopped) && (activity.statusText != null) && !activity.statusText.equals( activity.getString(R.string.no_track) )) {
						extra = "";
					}
				} else {
					extra = activity.getString(R.string.no_track);
				}
				
				activity.setTrackTitle(extra);
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {	
				
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
				// An error only replaces the title; a missing message leaves it as it was.
				String msgText = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
				if (msgText != null) {
					activity.setTrackTitle(msgText);
				}
			}
		}
	}
}
