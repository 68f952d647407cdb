/*
 * Mirrors the audio service's broadcasts onto the activity's player controls: the seek bar, the
 * elapsed time, the play and pause buttons, the track title and the list rows. The receiver holds
 * the activity given to its constructor and reads and writes that activity's package-level fields
 * directly. Every broadcast is dropped unless the service is playing this activity's own playlist,
 * so playback from another playlist leaves these controls untouched.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio26800$AudioServiceReceiver extends BroadcastReceiver {

	final Audio26800 activity;

	public Audio26800$AudioServiceReceiver(Audio26800 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Checked once per broadcast; when the service holds another playlist nothing below runs,
		// not even the error message.
		boolean isPlaying = activity.isPlaylistPlaying();
		if (isPlaying) {
			if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED"
					.equals(action)) {
				String stateAsString = intent
						.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE",
						0);
				// The STATE extra holds the name of a PlayerState constant; valueOf throws if it
				// names none.
				PlayerState state = PlayerState
						.valueOf(stateAsString);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// The ticker is stopped only when the time label exists, and the label is then
					// forced visible so it cannot stay hidden mid-blink.
					if (activity.ticker != null && activity.currentTimeView != null) {
						activity.ticker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.ticker != null && activity.currentTimeView != null) {
						activity.ticker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Stopped:
					// onStop nulls seekBar, so it is looked up again here before being reset to
					// zero.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.ticker != null && activity.currentTimeView != null) {
						activity.ticker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is cleared only when it is not already the no-track text, so that
					// placeholder survives a stop.
					if (activity.statusText != null
							&& !activity.statusText
									.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// A pause starts the ticker, which keeps running BlinkRunnable7 on the elapsed
					// time until a later state stops it.
					if (activity.ticker != null) {
						activity.ticker.start();
					}
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change so the list can show the new state of
				// the current track.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// The same value drives the bar and the label, so it is in the seek bar's
					// units, whose maximum refreshSeekBar sets from the service's duration.
					int progress = intent.getIntExtra(
							"com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(progress);
					activity.setCurrentTime(TimeFormatter.format(progress));
				}
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
				String message = null;
				// Missing or empty text becomes the no-track placeholder; a real title is blanked
				// while the service is stopped, unless the placeholder is showing.
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					message = nowPlayingText;
					if (activity.audioService != null
							&& activity.audioService.getPlayerState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						message = "";
					}
				} else {
					message = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(message);
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Track changes need no handling here.
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
				// Without a message the current title is kept.
				String errorMessage = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
