/*
 * Reacts to the audio service's broadcasts, but only while the service holds a playlist matching
 * the activity's own, which isPlayingCurrentPlaylist checks on each broadcast. State changes
 * switch the play and pause buttons, the seek bar and the blinking current-time ticker through the
 * activity's static helpers, then redraw the list. Position changes move the seek bar, and
 * now-playing text and error broadcasts set the title line. All changes go through the activity's
 * fields, so the receiver lives only between the activity's onStart, which registers it, and
 * onStop, which unregisters it.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio26787$AudioServiceReceiver
extends BroadcastReceiver {
    /**
     * The activity whose views and service reference each broadcast updates; it is set once, in
     * the constructor.
     */
    final Audio26787 activity;

    public Audio26787$AudioServiceReceiver(Audio26787 audio26787) {
        this.activity = audio26787;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about a playlist other than this screen's are dropped whole, so another
        // screen's playback never moves these controls or the list.
        if (this.activity.isPlayingCurrentPlaylist()) {
            if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for a name that isn't a PlayerState
                // constant, and NullPointerException when the STATE extra is missing.
                switch (PlayerState.valueOf(state)) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        // The new track has no position yet, so the pause button shows at once and
                        // the bar and time start from zero.
                        Audio26787.togglePlayPause(this.activity, true);
                        Audio26787.startProgressTicker(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        Audio26787.showCurrentTime(this.activity, "0:00");
                        break;
                    case Stopped:
                        Audio26787.resetProgress(this.activity);
                        Audio26787.togglePlayPause(this.activity, false);
                        Audio26787.startProgressTicker(this.activity);
                        // The title is blanked only when it isn't already the no-track text, so
                        // that message stays visible after a stop.
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing: {
                        Audio26787.stateUpdateFlag();
                        // refreshSeekBar reads duration and position from the service again and
                        // schedules the one-second updates while playing.
                        this.activity.refreshSeekBar();
                        Audio26787.togglePlayPause(this.activity, true);
                        Audio26787.startProgressTicker(this.activity);
                        break;
                    }
                    // Pausing blinks the current time and keeps the current position.
                    case Paused:
                        Audio26787.togglePlayPause(this.activity, false);
                        Audio26787.stopProgressTicker(this.activity);
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state broadcast, whatever the state was.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop nulls seekBar, so a position that arrives after the screen stopped is
                // dropped.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Audio26787.showCurrentTime(this.activity, Audio26787.formatTime(position));
                } else {
                    Audio26787.positionUpdateFlag();
                }
            } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio26787.nowPlayingFlag();
                String nowPlaying = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string. A real text is blanked when
                // the service is stopped and the title isn't the no-track text, the same rule as
                // the Stopped case.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getPlayerState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(nowPlaying);
            } else if (!"com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)
                    && "com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
                // A missing message leaves the title as it was.
                String errorMessage = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
