/*
 * Routes each player broadcast by its action to the activity's package-visible fields and helpers.
 * STATE_CHANGED sets the play/pause buttons, progress timer, seek bar and title for the new state,
 * then redraws the list. POSITION_CHANGED moves the seek bar and current-time text,
 * NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title. Nothing is
 * stored between broadcasts, so each one is handled on its own.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the activity's controls from player broadcasts. Every broadcast is ignored unless the
 * player is on the activity's playlist.
 */
public class Audio26783$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Audio26783 activity;
  
  public Audio26783$AudioServiceReceiver(Audio26783 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // The check also fails when the activity has no bound audioService or no playlist, so such
    // broadcasts are dropped.
    if (this.activity.isPlayingThisPlaylist())
    {
      if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
        intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
        // valueOf throws on a missing or unknown state name.
        PlayerState playerState = PlayerState.valueOf(stateName);
        switch (playerState)
        {
        // A new track is starting, so the title is taken from the service and the position is
        // reset to 0:00.
        case Preparing:
          if (this.activity.audioService != null) {
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          }
          // Passing true shows Pause, because the gate above already proved the player is on this
          // playlist.
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopProgressTimer();
          if (this.activity.seekBar != null) {
            this.activity.seekBar.setProgress(0);
          }
          this.activity.setCurrentTime("0:00");
          break;
        case Stopped:
          this.activity.resetProgress();
          // Passing false always shows Play.
          this.activity.updatePlayPauseButtons(false);
          this.activity.stopProgressTimer();
          // The title is cleared on stop, unless the no_track placeholder is the text currently
          // shown.
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
            this.activity.setTrackTitle("");
          }
          break;
        case Playing:
          // onAudioServiceBound re-reads duration and position and reposts the one-second updater.
          // The timer is stopped, which leaves the current time visible.
          this.activity.onAudioServiceBound();
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopProgressTimer();
          break;
        case Paused:
          this.activity.updatePlayPauseButtons(false);
          // While paused, the ticker blinks the current time.
          this.activity.startProgressTimer();
          break;
        default:
          break;
        }
        // Redraws the rows so each one shows the new state.
        BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
        if (this.activity.seekBar != null)
        {
          // A missing extra reads as 0. The value uses the same units as the seek bar, whose max
          // is the player's duration.
          int position = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setCurrentTime(TimeFormatter.format(position));
        }
      } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlayingText = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
        // Empty text becomes the no_track placeholder. While the player is stopped and a real
        // title is shown, the title is cleared instead.
        if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
        {
          if ((this.activity.audioService != null) && (this.activity.audioService.getPlayerState() == PlayerState.Stopped)
              && (this.activity.statusText != null)
              && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
            nowPlayingText = "";
          }
        }
        else
        {
          nowPlayingText = this.activity.getString(R.string.no_track);
        }
        this.activity.setTrackTitle(nowPlayingText);
      } else if (!"com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)
          && "com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
        // Only ERROR reaches here; TRACK_CHANGED has no effect. A null message leaves the title
        // unchanged.
        String errorMessage = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          this.activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
