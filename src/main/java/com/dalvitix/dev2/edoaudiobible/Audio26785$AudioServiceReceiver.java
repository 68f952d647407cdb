/*
 * Turns the audio service's broadcasts into updates of the activity's player controls: play and
 * pause buttons, seek bar, time labels, track title and list rows. Every action is dropped unless
 * isPlayingPlaylist finds a bound service whose playlist matches the activity's, so broadcasts
 * about another screen's playlist leave this screen as it is. STATE_CHANGED is parsed into a
 * PlayerState and switched on. Position, now-playing text and error broadcasts write their extras
 * straight into the views through the activity's setters.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio26785$AudioServiceReceiver extends BroadcastReceiver {
	final Audio26785 activity;
	
	public Audio26785$AudioServiceReceiver(Audio26785 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Gives null for a missing or unknown state name instead of letting valueOf throw, so
	 * onReceive can return early on an unexpected extra.
	 */
	private static PlayerState parsePlayerState(final String state) {
		if (state == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(state);
		} catch (final IllegalArgumentException exception) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent broadcast) {
		final String action = broadcast.getAction();
		
		// Just update status
		if (activity.isPlayingPlaylist()) {
			if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				final String state = broadcast.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
				int type = broadcast.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
				final PlayerState playerState = parsePlayerState(state);
				if (playerState == null) {
					return;
				}
				// Preparing and Playing ask for the pause button and stop the ticker. Stopped
				// stops the ticker and shows play, and Paused shows play and starts the ticker.
				// updatePlayPauseButtons(true) can show pause here because isPlayingPlaylist
				// already held above.
				switch (playerState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopProgressTicker();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
					
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopProgressTicker();
					// The title is blanked only when one is set and differs from the no_track
					// text, so a "no track" label is left in place.
					if (activity.statusText != null && 
							!activity.statusText.equals( 
									activity.getString(R.string.no_track))) {
						// Clear status text in player when stopped
						activity.setTrackTitle("");
					}
					
					break;
					
				case Playing:
					// Re-sync the seek bar with the service
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopProgressTicker();
					break;
					
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startProgressTicker();
					break;

				default:
					break;
				}
				
				// Rows are redrawn after any parsed state, including states the switch ignores.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				// Each track will have its own track times
				if (activity.seekBar != null) {
					final int seekPosition = broadcast.getIntExtra(
							"com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackName = broadcast.getStringExtra(
						"com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
				// Null or empty text shows no_track. Otherwise, if the service has already stopped
				// while a real title is still shown, the title is blanked so that late metadata
				// does not reappear after a stop.
				if (trackName == null || trackName.length() == 0) {
					// No metadata returned
					trackName = activity.getString(R.string.no_track);
				} else {
					// If playback already stopped and the player text is not cleared yet,
					// don't show the metadata
					if (activity.audioService != null && 
							activity.audioService.getPlayerState() == PlayerState.Stopped &&
							activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						trackName = "";
					}
				}
				
				activity.setTrackTitle(trackName);
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no update here
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
				final String message = broadcast.getStringExtra(
						"com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
