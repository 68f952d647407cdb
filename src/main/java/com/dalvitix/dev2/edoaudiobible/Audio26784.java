/*
 * An activity that lists one fixed audio playlist and drives playback through a bound
 * AudioService. onCreate builds the playlist directly from resource arrays, or, when the playlist
 * is expandable, asks the Audio26784_PlaylistManager service to load the saved JSON; results
 * return as broadcasts to the playlist receiver, which installs the playlist and fills the list.
 * onStart binds the audio and cache services and registers three receivers, and onStop undoes all
 * of it. Player commands go out as startService intents built from the service's action strings,
 * and player state returns as broadcasts that update the seek bar, buttons and title. Shuffle and
 * repeat modes live in the PREF_NAME preferences and are pushed to both the local playlist and the
 * player's playlist.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio26784 extends SherlockListActivity implements View.OnClickListener {

	// Constants

	private static final String PLAYLIST_FILENAME = "Audio26784_playlist.json";
	/**
	 * Passed as the playlist id to every PlaylistExpander built here.
	 */
	private static final String PLAYLIST_FOLDER = "Audio26784/playlist_255271_214224_26784";
	private static final String PREF_NAME = "com.dalvitix.dev2.edoaudiobible.AudioActivity";
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used as the largest age a saved
	 * playlist may have when loaded.
	 */
	private static final long EXPIRATION_TIME = 86400000L;

	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * The list position keys go to the activity's own getPreferences file, while the mode keys go
	 * to the shared PREF_NAME file.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	/**
	 * Modes are stored as enum names and read back with valueOf, so renaming a PlayOrder or
	 * RepeatMode constant breaks saved values.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String KEY_CURRENT_TRACK = "currentTrack";
	private static final String KEY_PLAYER_STATE = "playerState";
	private static final String KEY_STATUS_TEXT = "StatusText";
	private static final String KEY_LIST_STATE = "listState";
	private static final String KEY_SHOW_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_START_PROGRESS_WHEN_MENU_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	// Static variables

	private static boolean autoStartEnabled = true;
	private static ActionBarHelper2 actionBarStyler = new ActionBarHelper2();

	// Receivers

	private Audio26784$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Each receiver is null while unregistered; onStart creates and registers one only when it is
	 * null, and onStop unregisters it and sets it back to null.
	 */
	private Audio26784$AudioServiceReceiver audioServiceReceiver;
	private Audio26784$SetRingtoneReceiver setRingtoneReceiver;

	// Task Classes

	private ExpandPlaylistTask playlistTask;
	/**
	 * Filled in by the track info callbacks, saved in onSaveInstanceState and restored in
	 * onCreate, so the info dialog can be rebuilt by onPrepareDialog after rotation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The task currently reading track info; onDestroy cancels it.
	 */
	ExpandTask trackInfoTask;

	// main variables

	boolean cacheServiceBound;
	/**
	 * Null until a load, an expansion or the resource build finishes; most methods check it before
	 * use.
	 */
	Playlist playlist;
	PendingTask pendingPlaylistTask;
	/**
	 * Mirrors the title text, kept even when the view is missing. It is saved across rotation and
	 * compared with the no-track string by the audio receiver.
	 */
	String statusText;
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * Held from onRestoreInstanceState until onResume applies it to the list view.
	 */
	private Parcelable savedListState;

	// TrackInfo variables

	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched. It is saved in the bundle, so a fetch interrupted by
	 * rotation restarts when the dialog is shown again.
	 */
	AudioItem pendingTrackInfoItem;

	// Widget variables

	private MenuItem refreshMenuItem;
	private ImageView backgroundImage;
	/**
	 * The seek bar and time views are looked up lazily. onStop clears trackTitleView and seekBar
	 * so they are found again after a restart.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;

	/**
	 * Inflated in onCreateDialog and filled in by onPrepareDialog each time the info dialog is
	 * shown.
	 */
	private View trackInfoView;
	/**
	 * Added to list positions to turn them into playlist indices; nothing in this class assigns
	 * it, so it stays 0.
	 */
	private int listOffset;

	// utility variables

	private boolean needRefreshAction;
	/**
	 * Records that the refresh spinner was requested before the options menu existed;
	 * onCreateOptionsMenu applies it then.
	 */
	private boolean progressWhenReady;
	private boolean playlistIsExpandable;
	/**
	 * When true, the next refreshList may start track 0 once and then clears it.
	 */
	boolean needsPlaybackSync;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;
	private int displayRotation = -1;

	/**
	 * Null whenever the service is not connected; onDestroy also clears it. Every use checks for
	 * null first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	private final Handler handler = new Handler();

	/**
	 * True from a bindService call until onStop unbinds, so onStart never binds twice.
	 */
	private boolean bindPending = false;
	private boolean cacheBindPending = false;
	private PlayerType preferredStreamType = PlayerType.STREAM;

	/**
	 * A single toast is reused, so quick mode changes replace its text instead of queuing several
	 * toasts.
	 */
	private Toast statusToast = null;

	boolean blinkVisible = false;
	boolean serviceBound = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	// Service Classes for Connection Handling

	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(this);
	private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection2(this);

	/**
	 * The ticker runs only while the player is paused; the audio receiver starts and stops it.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new VisibilityToggleTask2(this));
	/**
	 * Posted on the seek bar one second after each updateSeekBar while the player is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateTask22(this);

	/**
	 * Builds "title (year, artist-value, album)", listing only the non-empty parts, then appends
	 * the uri when the item has a link; a track without a title shows its uri instead. The result
	 * is always wrapped in the listening_to string, so even a null item gives that string with an
	 * empty argument.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			nowPlayingText = item.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String year = item.getYear();
				String shoutcastUrl = item.getArtist();
				String albumCode = item.getAlbum();
				boolean displayYear = (year != null) && (year.length() > 0);
				boolean displayShoutcast = (shoutcastUrl != null) && (shoutcastUrl.length() > 0);
				boolean displayAlbumCode = (albumCode != null) && (albumCode.length() > 0);
				// Example: title "Psalm 23", year empty, artist-value "Reader", album "A1" gives
				// "Psalm 23 (Reader, A1)". With all three parts empty, no parentheses are added.
				if (displayYear || displayShoutcast || displayAlbumCode) {
					nowPlayingText = nowPlayingText + " (";
					if (displayYear) {
						nowPlayingText = nowPlayingText + year;
						if (displayShoutcast) {
							nowPlayingText = nowPlayingText + ", " + shoutcastUrl;
						}
						if (displayAlbumCode) {
							nowPlayingText = nowPlayingText + ", " + albumCode;
						}
					} else if (displayShoutcast) {
						nowPlayingText = nowPlayingText + shoutcastUrl;
						if (displayAlbumCode)
							nowPlayingText = nowPlayingText + ", " + albumCode;
					} else if (displayAlbumCode) {
						nowPlayingText = nowPlayingText + albumCode;
					}
					nowPlayingText = nowPlayingText + ")";
				}
				// The link uri is separated by one space, for example "Psalm 23 (Reader) "
				// followed by the uri.
				if (item.hasLink()) {
					if (nowPlayingText.length() > 0)
						nowPlayingText = nowPlayingText + " ";
					nowPlayingText = nowPlayingText + item.getUri();
				}
			} else {
				nowPlayingText = "";
				String path = item.getUri();
				if (path != null && path.length() > 0)
	            	nowPlayingText = item.getUri();
			}
		}
        nowPlayingText = getString(R.string.listening_to, nowPlayingText);
		return nowPlayingText;
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
	 * phone support when the type is a ringtone. Each failure shows a toast instead of acting.
	 * When every check passes, SetRingtoneService does the work, and its result comes back as a
	 * broadcast to SetRingtoneReceiver.
	 */
	private void setTrackAsSound(int trackIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	if (playlist != null) {
        		AudioItem item = null;
        		if (playlist.isValidIndex(trackIndex)) {
        			item = playlist.getItem(trackIndex);
        		}
        		if (item != null) {
        			if (item.getType().isLive()) {
        				// can't set live stream for ringtone or sound
        				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        			} else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
        				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        			} else {
		    			// The item, the playlist's audio folder and the RingtoneManager type
		    			// travel as extras, so the service needs nothing from this activity.
		    			Intent newIntent = new Intent(this, SetRingtoneService.class);
		    			newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", item);
		    			newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
		    			newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		    			startService(newIntent);
        			}
        		} else {
        			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        		}
        	} else {
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        } else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Asks the manager to load the saved JSON, accepting a copy no older than maxAge milliseconds;
	 * the outcome returns as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
    	Intent newIntent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.action.LOAD",
    			null, this, Audio26784_PlaylistManager.class);
    	newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(newIntent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, so the list
	 * keeps its adapter. It then restores the scroll position that saveListPosition stored, and
	 * performs the one pending auto-play check.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
		        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio26784));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int savedListIndex = prefs.getInt(LIST_INDEX, 0);
				int savedListTop = prefs.getInt(LIST_TOP, 0);
				// The index and top offset come from saveListPosition, so a refresh returns to the
				// same row and pixel offset.
				getListView().setSelectionFromTop(savedListIndex, savedListTop);
	    	}
			if (needsPlaybackSync && playlist != null && audioService != null) {
	    		boolean playerUsingThisPlaylist = playlist.matches(audioService.getPlaylist());
				// Plays track 0 when the service always auto-plays, or when it auto-plays only new
				// playlists and the player is not on this one. For example, shouldAutoPlay false,
				// shouldAutoPlayNewPlaylist true and a player on another playlist starts track 0
				// here.
				if (audioService.shouldAutoPlay() || (audioService.shouldAutoPlayNewPlaylist() && !playerUsingThisPlaylist)) {
					playTrack(0);
				}
				// Cleared whether or not playback started, so the check runs once per time the
				// flag is set.
				needsPlaybackSync = false;
			}
		}
	}

	void updateShuffleIndicator(PlayOrder mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the local playlist and to the player's playlist, persists it and shows
	 * the message if there is one. The menu passes null, so no toast appears from there.
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			Playlist playerPlaylist = audioService.getPlaylist();
			if (playerPlaylist != null) {
				playerPlaylist.setPlayOrder(mode);
				if (mode == PlayOrder.SHUFFLE) {
					// The player's playlist is reshuffled only if its order differs from the
					// freshly shuffled local playlist, so a player already sharing that order is
					// not shuffled a second time.
					if ((playlist == null) || !playerPlaylist.hasSameOrder(playlist))
						playerPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
	    SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
	    if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
	        	editor.putString(PLAYLIST_MODE, mode.name());
	        	// commit writes at once, so getPlaylistMode reads the new value right after this
	        	// returns.
	        	editor.commit();
	        }
	    }
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sends the mode to the player first, then to the local playlist, then updates the indicator
	 * and stores it under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
	    SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
	    if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
	        	editor.putString(REPEAT_MODE, mode.name());
	        	editor.commit();
	        }
	    }
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// Created once with empty text; later calls only change the text and show it again.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean updateSeekProgress) {
		// The flag means the player is active, yet the pause button appears only when that flag is
		// set and the player holds this playlist. Exactly one of play and pause stays visible; for
		// example, true while another playlist plays still shows play.
		boolean showPauseButton = updateSeekProgress && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPauseButton)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPauseButton)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// true if the audio cache service holds a cached file for the given uri
	boolean isCached(String uri) {
		// False while the cache service is unbound, even if the file exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}

	/**
	 * Marks the index as current, then, when the service is connected, gives it this playlist with
	 * auto-play off and sends a play intent carrying TRACK_INDEX. Without a service only the
	 * current index changes. The adapter must already exist because the item is read through it.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
	        if (audioService != null) {
	        	audioService.setPlaylist(playlist);
	        	audioService.setPlayerType(0);
	        	audioService.setAutoPlay(false);
				Intent newIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", trackIndex);
				startService(newIntent);
				// Clearing the cached view makes the next updateSeekBar call setTrackTitle with
				// the service's now-playing text.
				trackTitleView = null;
				// Binds when not yet bound; otherwise the seek bar is refreshed at once from the
				// connected service.
				if (!serviceBound) {
					bindPending = true;
					bindService(newIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
	        }
	    }
	}

	// hands the new playlist to the player, keeping the player's current track selected
	void syncPlayerPlaylist(Playlist currentPlaylist) {
		if (audioService != null && currentPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepareComparison();
				// When the player's playlist equals the activity's field, index recovery is
				// skipped and only the player state is copied; the receivers set that field to the
				// new playlist before calling. A player on an unrelated playlist is left
				// untouched.
				if (!oldPlaylist.equals(playlist)) {
					if (!oldPlaylist.matches(currentPlaylist)) {
						return;
					}
					int currentTrackIndex = oldPlaylist.getCurrentIndex();
					// The old index is kept only if it still points at the player's current item.
					// Otherwise the item is searched for in the new playlist, first by equality
					// and then by uri, and -1 means it was not found.
					if (currentTrackIndex == -1 || !AudioItem.areEqual(oldPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem selectedTrack = audioService.getCurrentItem();
						if (selectedTrack != null) {
							currentTrackIndex = currentPlaylist.indexOf(selectedTrack);
							if (currentTrackIndex == -1)
								currentTrackIndex = currentPlaylist.indexOfUri(selectedTrack.getUri());
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index that is not found or is out of range leaves the new playlist's own
					// current index unchanged.
					if (currentPlaylist.isValidIndex(currentTrackIndex))
						currentPlaylist.setCurrentIndex(currentTrackIndex);
				}
				currentPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(currentPlaylist);
			audioService.setPlayerType(0);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name = null;
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE: 
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_ALARM: 
				name = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION: 
				name = getString(R.string.notification_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	void setCurrentTime(String time) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	final void setTrackTitle(String title) {
		// Stored even when the view cannot be found, so the text still survives rotation through
		// the bundle.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}
	
	/**
	 * Builds the playlist here and publishes it to the manager's static holder, then sends EXPAND
	 * with the resource array ids and asks for a save afterwards. The spinner stays until the
	 * EXPANDED or ERROR broadcast hides it. If the build returns null, a toast is shown and the
	 * list is redrawn with the playlist it already has.
	 */
	final void expandPlaylist() {
    	Intent newIntent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.action.EXPAND",
    			null, getApplicationContext(), Audio26784_PlaylistManager.class);
        PlaylistExpander expander = (new PlaylistExpander(this)).setPlaylistId(PLAYLIST_FOLDER).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName());
        Playlist expandedPlaylist = expander.build();
        if (expandedPlaylist != null) {
        	Audio26784_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
        	newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio26784_track_files);
        	newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio26784_track_titles);
        	newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio26784_track_descriptions);
        	newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio26784_track_types);
        	newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    		newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(newIntent);
    		showRefreshProgress();
        } else {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	refreshList(getListView());
        }
	}
	
	/**
	 * Reads REPEAT_MODE with OFF as the default; valueOf throws on an unknown stored name. It
	 * never returns null there, so the fallback chain runs only when the preferences object is
	 * null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
	    SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (prefs != null) {
			String modeString = prefs.getString(REPEAT_MODE, RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeString);
    	}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
	 * Same as getRepeatMode, but for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
	    SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (prefs != null) {
			String modeString = prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(modeString);
    	}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its top pixel offset, which setSelectionFromTop restores
	 * exactly, along with the playlist's player state and current index.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = 0;
		// An empty list has no child, so the offset stays 0.
		if (view != null)
			top = view.getTop();
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, index);
				editor.putInt(LIST_TOP, top);
				if (playlist != null) {
					editor.putString(KEY_PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
    	}
	}
	
	/**
	 * True whenever the connected player holds a playlist matching this one, whether it is
	 * playing, paused or stopped.
	 */
	final boolean isPlayingThisPlaylist() {
		if (audioService != null && playlist != null) {
			if (playlist.matches(audioService.getPlaylist()))
				return true;
		}
		return false;
	}

	void stopProgressTimer() {
		// Nothing happens until the time view has been looked up; otherwise the view is set
		// visible again after the ticker stops, so it is not left hidden.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only PHONE_TYPE_NONE counts as no phone; a missing TelephonyManager is treated as having
	 * one.
	 */
	private boolean hasPhoneService() {
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    if (tm != null) {
	    	int networkType = tm.getPhoneType();
	    	if (networkType == TelephonyManager.PHONE_TYPE_NONE) {
	    		return false;
	    	} else {
	    		return true;
	    	}
	    }
	    return true;
	}
	
	/**
	 * The share text comes from the player's now-playing text, ignoring the no-track text, plus
	 * the link uri. Without a current track it comes from the playlist's current item. It falls
	 * back to listening_to with the app's title when both give nothing.
	 */
	private Intent createShareIntent() {
		String shareSubject = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
	        if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
	        		shareSubject = getString(R.string.listening_to, nowPlayingText);
	        }
	        AudioItem item = audioService.getCurrentItem();
	        if (item != null && item.hasLink()) {
	        	if (shareSubject.length() > 0)
	        		shareSubject += " ";
	        	shareSubject += item.getUri();
	        }
		} else if (playlist != null) {
			int trackIndex = playlist.getCurrentIndex();
			if (trackIndex != -1) {
				AudioItem item = playlist.getCurrentItem();
				shareSubject = buildNowPlayingText(item);
			}
		}
		if (shareSubject.length() == 0) {
			String appName = ActionBarHelper.getTitle(this, themeId);
			shareSubject = getString(R.string.listening_to, appName);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareSubject);
		return intent;
	}
	
	/**
	 * Before the options menu exists there is no item to change, so the request is recorded and
	 * onCreateOptionsMenu calls this again.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a menu created later does not bring back the
		// spinner.
		progressWhenReady = false;
	}
	
	/**
	 * Looks the seek bar up again on each call. It enables the bar only while the player holds
	 * this playlist, then copies duration and position from the service, treating -1 as 0:00. It
	 * reschedules the one-second updater only while playing.
	 */
	final void updateSeekBar() {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) {
	        if (audioService != null && isPlayingThisPlaylist()) {
	        	seekBar.setEnabled(true);
		        if (audioService.hasCurrentTrack()) {
		        	seekBar.setMax(audioService.getDuration());
		        	// A cleared title view, for example after playTrack, is refilled here from the
		        	// service.
		        	if (trackTitleView == null)
		        		setTrackTitle(audioService.getNowPlayingText());
		            int currentPosition = audioService.getCurrentPosition();
		            if (currentPosition != -1) {
				    	seekBar.setProgress(currentPosition);
				    	setCurrentTime(TimeFormatter.format(currentPosition));
		            } else {
				    	seekBar.setProgress(0);
				    	setCurrentTime("0:00");
		            }
		            int duration = audioService.getDuration();
		            if (duration != -1) {
				    	setTotalTime(TimeFormatter.format(duration));
		            } else {
				    	setTotalTime("0:00");
		            }
		            // Removing first ensures at most one pending updater, however often this runs.
		            seekBar.removeCallbacks(seekUpdater);
		            if (audioService.isPlaying())
		            	seekBar.postDelayed(seekUpdater, 1000);
		        } else {
			    	seekBar.setProgress(0);
		        }
		        // A new listener is installed on every call, replacing the previous one.
		        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener22(this));
				updatePlayPauseButtons(audioService.isPlaying());
	        } else {
	        	seekBar.setEnabled(false);
	        }
    	}
	}

	/**
	 * The playlist is published to the manager's static holder before the SAVE intent is sent,
	 * because the intent carries only the file name.
	 */
	final void savePlaylist() {
    	Intent newIntent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.action.SAVE",
    			null, this, Audio26784_PlaylistManager.class);
    	newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio26784_PlaylistManager.setCurrentPlaylist(playlist);
		startService(newIntent);
	}

	void startProgressTimer() {
		if (progressTimer != null)
			progressTimer.start();
	}

	static boolean isPositionTraceOn() {
		return false;
	}

	/**
	 * The service's auto-play flag, set when it connects.
	 */
	static boolean isAutoStartEnabled() {
		return autoStartEnabled;
	}

	/**
	 * Both indicators are drawn from the saved preferences rather than from the playlist objects.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play sends the playlist's current index, or 0 without a playlist. Previous and next go to
	 * the service when it holds this playlist and otherwise only move the local selection and
	 * redraw. The shuffle box toggles SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
		        if (audioService != null) {
		        	audioService.setPlaylist(playlist);
		        	audioService.setPlayerType(0);
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", (playlist != null)? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
					startService(playIntent);
			        Analytics.trackEvent("Audio", "Play", "Audio26784");
		        }
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
			       	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
			       	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlayOrder mode = getPlaylistMode();
				int resId;
				if (mode == PlayOrder.SEQUENTIAL) {
					mode = PlayOrder.SHUFFLE;
					resId = R.string.audio_shuffle_is_on;
				} else {
					mode = PlayOrder.SEQUENTIAL;
					resId = R.string.audio_shuffle_is_off;
				}
				setPlaylistMode(mode, getString(resId));
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				int resId;
				switch (mode) {
				case OFF:
					mode = RepeatMode.ONE_TRACK;
					resId = R.string.repeating_current_song;
					break;
				case ONE_TRACK:
					mode = RepeatMode.ALL_TRACKS;
					resId = R.string.repeating_all_songs;
					break;
				case ALL_TRACKS:
					mode = RepeatMode.OFF;
					resId = R.string.repeat_is_off;
					break;
				default:
					return;
				}
				setRepeatMode(mode, getString(resId));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		// The item id holds the list position given in onCreateContextMenu; adding listOffset
		// gives the playlist index. The group id picks the action.
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 1: // set ringtone
				// Each sound action checks its enable flag again, even though onCreateContextMenu
				// only adds enabled entries.
				if (ringtoneEnabled)
					setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2: // notifications
				if (notificationSoundEnabled)
					setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3: // alarm
				if (alarmSoundEnabled)
					setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4: { // share
				if (shareEnabled) {
		        	Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String shareSubject = buildNowPlayingText(selectedItem);
							if (shareSubject.length() == 0) {
								String appName = ActionBarHelper.getTitle(this, themeId);
								shareSubject = getString(R.string.listening_to, appName);
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, shareSubject);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
				        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
			        if (intent != null)
			        	startActivity(intent);
				}
				break;
			}
			case 6: // get track info
				AudioItem selectedItem = null;
				if (playlist != null) {
					selectedItem = (AudioItem) playlist.getItem(index);
					if (selectedItem != null) {
						if (!selectedItem.getType().isLive()) {
							// Live and stored tracks go down the same path: the item is remembered
							// and the dialog shown, and onPrepareDialog starts the right fetch.
							pendingTrackInfoItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						} else if (selectedItem != null) {
							pendingTrackInfoItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				}
				break;
			case 11: // play
				AudioItem audioItem = null;
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					// With the cache service bound, the download is requested directly; otherwise
					// a DOWNLOAD intent starts the service with AUTOPLAY set, matching the third
					// requestDownload argument.
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, true);
							} else {
					        	Intent downloadIntent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD",
					        			null, getApplicationContext(), AudioCacheService.class);
					        	downloadIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
					        	downloadIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
					        	startService(downloadIntent);
							}
					        Analytics.trackEvent("Audio", "Play", "Audio26784");
						}
					}
				}
				break;
			case 12: // download
				audioItem = null;
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, false);
							} else {
					        	Intent downloadIntent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD",
					        			null, getApplicationContext(), AudioCacheService.class);
					        	downloadIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
					        	downloadIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
					        	startService(downloadIntent);
							}
						}
					}
				}
				break;
			case 13: // cancel
				// Cancelling needs the bound cache service; without it the action does nothing.
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14: // play
		        playTrack(index);
		        Analytics.trackEvent("Audio", "Play", "Audio26784");
				break;
			case 15: // play on player
		        playTrack(index);
		        Analytics.trackEvent("Audio", "Play", "Audio26784");
				break;
			case 16: { // pause on player
		        if (audioService != null && playlist != null) {
		        	// Pause acts only when the player holds this playlist and the chosen row is
		        	// its current track.
		        	boolean playerUsingThisTrack = false;
		        	Playlist playerPlaylist = audioService.getPlaylist();
		        	boolean playerUsingThisPlaylist = playlist.matches(playerPlaylist);
		        	if (playerUsingThisPlaylist)
		        		playerUsingThisTrack = playlist.isCurrentIndex(index);
		        	if (playerUsingThisTrack) {
		        		audioService.setPlayerType(0);
		        		audioService.setAutoPlay(false);
						Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(startIntent);
		        	}
		        }
				break;
			}
			case 17: { // stop on player
		        if (audioService != null && playlist != null) {
		        	boolean playerUsingThisTrack = false;
		        	Playlist playerPlaylist = audioService.getPlaylist();
		        	boolean playerUsingThisPlaylist = playlist.matches(playerPlaylist);
		        	if (playerUsingThisPlaylist)
		        		playerUsingThisTrack =  playlist.isCurrentIndex(index);
		        	if (playerUsingThisTrack) {
		        		audioService.setPlayerType(0);
		        		audioService.setAutoPlay(false);
						Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(startIntent);
		        	}
		        }
				break;
			}
			case 18: { // restart
		        if (audioService != null && playlist != null) {
		        	boolean needsRefresh = false;
		        	boolean playerUsingThisTrack = false;
		        	Playlist playerPlaylist = audioService.getPlaylist();
		        	boolean playerUsingThisPlaylist = playlist.matches(playerPlaylist);
		        	if (playerUsingThisPlaylist)
		        		playerUsingThisTrack =  playlist.isCurrentIndex(index);
		        	// The player's own track is rewound to 0; for any track, a bound cache service
		        	// also gets setItemIndex with 0 for its uri. The list is redrawn only when one
		        	// of these calls was made.
		        	if (playerUsingThisTrack) {
		        		audioService.setPlayerType(0);
		        		audioService.setAutoPlay(false);
		        		audioService.seekTo(0);
			        	if (audioCacheService != null)
			        		audioCacheService.setItemIndex(playlist.getItemUri(index), 0);
			        	needsRefresh = true;
		        	} else if (audioCacheService != null) {
		        		audioCacheService.setItemIndex(playlist.getItemUri(index), 0);
		        		needsRefresh = true;
		        	}
					if (needsRefresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
		        }
				break;
			}
			case 19: // delete
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// A bound service deletes directly; otherwise a DELETE intent with the uri
						// starts it.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
				        	Intent deleteIntent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE",
				        			null, getApplicationContext(), AudioCacheService.class);
				        	deleteIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
				        	startService(deleteIntent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/** Called when the activity is starting. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: content view, control stub, click listeners, action bar and context menu
		// come first, then saved state is restored, and only then is the playlist source chosen,
		// since that choice reads the restored flags.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

	    ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
	    if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(View.NO_ID);
			View inflatedBox = musicControlsStub.inflate();
			if (inflatedBox == null)
				musicControlsStub.setVisibility(View.GONE);
		    else {
		    	TextView nowPlaying = (TextView) inflatedBox.findViewById(R.id.track_title);
		    	if (nowPlaying != null) {
		    		try {
		    			// An unparsable colour throws IllegalArgumentException, which is caught so
		    			// the title keeps its layout colour.
		    			int textColor = ColorParser.parse("#bebebe");
		    			nowPlaying.setTextColor(textColor);
		    		} catch (IllegalArgumentException e) {
		    		}
		    	}
			}
	    }

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton btnPrev = (ImageButton) findViewById(R.id.prev);
		if (btnPrev != null) {
			btnPrev.setOnClickListener(this);
		}

		ImageButton btnNext = (ImageButton) findViewById(R.id.next);
		if (btnNext != null) {
			btnNext.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);

		Analytics.initialize((Context) this);
        if (themeId == -1) {
        	themeId = ActionBarHelper.getNavigationMode((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setUpNavigation(this, actionBar, themeId);
         }
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
	        ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio26784_background_image);

		// Widget status is lost or changed on rotation,
		// so it must be saved and restored
		boolean showingInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(
					KEY_SHOW_TRACK_INFO);
			pendingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable(KEY_GETTING_TRACK_INFO);
			// A fetch that was still pending when the state was saved counts as showing info.
			showingInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState
					.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState
					.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState
					.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState
					.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState
					.getBoolean(KEY_START_PROGRESS_WHEN_MENU_READY);
			needRefreshAction = savedInstanceState
					.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistIsExpandable = savedInstanceState
					.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		} else {
			showingInfo = false;
		}

		needsPlaybackSync = false;
		
		// When the manager is idle, an expandable playlist is loaded, with a max age of 0 while
		// track info is shown and otherwise one day. A fixed playlist is built from the resource
		// arrays on the spot. When the manager is busy, no new request is sent; its pending
		// broadcast will deliver the playlist.
		if (!Audio26784_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio26784_track_types, R.array.Audio26784_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
			    loadPlaylist(showingTrackInfo || showingInfo ? 0 : EXPIRATION_TIME);
			} else {
				playlist = (new PlaylistExpander(this)).setPlaylistId(PLAYLIST_FOLDER).setTracks(this, R.array.Audio26784_track_files, R.array.Audio26784_track_titles, R.array.Audio26784_track_descriptions, R.array.Audio26784_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// Only a fresh start computes these flags; after recreation they came from the
				// bundle.
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio26784_track_types, R.array.Audio26784_track_files);
			}
			if (Audio26784_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onActivityCreated(this);
		
		ActivityInitializer.initialize(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		if (display != null) {
			displayRotation = display.getRotation();
		}
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Each entry gets the list position as its item id, which onContextItemSelected turns back
		// into a playlist index. The track info entry needs a non-null item, and the ringtone
		// entry also needs phone support.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(6, info.position, 0,
					R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService())
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationSoundEnabled)
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmSoundEnabled)
				menu.add(3, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0,
					R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_GETTING_TRACK_INFO: {
			ProgressDialog progDialog = new ProgressDialog(this);
			dialog = progDialog;
			progDialog.setMessage(getString(R.string.getting_track_info));
			progDialog.setIndeterminate(true);
			progDialog.setOnCancelListener(new ProgressDialogCancelListener(this));
			break;
		}
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog and onSaveInstanceState read the views
			// inside it.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener22(this))
					.setOnCancelListener(new DialogCancelListener22(this)).create();
			break;
		case DIALOG_ERROR:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		MenuItem shareActionItem;
		if (shareMenuEnabled) {
			shareActionItem = menu.findItem(R.id.share);
			if (shareActionItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareActionItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				shareProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.inflateCommonMenu(inflater, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		// The running info task is cancelled so it does not call back into a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		if (progressTimer != null) {
			progressTimer.stop();
		}
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int seekIndex = position + listOffset;
		// Negative indices are ignored; the superclass is still called either way.
		if (seekIndex >= 0) {
			playTrack(seekIndex);
	        Analytics.trackEvent("Audio", "Play", "Audio26784");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
	        if (audioService != null) {
	        	Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	        	startService(stopIntent);
	        }
			result = true;
			break;
		case R.id.refresh: {
	    	saveListPosition();
			expandPlaylist();
	        Analytics.trackEvent("Audio", "Refresh", "Audio26784");
	        Analytics.trackEvent("Audio",  "Refresh", null);
			result = true;
			break;
		}
		case R.id.share: {
			Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;
		}
		// The shuffle cases leave result false, so the item is then also offered to
		// ActionBarHelper.handleMenuItem and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat choices act only with a playlist; otherwise the item goes on to the other
			// handlers.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			// This item always shows the no-current-track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		if (!result) {
			if (ActionBarHelper.handleMenuItem(this, item))
				result = true;
		}
		if (!result)
			result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// Saved on every pause so refreshList can restore the scroll after a reload.
		saveListPosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each section's heading, line and text are shown only when its value is non-empty and
			// hidden otherwise; an empty title shows the no-title text instead.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				TextView textView = null;
				View headingView = null;
				View lineView = null;
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				headingView = trackInfoView
						.findViewById(R.id.description_heading);
				lineView = trackInfoView
						.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll task is posted to the scroll view's queue rather than run
							// now.
							scrollView.post(new TrackInfoScrollTask(this, scrollView));
						}
					}
				} else {
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Live streams are read through ExpandPlaylistTask, assets through an asset file
			// descriptor, and other tracks through FileInfoTask. Each task is kept in
			// trackInfoTask so onDestroy can cancel it.
			AudioItem selectedItem = pendingTrackInfoItem;
			if (selectedItem != null) {
				if (selectedItem.getType().isLive()) {
					pendingTrackInfoItem = selectedItem;
					ShowTrackInfoListener listener = new ShowTrackInfoListener(this, selectedItem);
					ExpandPlaylistTask streamInfoTask = new ExpandPlaylistTask(listener);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(selectedItem.getUri());
				} else {
					pendingTrackInfoItem = selectedItem;
					ShowTrackInfoCallback2 callback = new ShowTrackInfoCallback2(this, selectedItem);
					if (selectedItem.isAsset()) {
						// read the track info from the asset file
						AssetTrackInfoTask assetTrackInfoTask = new AssetTrackInfoTask(callback);
						trackInfoTask = assetTrackInfoTask;
						try {
							String path = selectedItem.getUri();
							// Until the playlist is back, the folder is this screen's own.
							String folder = (playlist != null) ? playlist.getAudioFolder() : "Audio26784";
							// For example, folder "Audio26784" and uri "a.mp3" open
							// "Audio26784/a.mp3"; an empty folder leaves the uri as it is.
							if (folder != null && !"".equals(folder))
								path = folder + "/" + path;
							assetTrackInfoTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoErrorTask2(this, selectedItem));
							}
						}
					} else {
						// read the track info from the file
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoTask = task;
						task.execute(selectedItem.getUri());
					}
				}
			} else {
				// A null pending item means nothing is left to fetch, so a failure toast is posted
				// and the event logged.
				if (handler != null) {
					handler.post(new TrackInfoFailureToast2(this));
				}
		        Analytics.trackEvent("Audio", "Show Track Info",  "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ERROR) {
			DialogFactory.prepareDialog(dialog);
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries matching the saved shuffle and repeat modes each time the
        // menu opens.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
        	SubMenu shuffleMenu = shuffleItem.getSubMenu();
	        if (shuffleMenu != null) {
	        	MenuItem shuffleModeItem = shuffleMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
	        	if (shuffleModeItem != null)
	        		shuffleModeItem.setChecked(true);
	        }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
        	SubMenu repeatMenu = repeatItem.getSubMenu();
	        if (repeatMenu != null) {
	    		RepeatMode repeatMode = getRepeatMode();
	    		int repeatMenuItemId = R.id.repeat_mode_off;
	    		switch (repeatMode) {
	    		case ONE_TRACK:repeatMenuItemId = R.id.repeat_mode_single; break;
	    		case ALL_TRACKS: repeatMenuItemId = R.id.repeat_mode_all; break;
	    		case OFF: repeatMenuItemId = R.id.repeat_mode_off; break;
	    		}
	        	MenuItem repeatModeItem = repeatMenu.findItem(repeatMenuItemId); 
	        	if (repeatModeItem != null)
	        		repeatModeItem.setChecked(true);
	        }
        }
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist reacts: status EXPANDED expands again, SAVED reloads with a
		// one-day limit, and any other status does nothing.
		if (playlistIsExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus status = Audio26784_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(EXPIRATION_TIME);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable(KEY_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			// Applied once and then cleared, so a later resume does not jump back to the old
			// scroll.
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated; onPause resets the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(KEY_LIST_STATE, savedListState);
		if (pendingTrackInfoItem != null)
			savedInstanceState.putParcelable(KEY_GETTING_TRACK_INFO,
					pendingTrackInfoItem);
		savedInstanceState.putBoolean(
				KEY_SHOW_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The dialog's scroll offset is captured only while the info dialog is showing;
				// otherwise the last value is not saved.
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(
						KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(KEY_TRACK_INFO_TITLE,
				trackInfoTitle);
		savedInstanceState.putString(KEY_TRACK_INFO_ALBUM,
				trackInfoAlbum);
		savedInstanceState.putString(
				KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(KEY_TRACK_INFO_YEAR,
				trackInfoYear);
		savedInstanceState.putString(
				KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(
				KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		savedInstanceState.putBoolean(
				KEY_START_PROGRESS_WHEN_MENU_READY, progressWhenReady);
		savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION,
				needRefreshAction);
		savedInstanceState.putBoolean(
				KEY_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
		savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		// Binds the audio service with the START action and player type 0 unless it is bound or a
		// bind is pending, binds the cache service once, registers the three receivers, and then
		// refreshes the seek bar. If the service is not yet connected, that refresh disables the
		// bar.
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.applyNavigationMode(getSupportActionBar(), themeId);
		preferredStreamType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound) {
			if (!bindPending) {
				bindPending = true;
				Intent newIntent = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START", null, this, AudioService.class);
				newIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
				bindService(newIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		if (!cacheServiceBound && !cacheBindPending) {
			cacheBindPending = true;
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio26784$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioFilter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio26784$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio26784$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, playlistFilter);
		}
	    updateSeekBar();
		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the playlist only when the manager is not already saving or expanding, so two
		// writes do not overlap.
		if (playlistIsExpandable && !Audio26784_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
		}
		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}
		// Unbinds if bound or a bind is pending, and resets bindPending so the next onStart binds again.
		if (serviceBound || bindPending) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindPending = false;
		}
		// The cache service is unbound only when cacheBindPending is set; cacheServiceBound alone
		// does not lead to an unbind here.
		if (cacheBindPending) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindPending = false;
		}
      	if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
      	if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
      	if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
        // Dropping the cached views makes the next start look them up again in the current layout.
        trackTitleView = null;
        seekBar = null;
		// The spinner is removed and its pending flag cleared, so it is not restored while nothing
		// is running.
		hideRefreshProgress();
		ActivityTracker.onActivityStopped(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
