/*
 * Passes the audio service's broadcasts to the activity's playback controls, but only while the
 * service is playing that activity's playlist; otherwise every broadcast is dropped. STATE_CHANGED
 * sets the seek bar, elapsed time, play/pause buttons and progress ticker for the reported player
 * state, then redraws the list. POSITION_CHANGED moves the seek bar, and NOW_PLAYING_TEXT_CHANGED
 * and ERROR rewrite the track title. All state lives in the activity passed to the constructor,
 * whose package-visible fields this class reads and writes directly.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio26801$AudioServiceReceiver extends BroadcastReceiver {
    final Audio26801 activity5;

    public Audio26801$AudioServiceReceiver(Audio26801 activity) {
        activity5 = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
        // Checked before the action is read. When the activity has no playlist or no bound
        // service, or the service holds a different playlist, no branch below runs, so playback of
        // another playlist never touches these controls.
        boolean playingThisPlaylist = activity5.isPlayingThisPlaylist();
        String action = intent.getAction();
        if (playingThisPlaylist) {
            if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
            	String extra = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws NullPointerException when the STATE extra is missing
                // and IllegalArgumentException for a name that is not a constant, so senders must
                // put the exact enum name.
                switch (PlayerState.valueOf(extra)) {
                    case Playing:
                        activity5.updateSeekBar();
                        activity5.updatePlayPauseButtons(true);
                        // The ticker is started only in the Paused case. The Playing, Stopped and
                        // Preparing cases stop it and set the elapsed-time view visible again, and
                        // only when both references are non-null.
                        if (!(activity5.progressTimer == null || activity5.timeCurrent == null)) {
                            activity5.progressTimer.stop();
                            activity5.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity5.updatePlayPauseButtons(false);
                        if (activity5.progressTimer != null) {
                            activity5.progressTimer.start();
                            break;
                        }
                        break;
                    case Stopped:
                        // onStop nulls seekBar, so it is looked up again here before being reset
                        // to 0.
                        if (activity5.seekBar == null) {
                            activity5.seekBar = (SeekBar) activity5.findViewById(R.id.seekbar);
                        }
                        if (activity5.seekBar != null) {
                            activity5.seekBar.setProgress(0);
                        }
                        activity5.setCurrentTime("0:00");
                        activity5.updatePlayPauseButtons(false);
                        if (activity5.progressTimer != null && activity5.timeCurrent != null) {
                            activity5.progressTimer.stop();
                            activity5.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared unless it already shows the no_track placeholder. A
                        // null statusText leaves the title untouched.
                        if (activity5.statusText != null && !activity5.statusText.equals(activity5.getString(R.string.no_track))) {
                            activity5.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text and the pause button
                        // before any audio plays, and resets the progress to 0 and 0:00 for the
                        // new track.
                        if (activity5.audioService != null) {
                            activity5.setTrackTitle(activity5.audioService.getNowPlayingText());
                        }
                        activity5.updatePlayPauseButtons(true);
                        if (activity5.progressTimer != null && activity5.timeCurrent != null) {
                            activity5.progressTimer.stop();
                            activity5.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (activity5.seekBar != null) {
                            activity5.seekBar.setProgress(0);
                        }
                        activity5.setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }
                // Runs after every state, the default case included, so the rows reflect the new
                // state.
                BaseAdapter adapter = (BaseAdapter) activity5.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity5.seekBar != null) {
                	// The position uses the same units as the seek bar's maximum, which
                	// updateSeekBar sets from audioService.getDuration().
                	int extra4 = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
                    activity5.seekBar.setProgress(extra4);
                    activity5.setCurrentTime(TimeFormatter.format(extra4));
                }
            } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String extra5 = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
                // Worked cases: null or empty text shows the no_track string. Non-empty text
                // becomes an empty title when the service is Stopped and the title shows something
                // other than no_track. Any other text is shown as sent.
                if (extra5 == null || extra5.length() == 0) {
                    extra5 = activity5.getString(R.string.no_track);
                } else if (!(activity5.audioService == null || activity5.audioService.getPlayerState() != PlayerState.Stopped || 
                		activity5.statusText == null || activity5.statusText.equals(activity5.getString(R.string.no_track)))) {
                    extra5 = "";
                }
                activity5.setTrackTitle(extra5);
            } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
            	// Nothing to do on a track change
            } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
                // A missing message leaves the current title in place.
                String message = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity5.setTrackTitle(message);
                }
            }
        }
    }
}
