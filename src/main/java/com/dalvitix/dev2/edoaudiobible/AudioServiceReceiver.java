/*
 * Turns broadcasts from the audio service into updates of the radio screen's title, seek bar, time
 * text and play and pause buttons. Every action is dropped unless the activity's playlist matches
 * the one the service holds. Broadcasts about a playlist started from another screen therefore
 * leave this one alone. State changes also tell the list adapter to redraw, so rows can show the
 * new player state.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and helpers this receiver drives. onStart registers one receiver
     * and onStop unregisters it, so it only runs while the screen is started.
     */
    final Radio32296 radio;

    public AudioServiceReceiver(Radio32296 activity) {
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlaylistActive needs a bound service, a loaded playlist and a match between the two. A
        // broadcast that arrives before the service connects is simply lost.
        if (radio.isPlaylistActive()) {
            if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the extra is missing or names no PlayerState, so the
                // sender must always put a valid state name.
                PlayerState state = PlayerState.valueOf(stateName);
                switch(state) {
                    case Stopped:
                        // Stopped puts the seek bar back to zero, shows the play button and halts
                        // any paused-time blinking.
                        radio.resetSeekBar();
                        radio.setButtonVisible(false);
                        radio.stopBlinking();
                        // The title is blanked only when it holds real text. The no-track
                        // placeholder set elsewhere is kept on screen.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                            radio.setTrackTitle("");
                        break;
                    case Preparing:
                        // Preparing takes the title from the service's now-playing text and clears
                        // the time to 0:00 before playback starts.
                        if (radio.audioService != null)
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        radio.setButtonVisible(true);
                        radio.stopBlinking();
                        if (radio.seekBar != null)
                            radio.seekBar.setProgress(0);
                        radio.setTimeText("0:00");
                        break;
                    case Playing:
                        Radio32296.deferPlaybackRefresh();
                        Radio32296.hasTimeDisplay();
                        // refreshPlayback re-reads the position and schedules the once-a-second
                        // progress update, which keeps the time moving while playing.
                        radio.refreshPlayback();
                        radio.setButtonVisible(true);
                        radio.stopBlinking();
                        break;
                    case Paused:
                        radio.setButtonVisible(false);
                        // Paused shows the play button again and makes the time text blink until
                        // the next state change stops it.
                        radio.startBlinking();
                        break;
                    default:
                        break;
                }
                // Runs after every state, including unknown ones, so rows redraw their play
                // markers. The cast assumes the adapter is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is only looked up by resetSeekBar. Until that has run, only the
                // time text follows the position. The same value feeds both the bar and the time
                // text.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
                    Radio32296.hasTimeDisplay();
                    int seekPosition = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio32296.showsNowPlayingText();
                String titleText = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
                // A missing or empty title shows the no-track placeholder instead of a blank line.
                if (titleText == null || titleText.length() == 0)
                    titleText = radio.getString(R.string.no_track);
                else if (radio.audioService != null) {
                    // While the service is stopped, real text is blanked as in the Stopped case,
                    // so a late title broadcast cannot bring back the old track's name.
                    if (radio.audioService.getPlayerState() == PlayerState.Stopped) {
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                            titleText = "";
                    }
                }
                radio.setTrackTitle(titleText);
            }
            else if ("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
                // track changes need no handling here
            }
            else if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
                // The error text replaces the title. A broadcast without a message changes
                // nothing.
                String errorText = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
                if (errorText != null)
                    radio.setTrackTitle(errorText);
            }
        }
    }

}
