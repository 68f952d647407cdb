/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's seek bar,
 * play and pause buttons, time labels, track title and list. Every broadcast is ignored unless the
 * activity's playlist matches the service's, so playback started from another screen leaves this
 * one untouched. The receiver reads the activity's package-private fields and calls its helpers
 * directly, so it relies on that activity's views and fields being in place.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio26802$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio26802 activity;
	
	public Audio26802$AudioServiceReceiver(Audio26802 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Only handle the event if this activity is playing the playlist
		if (this.activity.isPlaylistPlaying()) {
			if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
				intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlayerState constant.
				// In this switch only Paused starts the progress ticker; Playing, Stopped and
				// Preparing stop it, and stopProgressTimer leaves the current time visible.
				switch (PlayerState.valueOf(stateName)) {
				case Playing:
					this.activity.updateSeekBar();
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopProgressTimer();
					break;
				case Stopped:
					this.activity.resetSeekBar();
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopProgressTimer();
					
					// Clear the previous track's title
					if (this.activity.statusText != null) {
						// statusText holds the last title set; any title other than the no-track
						// text is blanked, and the no-track text itself is kept.
						if (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
						}
					}
					break;
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					this.activity.startProgressTimer();
					break;
				case Preparing:
					if (this.activity.audioService != null) this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopProgressTimer();
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setCurrentTime("0:00");
					break;
				default:
					break;
				}
				// Update the list to reflect the state change
				BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
				if (listAdapter != null) listAdapter.notifyDataSetChanged();
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar != null) {
					// A missing SEEK_POSITION extra moves the bar to 0 and shows the formatted
					// zero position.
					int position = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Set the current track's title
				String trackTitle = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
				// An empty or missing title falls back to the no-track text; a real title becomes
				// an empty string when the service reports Stopped and the shown text isn't
				// already the no-track text.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = this.activity.getString(R.string.no_track);
				} else if (this.activity.audioService != null) {
					// Clear the title if the service has stopped
					if (this.activity.audioService.getPlayerState() == PlayerState.Stopped) {
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) trackTitle = "";
					}
				}
				this.activity.setTrackTitle(trackTitle);
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
				// Ignored
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
				// An ERROR broadcast without a message leaves the title as it is.
				String errorMessage = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
