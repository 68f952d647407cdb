package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the user interface elements on the Activity, such as the time progress bar,
 * now playing title, the status bar and the playlist list, from the player service broadcasts.
 */
public class Audio26803$AudioServiceReceiver extends BroadcastReceiver {
	final Audio26803 activity;

    public Audio26803$AudioServiceReceiver(Audio26803 activity) {
        this.activity = activity;
    }

	/**
	 * Runs on the main thread, so it can change the activity's views directly.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// Only respond if this info is for the Playlist selected by the user
		if (activity.isPlayingThisPlaylist()) {
			if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				// Update status bar message
				String stateName = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
				// The STATE extra must be a PlayerState constant name; a missing or unknown value
				// throws.
				PlayerState state = PlayerState.valueOf(stateName);

				switch (state) {
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					// Preparing already shows the pause button and resets progress, for instant
					// feedback.
					activity.updatePlayPauseButtons(true);

					// Timers
					if (activity.progressHelper != null && activity.currentTimeView != null) {
						activity.progressHelper.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
						// Show instant visual feedback
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					break;

				case Playing:
				    // Continue the seek bar ticker 
                    activity.updateSeekBar();

					activity.updatePlayPauseButtons(true);

					// Timers
					if (activity.progressHelper != null && activity.currentTimeView != null) {
						activity.progressHelper.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);

					// Timers
					if (activity.progressHelper != null) {
						// The progress ticker runs only while paused; every other state stops it.
						activity.progressHelper.start();
					}
					break;

				case Stopped:
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);

					// Timers
					if (activity.progressHelper != null && activity.currentTimeView != null) {
						activity.progressHelper.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// The title is cleared on stop unless it is null or already shows the no_track
					// string.
					if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
						break;
					activity.setTrackTitle("");
					break;

				default:
					break;
				} // Update status bar message

				// Update the icon for the track currently playing if the list is already populated
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				// Track play position changed
				if (activity.seekBar != null) {
					int seekPos = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					activity.setCurrentTime(TimeFormatter.format(seekPos));
				}
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String status = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
				// While stopped, new text is blanked unless the title shows no_track. Empty text
				// becomes no_track.
				if (status != null && status.length() != 0) {
					// Clear the title while stopped unless it already shows "no track"
					if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
						status = "";
				} else {
					status = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(status);
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
