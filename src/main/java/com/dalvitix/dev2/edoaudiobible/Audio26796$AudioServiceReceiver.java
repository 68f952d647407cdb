/*
 * Updates the player controls from AudioService broadcasts, but only while the service is playing
 * this activity's playlist; broadcasts that arrive while it plays another list, or none, change
 * nothing. STATE_CHANGED sets the buttons, seek bar, timer and title by PlayerState and then
 * redraws the rows. POSITION_CHANGED moves the seek bar and current time, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio26796$AudioServiceReceiver extends BroadcastReceiver {
	final Audio26796 activity;

	public Audio26796$AudioServiceReceiver(Audio26796 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Audio26796 serviceActivity = activity;
		if(serviceActivity.isPlayingPlaylist()) {
			if("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateString = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
				intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
				// PlayerState.valueOf throws for a null or unknown state string, so the extra must
				// hold a constant's exact name.
				switch(PlayerState.valueOf(playerStateString)) {
					case Playing:
						serviceActivity.refreshSeekBar();
						serviceActivity.updatePlayPauseButtons(true);
						serviceActivity.showCurrentTime();
						break;
					// Preparing shows the service's now-playing text and resets the bar and clock
					// to zero before any position arrives.
					case Preparing:
						if(serviceActivity.audioService != null) {
							String serviceTitle = serviceActivity.audioService.getNowPlayingText();
							serviceActivity.setTrackTitle(serviceTitle);
						}
						serviceActivity.updatePlayPauseButtons(true);
						serviceActivity.showCurrentTime();
						if(serviceActivity.seekBar != null) {
							serviceActivity.seekBar.setProgress(0);
						}
						serviceActivity.setCurrentTime("0:00");
						break;
					case Paused:
						serviceActivity.updatePlayPauseButtons(false);
						serviceActivity.stopProgressTimer();
						break;
					case Stopped:
						serviceActivity.resetProgressDisplay();
						serviceActivity.updatePlayPauseButtons(false);
						serviceActivity.showCurrentTime();
						// On Stopped the title is blanked, unless it already shows the no_track
						// text.
						if(serviceActivity.statusText != null && !serviceActivity.statusText.equals(serviceActivity.getString(R.string.no_track))) {
							serviceActivity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so each one can show the new player
				// state.
				BaseAdapter listAdapter = (BaseAdapter)serviceActivity.getListAdapter();
				if(listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				if(serviceActivity.seekBar != null) {
					// The position sets the bar's progress directly, so it is in the same units as
					// the duration that refreshSeekBar uses as the bar's max.
					int newPosition = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
					serviceActivity.seekBar.setProgress(newPosition);
					String timeText = TimeFormatter.format(newPosition);
					serviceActivity.setCurrentTime(timeText);
				}
			} else if("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackText = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no_track. A non-empty one is still blanked when
				// the service is stopped and the title is not already no_track.
				if(trackText != null && trackText.length() != 0) {
					if(serviceActivity.audioService != null && serviceActivity.audioService.getPlayerState() == PlayerState.Stopped && serviceActivity.statusText != null && !serviceActivity.statusText.equals(serviceActivity.getString(R.string.no_track))) {
						trackText = "";
					}
				} else {
					trackText = serviceActivity.getString(R.string.no_track);
				}
				serviceActivity.setTrackTitle(trackText);
			} else if(!"com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
				if("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
					if(errorMessage != null) {
						serviceActivity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
}
