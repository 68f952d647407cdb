package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the controls, the now-playing title and the list from the player service's broadcasts.
 */
public class Audio26799$AudioServiceReceiver extends BroadcastReceiver {
    final Audio26799 activity;

    public Audio26799$AudioServiceReceiver(Audio26799 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // All player broadcasts are ignored unless the service is playing this screen's
        // playlist, so another list's playback never changes these controls.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
                String stateString =
                        intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
                intent.getIntExtra(
                        "com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE",
                        0);

                // The STATE extra must be present and must name a PlayerState constant. A null
                // name throws NullPointerException and an unknown one throws
                // IllegalArgumentException.
                PlayerState state = PlayerState.valueOf(stateString);
                switch (state) {
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTitleText(
                                    activity.audioService.getNowPlayingText());
                        }

                        // Preparing shows the pause button before playback starts and resets
                        // the clock to 0:00.
                        activity.updatePlayPauseButtons(true);

                        if ((activity.progressTicker == null) ||
                                (activity.blinkView == null)) {
                        } else {
                            activity.progressTicker.stop();
                            activity.blinkView.setVisibility(View.VISIBLE);
                        }
                        if (activity.progressBar != null) {
                            activity.progressBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");

                        break;
                    }

                    case Playing: {
                        activity.updateSeekBar();

                        activity.updatePlayPauseButtons(true);

                        if ((activity.progressTicker == null) ||
                                (activity.blinkView == null)) {
                        } else {
                            activity.progressTicker.stop();
                            activity.blinkView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }

                    case Paused: {
                        activity.updatePlayPauseButtons(false);

                        if (activity.progressTicker != null) {
                            // The current time blinks while paused. Every other state stops
                            // the blinking and makes the time visible again.
                            activity.progressTicker.start();
                        }
                        break;
                    }

                    case Stopped: {
                        if (activity.progressBar == null) {
                            activity.progressBar =
                                    (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.progressBar != null) {
                            activity.progressBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");

                        activity.updatePlayPauseButtons(false);

                        if ((activity.progressTicker == null) ||
                                (activity.blinkView == null)) {
                        } else {
                            activity.progressTicker.stop();
                            activity.blinkView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared when playback stops, unless it already reads
                        // the no-track text.
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTitleText("");
                        }
                        break;
                    }
                }

                // The list is redrawn after every state change so the rows reflect the new
                // player state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.progressBar != null) {
                    int seekPosition = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
                    activity.progressBar.setProgress(seekPosition);
                    String position = TimeFormatter.format(seekPosition);
                    activity.setCurrentTimeText(position);
                }
            } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. Otherwise, once the
                // service has stopped, the title is blanked unless it already reads no-track,
                // matching the Stopped handling above.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        if (activity.audioService.getPlayerState() ==
                                PlayerState.Stopped) {
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                activity.setTitleText(nowPlayingText);
            } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
                String errorMessage =
                        intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    // An error broadcast without a message leaves the title unchanged.
                    activity.setTitleText(errorMessage);
                }
            }
        }
    }
}
