/*
 * Updates the owning screen from player broadcasts, but only while the service is playing this
 * screen's playlist, as isPlayingPlaylist reports; broadcasts that arrive while the service holds
 * any other playlist are ignored. A state change resets or refreshes the seek bar, the time label,
 * the title and the play/pause buttons, then redraws the list rows. Position, now-playing text and
 * error broadcasts update the seek bar, time label and title directly. Every branch reads or
 * writes the activity's package-visible fields, so the activity passed to the constructor must be
 * non-null.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio26779$AudioServiceReceiver extends BroadcastReceiver {
	final Audio26779 activity;

	public Audio26779$AudioServiceReceiver(Audio26779 theActivity) {
		this.activity =
			theActivity;
	}

	@Override
	public void onReceive(Context context, Intent audioIntent) {
		String action = audioIntent.getAction();

		boolean handleChange = false;
		// The check runs again on every broadcast, so once another playlist has been handed to the
		// service this screen stops reacting, even to an ERROR broadcast.
		if (activity.isPlayingPlaylist()) {
			handleChange = true;
		}
		if (handleChange) {
			if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				String stateString =
					audioIntent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
				audioIntent.getIntExtra(
							"com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE",
							0);
				// valueOf throws if the STATE extra is missing or names no PlayerState constant,
				// and nothing in this method catches it.
				PlayerState state = PlayerState.valueOf(stateString);
				switch (state) {
					case Preparing:
						// Update the title with the currently playing track.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						// The Paused branch starts playbackTimer; Preparing, Playing and Stopped
						// stop it and make the current-time label visible again, so whatever the
						// timer did to that label ends when the pause ends.
						if (activity.playbackTimer != null && activity.timeCurrentView != null) {
							activity.playbackTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;

					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.playbackTimer != null && activity.timeCurrentView != null) {
							activity.playbackTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;

					case Stopped:
						if (activity.seekBar == null) {
							// onStop nulls the seek bar field, so Stopped looks the bar up again
							// rather than skip the reset.
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);

						if (activity.playbackTimer != null && activity.timeCurrentView != null) {
							activity.playbackTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						// If the title didn't indicate an error, set it to blank.
						if (activity.statusText != null) {
							// A title equal to the no_track string is kept; any other title is
							// blanked once playback stops.
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
						}
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.playbackTimer != null) {
							activity.playbackTimer.start();
						}
						break;

					default:
						break;
				}
				// Runs after every STATE_CHANGED, including states the switch ignores, so the rows
				// redraw against the new state.
				BaseAdapter listAdapter =
					(BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition =
						audioIntent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					// The same SEEK_POSITION value drives the bar and the label, matching the
					// bar's maximum, which updateSeekBar sets from the service's duration.
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = audioIntent.getStringExtra(
						"com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no_track string. Real text is blanked while
				// the service is stopped, unless the title already shows no_track, the same rule
				// the Stopped branch follows.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
							&& activity.audioService.getPlayerState() == PlayerState.Stopped) {
					if (activity.statusText != null) {
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
				String errorMsg = audioIntent.getStringExtra(
						"com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
				if (errorMsg != null) {
					activity.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
