/*
 * Turns AudioService broadcasts into screen updates for Audio26782. State changes drive the
 * play/pause buttons, seek bar, position timer and row redraw. Position changes move the seek bar
 * and current time, text changes set the title line, and errors show their message. Every
 * broadcast is dropped unless the activity's playlist matches the one the service holds, so a
 * service playing another screen's playlist leaves this screen alone. onStart registers it and
 * onStop unregisters it.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio26782$AudioServiceReceiver extends BroadcastReceiver {
    final Audio26782 activity;

    public Audio26782$AudioServiceReceiver(Audio26782 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is false until the service is bound and the activity has a playlist,
        // so broadcasts arriving before both are in place change nothing.
        if (activity.isPlayingPlaylist()) {
            if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
                int player_type = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
                // Stopped clears the title unless it already shows no_track. Paused starts the
                // position timer, which blinks the current time. The other states stop it.
                switch (PlayerState.valueOf(state)) {
                    case Preparing:
                        // audioService is null until the bind completes; in that case the title is
                        // left as it was.
                        if (activity.audioService != null) {
                            activity.setStatusText(activity.audioService.getNowPlayingText());
                        }
                        Audio26782.showPlayingState(activity, true);
                        Audio26782.stopPositionTimer(activity);
                        // Preparing sets the bar and time to zero for the new track; the real
                        // duration and position come later with Playing, through updateSeekBar.
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Audio26782.showCurrentTime(activity, "0:00");
                        break;
                    case Stopped:
                        Audio26782.resetSeekBar(activity);
                        Audio26782.showPlayingState(activity, false);
                        Audio26782.stopPositionTimer(activity);
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setStatusText("");
                        }
                        break;
                    case Playing:
                        activity.updateSeekBar();
                        Audio26782.showPlayingState(activity, true);
                        Audio26782.stopPositionTimer(activity);
                        break;
                    case Paused:
                        Audio26782.showPlayingState(activity, false);
                        Audio26782.startPositionTimer(activity);
                        break;
                }
                // Rows are redrawn after every state change, so each row is drawn again against
                // the new player state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                String text;
                if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The position is on the same scale the seek bar's max was given in
                        // updateSeekBar; a missing extra reads as 0 and shows as the start.
                        int seek_position = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seek_position);
                        Audio26782.showCurrentTime(activity, Audio26782.formatTime(seek_position));
                    }
                } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    text = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
                    // A null or empty text shows the no_track string. A non-empty text is blanked
                    // when the service is stopped and the title isn't already no_track, which
                    // keeps the title the same as the Stopped state leaves it.
                    if (text == null || text.length() == 0) {
                        text = activity.getString(R.string.no_track);
                    } else if ((activity.audioService != null) && (activity.audioService.getPlayerState() == PlayerState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        text = "";
                    }
                    activity.setStatusText(text);
                } else if (!"com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
                    // An ERROR broadcast replaces the title with its message; without the message
                    // extra the title stays as it was.
                    if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
                        text = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
                        if (text != null) {
                            activity.setStatusText(text);
                        }
                    }
                }
            }
        }
    }
}
