/*
 * Turns AudioService broadcasts into updates of the playlist screen's play and pause buttons, seek
 * bar, time labels and track title. onReceive acts only while isPlayingCurrentPlaylist holds, so
 * broadcasts about a playlist other than the screen's change nothing here. A state change updates
 * the buttons, seek bar and paused-time blinking, then redraws the rows so each row's marker
 * follows the service. Position, text and error broadcasts each update a single view.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio26793$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * Screen whose views, service handle and statusText every broadcast reads or updates; set once
   * in the constructor.
   */
  final Audio26793 activity;

  public Audio26793$AudioServiceReceiver(Audio26793 activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    BaseAdapter adapter;
    String action = intent.getAction();
    if (activity.isPlayingCurrentPlaylist()) {
      if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
        String sState = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
        intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);

        // sState must be the exact name of a PlayerState constant; valueOf throws on null or on
        // any other text.
        switch (PlayerState.valueOf(sState)) {

          case Stopped:
            activity.resetSeekBar();
            activity.updatePlayPauseButtons(false);
            activity.stopTicker();
            // The title is blanked on stop unless it already shows the no-track text, so that text
            // outlives a stop.
            if (activity.statusText != null &&
                !activity.statusText.equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
            break;
          case Playing:
            activity.updateSeekBar();
            activity.updatePlayPauseButtons(true);
            activity.stopTicker();
            break;
          case Paused:
            activity.updatePlayPauseButtons(false);
            activity.showPausedState();
            break;
          // Preparing starts a track from zero: the title comes from the service, the buttons take
          // their playing form, the blinking stops and the bar and time go back to 0 and "0:00".
          case Preparing:
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            activity.stopTicker();
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTime("0:00");
            break;
          default:
            break;
        }
        // Rows are redrawn after every state broadcast, whatever the state, so the list shows the
        // current track's new state.
        adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }

      } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          // One value feeds both the bar and the time label, so they stay in step; a broadcast
          // without the extra moves both to 0.
          int position = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          activity.setCurrentTime(TimeFormatter.format(position));
        }
      } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
        // A missing or empty text is replaced by the no-track string.
        if (text == null || text.length() == 0) {
          text = activity.getString(R.string.no_track);
        } else {

          // While the service is stopped and the title shows something other than the no-track
          // text, the new text is blanked, the same rule the Stopped case uses.
          if (activity.audioService != null &&
              activity.audioService.getPlayerState() == PlayerState.Stopped &&
              activity.statusText != null &&
              !activity.statusText.equals(activity.getString(R.string.no_track))) {
            text = "";
          }
        }

        activity.setTrackTitle(text);
      } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
        // Track changes need no handling here.
      } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
        // An error message replaces the title; an error broadcast without a message leaves the
        // title as it was.
        String text = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
        if (text != null) {
          activity.setTrackTitle(text);
        }
      }
    }
  }
}
