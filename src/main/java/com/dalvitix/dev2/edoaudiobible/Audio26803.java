/*
 * Shows one fixed audio playlist as a list with playback controls and drives playback through a
 * bound player service and a bound cache service. The playlist is either built in onCreate from
 * local array resources or, when it can be expanded, loaded, expanded and saved by the
 * PlaylistManager service, which reports back by broadcast to receiver classes that call into this
 * Activity's package-private fields and methods. User actions become intents started on the
 * player, cache, ringtone and manager services, while state changes flow back as broadcasts that
 * update the title, seek bar and buttons. Binding and receiver registration happen in onStart and
 * are undone in onStop; shuffle and repeat choices persist in shared preferences, and list
 * position and dialog state survive through preferences and the saved instance state.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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

public class Audio26803 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabledByDefault = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar's home button should act
	 * as Up for the "list" screen.
	 */
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
	/**
	 * -1 means not yet read; onCreate fills it from ActionBarHelper.getNavigationMode only in that
	 * case, and it then selects the navigation mode and the fallback share title.
	 */
	int themeIndex = -1;
	/**
	 * The running track info task started by onPrepareDialog for dialog 3; each dialog close path
	 * and onDestroy cancel it and drop the reference.
	 */
	ExpandTask infoTask;
	/**
	 * Item whose details dialog 3 is fetching; saved under "GettingTrackInfo" so a recreated
	 * Activity can show the dialog again, and cleared when the dialogs are dismissed or the asset
	 * cannot be opened.
	 */
	AudioItem pendingTrackItem;
	PendingTask pendingTask;
	/**
	 * When set, updateList and the player connection may start track 0 under the service's
	 * auto-play rules and then clear it; onCreate resets it to false.
	 */
	boolean pendingPlaylistSync;

	/**
	 * The Activity's own playlist; onCreate builds it from resources or the
	 * PlaylistManagerReceiver replaces it with the manager's result, and it may differ from the
	 * list the service is playing.
	 */
	Playlist playlist;
	/**
	 * Added to list row positions to turn them into playlist indexes in click and context menu
	 * handling.
	 */
	private int listOffset;
	/**
	 * List view state from onRestoreInstanceState, applied and cleared in onResume once the list
	 * exists.
	 */
	private Parcelable listState;

	/**
	 * Content view of dialog 2; its text fields are filled in onPrepareDialog and its scroll
	 * offset is read in onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * True while dialog 2 shows track details; together with pendingTrackItem it tells onCreate
	 * that a restore is in progress.
	 */
	boolean showingTrackInfo;
	/**
	 * Details shown by dialog 2; each is saved to and restored from the instance state and set
	 * back to null when the dialog closes.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the description area, restored by a posted scrollTo in onPrepareDialog.
	 */
	int trackInfoScrollY;
	private Audio26803$PlaylistManagerReceiver playlistReceiver;
	private boolean retainingConfig;
	boolean serviceFlag;

	// Toast used to show transient status messages
	private Toast toast = null;

	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; the receivers
	 * compare it with the no_track string and it survives recreation through the saved state.
	 */
	String statusText;
	// True if the playlist is loaded, expanded and saved by the PlaylistManager service
	private boolean playlistExpandable;

	/**
	 * Refresh action item, null until onCreateOptionsMenu runs or when the refresh action is
	 * removed; the progress spinner is set as its action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner was requested before the menu item existed, so onCreateOptionsMenu can
	 * show it later; saved as "StartProgressWhenActionReady".
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
	 */
	private boolean needsRefreshAction;

	/**
	 * Bound player service; null until onServiceConnected and again after disconnect or onDestroy,
	 * so every use checks it first.
	 */
	AudioService audioService;
	// For communication from the player Service to the Activity
	private Audio26803$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Registered in onStart and unregistered and cleared in onStop; the null checks there keep
	 * each receiver from being registered twice.
	 */
	private Audio26803$SetRingtoneReceiver ringtoneReceiver;
	private Audio26803$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * The cache status task started by syncCache; a new call cancels the old one, and onStop
	 * cancels it too.
	 */
	private CacheStatusTask loadTask;

	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * serviceBound is true between onServiceConnected and disconnect; bindRequested covers the gap
	 * after bindService. onStart binds only when both are false and onStop unbinds when either is
	 * true, so there is one player binding at a time.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Set as soon as bindService is called and cleared only in onStop; the cache connection itself
	 * changes no flags.
	 */
	private boolean cacheBindRequested = false;

	/**
	 * Feature switches deciding which context menu entries onCreateContextMenu adds and whether
	 * the matching handlers act; ringtone, notification and alarm start off, sharing and the share
	 * provider on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;

	boolean restorePending = false;

	/**
	 * Bound cache service; when it is null, download and delete requests go through startService
	 * intents instead of direct calls.
	 */
	AudioCacheService audioCacheService;

	/**
	 * The text views are looked up lazily by their setters and stay null if the layout lacks them;
	 * trackTitleView is cleared in playTrack and onStop so the next title update finds the view
	 * again.
	 */
	TextView currentTimeView;
	private TextView trackTitleView;
	private TextView totalTimeView;
	private ImageView backgroundImage;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Posts error notices from onPrepareDialog so they run after the dialog setup returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation read in onCreate; -1 if no display was returned.
	 */
	private int rotation = -1;

	/**
	 * Connection to the AudioService, which plays the audio, controls playback
	 * and reports on the playlist and the track in progress.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		// Clears bindRequested first so onStart and onStop see a finished binding. Beyond the
		// flags nothing happens unless both the service and the playlist exist, so a playlist that
		// arrives later is handled by updateList and the receivers instead.
		public void onServiceConnected(ComponentName className, IBinder service) {
			bindRequested = false;
			serviceBound = true;
			audioService = ((AudioService.AudioServiceBinder) service).getService();
			if (audioService != null && playlist != null) {
				// With a track already loaded the service may be restarted on this playlist;
				// without one, the else branch can only send a play intent.
				if (audioService.hasCurrentTrack()) {
					// Sync our playlist with the one in the Service
					Playlist serviceList = audioService.getPlaylist();
					boolean serviceUsesSelectedPlaylist = serviceList != null && serviceList.matches(playlist);
					// Restarts from track 0 when the service waits to auto-play, or waits to
					// auto-play a different playlist. One already on this playlist is left alone.
					if (audioService.shouldAutoPlay() || (audioService.shouldAutoPlayNewPlaylist() && !serviceUsesSelectedPlaylist)) {
						// Start playing at the first track.
						playTrack(0);
					}
					// Refreshes the seek bar whether or not a restart happened, and clears the
					// pending sync because the service has now been dealt with.
					updateSeekBar();
					pendingPlaylistSync = false;
				} else if (audioService.shouldAutoPlay() && !isPlayingThisPlaylist()) {
					// Force the service to play whatever track is current in the Activity's playlist
					int playlistTrackPosition = pendingPlaylistSync ? 0 : -1;
					Intent playTrackIntent = new Intent(audioService.getPlayAction(),
							null, Audio26803.this, audioService.getClass());
					playTrackIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", playlistTrackPosition);
					startService(playTrackIntent);
					pendingPlaylistSync = false;
				}
			}
		}

		// Called when the service's process goes away; resetting both flags lets the next onStart
		// bind again.
		public void onServiceDisconnected(ComponentName className) {
			audioService = null;
			bindRequested = false;
			serviceBound = false;
		}
	};

	// Connection to the cacher service
	private ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = ((AudioCacheService.AudioCacheServiceBinder) service).getService();
			// Points the service at this screen's own cache file
			audioCacheService.switchCacheFile("Audio26803_cache.dat");
		}

		public void onServiceDisconnected(ComponentName className) {
			audioCacheService = null;
		}
	};

	// For getting current track position
	SeekBar seekBar;
	/**
	 * The service receiver starts it when playback pauses and stops it when playback prepares,
	 * plays or stops; onDestroy stops it as well.
	 */
	ProgressTicker progressHelper = new ProgressTicker(new CurrentTimeToggle(this));

	/**
	 * Builds the now-playing line passed through the listening_to string. With a title, the text
	 * is the title plus a parenthesised list of the non-empty title, album and artist, then a
	 * space and the URI for linked items; without one it is the URI or empty. Example: title "A",
	 * album "B", no artist and no link give "A (A, B)". A null item formats an empty string.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String text = "";

		if (audioItem != null) {
			text = audioItem.getTitle();
			if (text != null && text.length() > 0) {
				// The full title was specified so we try to augment it with artist and album information

				String title = audioItem.getTitle();
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				boolean showTitle = false;
				if (title != null && title.length() > 0)
					showTitle = true;
				boolean showAlbum = false;
				if (album != null && album.length() > 0)
					showAlbum = true;
				boolean showArtist = false;
				if (artist != null && artist.length() > 0)
					showArtist = true;

				// showTitle is always true in this branch, so the parentheses are always added and
				// always start with the title.
				if (showTitle || showAlbum || showArtist) {
					text += " ("; // Start the extra information in parens

					boolean needComma = false;
					if (showTitle) {
						text += title;
						needComma = true;
					}

					if (showAlbum) {
						if (needComma)
							text += ", ";
						text += album;
						needComma = true;
					}

					if (showArtist) {
						if (needComma)
							text += ", ";
						text += artist;
					}

					text += ")"; // close parens
				} // showTitle || showAlbum || showArtist

				// Linked items get their URI appended after a space.
				if (audioItem.hasLink()) {
					if (text.length() > 0)
						text += " ";
					text += audioItem.getUri();
				}
			} else {
				// Use the filename if no title was given

				String filename = audioItem.getUri();
				if (filename != null && filename.length() > 0)
					text = audioItem.getUri();
				else
					text = "";

			} // no metadata provided
		} // audioItem != null

		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks in turn that external storage is mounted, a playlist exists, the position holds an
	 * item, the item is not live and, for phone ringtones, that the device has telephony; the
	 * first failing check shows a long toast. Only when all pass is SetRingtoneService started
	 * with the item, its audio folder and the type. ringtoneType must be one of the three
	 * RingtoneManager types, or getRingtoneTypeName throws.
	 */
	private void setRingtone(int position, int ringtoneType) {
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (mounted) {
			if (playlist != null) {
				boolean isValidPosition = playlist.isValidIndex(position);
				AudioItem audioItem = null;
				if (isValidPosition)
					audioItem = playlist.getItem(position);
				if (audioItem != null) {
					boolean isLiveStream = audioItem.getType().isLive();
					if (isLiveStream) {
						String error = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, error, Toast.LENGTH_LONG).show();
					} else {
						if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							// Phone ringtones cannot be set on a non-phone device
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent setRingtoneIntent = new Intent(Audio26803.this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", audioItem);
							setRingtoneIntent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							setRingtoneIntent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

							startService(setRingtoneIntent);
						}
					} // !isLiveStream
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String error = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	// Ask the PlaylistManager service to load the saved playlist if it is not older than maxAge
	private void loadPlaylist(long maxAge) {
		// Results arrive in PlaylistManagerReceiver as PLAYLIST_LOADED, which installs the list,
		// or PLAYLIST_NOT_LOADED, which falls back to expandPlaylist.
		Intent startIntent = new Intent(
				"com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.action.LOAD",
				null, this, Audio26803_PlaylistManager.class);
		startIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26803_playlist.json");
		startIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(startIntent);
	}

	/**
	 * Installs the current playlist in the list adapter, creating a PlaylistAdapter the first time
	 * and handing the new list to the existing adapter after that, then restores the scroll
	 * position saved by savePlaylistState. A null view returns before any change.
	 */
	void updateList(ListView listView) {
		if (listView == null)
			return;

		if (getListAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio26803);
			setListAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			int startIndex = preferences.getInt("listIndex", 0);
			int startTop = preferences.getInt("listTop", 0);
			// Applies to getListView() rather than the argument; index and top are the first
			// visible row and its top offset recorded by savePlaylistState.
			getListView().setSelectionFromTop(startIndex, startTop);
		}

		// The pending sync is cleared only once both the playlist and the service are available,
		// so it waits for whichever arrives last.
		if (pendingPlaylistSync) {
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.shouldAutoPlay() || (audioService.shouldAutoPlayNewPlaylist() && !isCurrentPlaylist)) {
					// Start playing at the first track.
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}

	/**
	 * SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon. Nothing happens
	 * if the layout has no indicator.
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playOrder) {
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
	 * Applies the order to the Activity's list, reshuffling it on SHUFFLE, and to the service's
	 * list, which is reshuffled only when there is no Activity list to compare with or
	 * hasSameOrder reports the orders differ. It then updates the indicator, persists the choice
	 * under PLAYLIST_MODE in the preferences file getPlaylistMode reads, and shows the toast if
	 * one was given; menu callers pass null for no toast.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// The service's list is left alone when no service is bound.
		Playlist serviceList = (audioService == null ? null : audioService.getPlaylist());
		if (serviceList != null) {
			serviceList.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				boolean startFresh = playlist != null ? (!serviceList.hasSameOrder(playlist)) : true;
				if (startFresh) {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);

		// Save user's preference
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the next getPlaylistMode call sees the new
				// value.
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons, with OFF's icon as the fallback.
	 */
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
	 * Same shape as setPlaylistMode: service first, then the Activity's list, the indicator, the
	 * REPEAT_MODE preference and an optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		// Save user's preference
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Reuses one Toast so a quick series of messages updates the text of the same toast; empty or
	 * null messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * A playing state counts only if the service is on this playlist, so playback of another list
	 * shows the play button here. When both buttons exist exactly one of them is visible.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlayingThisPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Plays the indicated track from the playlist.
	 * 
	 * @param position
	 *            Position in the Playlist of the track to play
	 */
	private void playTrack(int position) {
		// The current index is set even when no service is bound, so a later play starts from this
		// track.
		if (playlist != null)
			playlist.setCurrentIndex(position);
		// Looks the item up through the adapter with the same index, so the adapter must already
		// be set by updateList and its order must match the playlist's.
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
		if (selectedItem != null && audioService != null) {
			// The service gets this playlist, player type 0 and auto-play off before the play
			// intent, so the intent's TRACK_INDEX refers to this list.
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(0);
			audioService.setAutoPlay(false);
			Intent playTrackIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playTrackIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", position);
			startService(playTrackIntent);
			// Forces setTrackTitle and updateSeekBar to look the title view up again.
			trackTitleView = null;

			// If the service is not bound yet the same intent is used to bind; otherwise the seek
			// bar is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(playTrackIntent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * For setting the text
	 * @param totalTime
	 */
	private void setTotalTime(String totalTime) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(totalTime);
	}
	
	/**
	 * Returns the display name for one of the three RingtoneManager types and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * For setting the text
	 * @param currentTime
	 */
	void setCurrentTime(String currentTime) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(currentTime);
	}
	
	final void setTrackTitle(String title) {
		// Stored before the view lookup so the text survives even when the view is absent, for
		// example into onSaveInstanceState.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	// True if the cached copy of the given track exists on disk
	boolean isTrackCached(String uri) {
		// False without a bound cache service or for a null or empty URI; otherwise true only if a
		// file exists at the service's path for this URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}

	// Hands a newly loaded or expanded playlist to the player service,
	// keeping the service on the track it is currently playing
	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service, first carrying over the service's track and player
		// state when the service is on an equivalent list. If the service is playing a list that
		// is neither this Activity's list nor a match for the new one, it returns and leaves the
		// service alone.
		if (audioService != null && newPlaylist != null) {
			Playlist currentList = audioService.getPlaylist();
			if (currentList != null) {
				// Called before the equals test below.
				Playlist.prepareComparison();
				if (!currentList.equals(playlist)) {
					if (!currentList.matches(newPlaylist)) {
						return;
					}
					// The old index is kept if it still points at the service's current item;
					// otherwise the item is searched for in the new list, first as an item and
					// then by URI. Example: the service plays X at index 4 and the new list holds
					// X at index 2, so the new list's current index becomes 2.
					int currIndex = currentList.getCurrentIndex();
					if (currIndex == -1
							|| !AudioItem.areEqual(currentList.getItem(currIndex), audioService.getCurrentItem())) {
						// Find the track the service is playing in the new list
						AudioItem currItem = audioService.getCurrentItem();
						if (currItem != null) {
							currIndex = newPlaylist.indexOf(currItem);
							if (currIndex == -1)
								currIndex = newPlaylist.indexOfUri(currItem.getUri());
						} else
							currIndex = -1;
					}
					// An index of -1 or out of range leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(currIndex)) {
						newPlaylist.setCurrentIndex(currIndex);
					}
				}
				// Runs whenever the service had a list, including when it equalled the Activity's
				// list and the index mapping was skipped.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(0);
		}
	}

	/**
	 * Builds a playlist with the saved order and repeat mode and publishes it through
	 * Audio26803_PlaylistManager before starting the EXPAND action with the track array resource
	 * ids, the JSON file name and a save-after flag. The manager answers with PLAYLIST_EXPANDED or
	 * ERROR, and the receiver hides the spinner shown here. If build returns null, a toast appears
	 * and the list is redrawn from the current playlist.
	 */
	final void expandPlaylist() {
		// Start up the PlaylistManager service
		Intent startIntent = new Intent(
				"com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio26803_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this)

			// Folder of the playlist
			.setPlaylistId("Audio26803/playlist_255271_214224_26803")

			.setExpandMode(ExpandMode.AUTOMATIC)

			// The user's saved preference for shuffling or sequential play
			.setPlayOrder(getPlaylistMode())

			// The user's saved preference for how to repeat the playlist
			.setRepeatMode(getRepeatMode())

			// The name of the Activity that owns the playlist
			.setOwnerClass(this.getClass().getName());

		// This local hides the field; the field is only replaced when the receiver gets the
		// manager's result.
		Playlist playlist = expander.build();

		if (playlist != null) {
			Audio26803_PlaylistManager.setCurrentPlaylist(playlist);

			startIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio26803_track_files);
			startIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio26803_track_titles);
			startIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio26803_track_descriptions);
			startIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio26803_track_types);

			startIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26803_playlist.json");
			startIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(startIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE with OFF as default. valueOf never returns null, so the fallback chain
	 * below runs only when getSharedPreferences returns null; an unknown saved name throws.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			// Use default value
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				// No preference saved
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder order = null;
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			order = PlayOrder
					.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null) {
			// Use default value
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				// No preference saved
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	// List

	private void savePlaylistState() {
		// Remember our current position in the list
		int currIndex = getListView().getFirstVisiblePosition();
		// The first visible row and the top offset of its view are what updateList passes to
		// setSelectionFromTop; an empty list records top 0.
		View currView = getListView().getChildAt(0);
		int currTop = currView == null ? 0 : currView.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", currIndex);
				editor.putInt("listTop", currTop);
				// Player state and current index are written alongside, only when a playlist
				// exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	// Conditions

	final boolean isPlayingThisPlaylist() {
		// The test used throughout for whether broadcasts and buttons refer to this screen: the
		// service must be bound and its list must match this playlist.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private boolean isPhone() {
		boolean isPhone = false;
		// Counts the device as a phone unless a TelephonyManager reports PHONE_TYPE_NONE; a
		// missing manager also counts as a phone.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		isPhone = (telephonyManager == null)
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return isPhone;
	}

	/**
	 * Prefers the service's now-playing text when it has a track, skipping empty text and the
	 * no_track string, and appends the current item's URI if it has a link. Otherwise it uses the
	 * Activity's current item, and as a last resort the listening_to string with the screen title.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String status = audioService.getNowPlayingText();
			if (status != null && status.length() > 0 && !status.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, status);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasLink()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0)
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Without the menu item yet, the request is remembered in refreshInProgress and replayed by
	 * onCreateOptionsMenu; with it, the spinner replaces the item and the flag is cleared.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			// Put a progress spinner on the menu item
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			// Show the progress once the menu item exists
			refreshInProgress = true;
		}
	}

	/**
	 * Clears the flag even without a menu item so a later menu creation does not show a stale
	 * spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	final void updateSeekBar() {
		// Looked up again on every call, since onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Now playing this playlist?
			if (audioService == null || (!isPlayingThisPlaylist())) {
				// Disabled when no service is bound or it plays another list, so dragging cannot
				// seek a track from elsewhere.
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					// Showing a track
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						// Force title to be displayed
						setTrackTitle(audioService.getNowPlayingText());
					}
					// Update current progress
					int currentPosition = audioService.getCurrentPosition();
					// -1 from the service means no position and is shown as 0 and 0:00; duration
					// below is handled the same way.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");

					// Schedule another update in a bit
					seekBar.removeCallbacks(seekBarUpdater);
					// Removing any queued update first keeps a single pending tick; a new one is
					// posted after 1000 ms only while playing, and seekBarUpdater calls back into
					// this method, so the loop ends on pause or stop.
					if (audioService.isPlaying())
						seekBar.postDelayed(seekBarUpdater, 1000);
				} else {
					seekBar.setProgress(0);
				}
				// The listener is replaced on each call; only the end of a drag seeks the service,
				// so moving the thumb does not seek on every change.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						// Write the new position to the player
						if (audioService != null && audioService.hasCurrentTrack()) {
							audioService.seekTo(seekBar.getProgress());
						}
					}

				});
				// Buttons follow the service's actual playing state.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The playlist is passed through the manager's static current-playlist slot, set before the
	 * SAVE intent is started; the file name matches loadPlaylist and expandPlaylist.
	 */
	final void savePlaylist() {
		Intent startIntent = new Intent(
			"com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.action.SAVE",
			null, this, Audio26803_PlaylistManager.class);
		startIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26803_playlist.json");
		Audio26803_PlaylistManager.setCurrentPlaylist(playlist);
		startService(startIntent);
	}

	/**
	 * Runs a new CacheStatusTask over the playlist, in place of one still running.
	 */
	final void syncCache() {
		if (loadTask != null)
			loadTask.cancel(true);
		loadTask = new CacheStatusTask();
		// The task reads the Activity through this field, so it is set before execute.
		loadTask.activity = this;
		loadTask.execute();
	}

	// Seek bar

	Runnable seekBarUpdater = new Runnable() {

		// Each run refreshes the bar, which reposts this runnable while playing.
		public void run() {
			updateSeekBar();
		}
	};

	// /////////////////////////
	// Activity Life Cycle //
	// /////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The tracker hears of the back press before super may finish the Activity.
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play first points the service at this playlist so TRACK_INDEX, the current index or
			// 0 without a playlist, refers to it.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist); // Make sure service is on current playlist
					audioService.setPlayerType(0);
					Intent startIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					startIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
					startService(startIntent);
					Analytics.trackEvent("Audio", "Play", "Audio26803");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent startIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(startIntent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this list, prev is sent to the service; otherwise only
				// the Activity's current index moves and the adapter is refreshed to show it.
				if (isPlayingThisPlaylist()) {
					Intent startIntent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
					startService(startIntent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						// Force the list to show the new current track
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				} // is current playlist
			} else if (id == R.id.next) {
				// Same split as prev: skip goes to the service, or the local index advances with
				// MANUAL as the reason.
				if (isPlayingThisPlaylist()) {
					Intent startIntent = new Intent(audioService.getSkipAction(), null, this,
							audioService.getClass());
					startService(startIntent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						// Force the list to show the new current track
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				} // is current playlist
			}
			// Mode indicators
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders, with a toast naming the new state.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		} // view != null
	}

	// Context menu

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int position = item.getItemId(); // Recycled for position
		if (position != -1) {
			// Item ids are list rows as added in onCreateContextMenu, so the offset is added once
			// here to get the playlist index.
			position += listOffset;
			// The group id picks the action; group 6 opens progress dialog 3, whose
			// onPrepareDialog starts the info task for pendingTrackItem.
			switch (item.getGroupId()) {
			case 6: // Track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						pendingTrackItem = audioItem; // Save backup to recreate Dialog
						showDialog(3);
					} // have audioItem
				} // have playlist
				handled = true;
				break;

			// Ringtone groups act only when their feature switch is on; setRingtone does its own
			// checks.
			case 1: // Set ringtone
				if (ringtoneEnabled)
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				handled = true;
				break;

			case 2: // Set notification sound
				if (notificationEnabled)
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				handled = true;
				break;

			case 3: // Set alarm sound
				if (alarmEnabled)
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				handled = true;
				break;

			// Shares text for the chosen row, falling back to the screen title if the built text
			// is empty; a missing playlist or item shows a toast and no activity is started.
			case 4: // Share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String shareText = buildNowPlayingText(selectedItem);
							if (shareText.length() == 0)
								shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} // selectedItem != null
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null)
						startActivity(intent);
				}
				handled = true;
				break;

			// Groups 14 and 15 both play the row.
			case 14: // Play track
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio26803");
				handled = true;
				break;

			case 15: // Play now
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio26803");
				handled = true;
				break;

			// Pause and stop act only if the service is on this list and the row is its current
			// track; other rows are ignored.
			case 16: // Pause
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
					if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
						audioService.setPlayerType(0);
						audioService.setAutoPlay(false);
						Intent startIntent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(startIntent);
					} // is currently playing the selected track
				} // have service connection
				handled = true;
				break;

			case 17: // Stop
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
					if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
						audioService.setPlayerType(0);
						audioService.setAutoPlay(false);
						Intent startIntent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(startIntent);
					} // is currently playing the selected track
				} // have service connection
				handled = true;
				break;

			// Resets the saved position to 0: for the current track the service also seeks to 0;
			// for other rows only the cache index changes, and only with a bound cache service.
			// The adapter is refreshed only if something changed.
			case 18: // Reset position
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
					boolean updated = false;
					if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
						audioService.setPlayerType(0);
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemIndex(playlist.getItemUri(position), 0);
						}
						updated = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setItemIndex(playlist.getItemUri(position), 0);
							updated = true;
						}
					}
					if (updated) {
						// Force the list to show the new position
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}

				}
				handled = true;
				break;

			// Only downloadable, non-live items are downloaded. A bound cache service is called
			// directly; otherwise the DOWNLOAD action starts the service with the URI and an
			// auto-play flag.
			case 12: // Download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive()) {
						if (audioCacheService != null) {
							// Call directly to background
							audioCacheService.requestDownload(audioItem.getUri(), false, false);
						} else {
							Intent startCacheService = new Intent(
								"com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
							startCacheService.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
							startCacheService.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
							startService(startCacheService);
						}
					} // have item at position
				} // have playlist
				handled = true;
				break;

			case 11: // Play while downloading
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive()) {
						if (audioCacheService != null) {
							// Same as Download but with the last argument and AUTOPLAY set to
							// true.
							audioCacheService.requestDownload(audioItem.getUri(), false, true);
						} else {
							Intent startCacheService = new Intent(
								"com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
							startCacheService.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
							startCacheService.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
							startService(startCacheService);
						}
						Analytics.trackEvent("Audio", "Play", "Audio26803");
					}
				}
				handled = true;
				break;

			case 13: // Resume download
				// Resume needs a bound cache service; there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						String audioUri = audioItem.getUri();
						audioCacheService.requestDownload(audioUri, false, false);
					}
				}
				handled = true;
				break;

			case 19: // Delete
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Delete falls back to the DELETE action intent when the cache service is
						// not bound.
						if (audioCacheService != null) {
							// Call directly to background
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent startCacheService = new Intent(
								"com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
							startCacheService.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
							startService(startCacheService);
						}
					} // have item at position
				} // have playlist
				handled = true;
				break;

			default:
				// Unknown groups, like the -1 id below, go to the superclass.
				handled = super.onContextItemSelected(item);
				break;

			} // switch
		} // >-1 position
		else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// UI Initialization

		setContentView(R.layout.audio_list);

		// Always show controls
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		// The controls stub is inflated into the layout; if inflation returns nothing, the stub is
		// hidden.
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// With no inflated id the inflated controls keep their own ids and findViewById can
			// find play, pause and the seek bar.
			musicControls.setInflatedId(View.NO_ID);
			View inflated = musicControls.inflate();
			if (inflated == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				// Set text color of the track title
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A color string that fails to parse is ignored and the layout's color stays.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} // inflated != null
		} // musicControls != null

		// Set tap listeners
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		// Enable tapping mode indicators to change mode
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);

		// Analytics
		Analytics.initialize((Context) this);

		// Kept if already set, so it is read only once per instance.
		if (themeIndex == -1)
			themeIndex = ActionBarHelper.getNavigationMode((Context) this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this,
					"list"));
			ActionBarHelper.setUpNavigation(this, actionBar, themeIndex);
		}

		ListView lv = getListView();

		// Set up list context menu
		registerForContextMenu(lv);

		// The background image is released again in onDestroy.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio26803_background_image);

		// Resume previous state if possible
		boolean isRestoring = false;
		// Restores dialog and refresh state; a restore counts as in progress if track info was
		// showing or its fetch was pending, which sets the load's max age to 0 below.
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			isRestoring = showingTrackInfo;
			pendingTrackItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null)
				isRestoring = true;
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			// Restored so a spinner requested before recreation appears once the menu exists.
			refreshInProgress = icicle.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}
		pendingPlaylistSync = false;

		// When the manager is idle, an expandable playlist is loaded asynchronously and arrives
		// through the receiver, while a fixed one is built here from the track arrays and shown at
		// once.
		if (!Audio26803_PlaylistManager.isLoadingOrExpanding(this)) {
			// PlaylistManager service is not already loading or expanding
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio26803_track_types, R.array.Audio26803_track_files);
			if (playlistExpandable) {
				needsRefreshAction = true;
				// Max age is 0 when restoring, else 86400000 ms, which is one day.
				long maxAge = (showingTrackInfo || isRestoring) ? 0 : 86400000L;
				// Load the playlist from disk asynchronously
				loadPlaylist(maxAge);
			} else {
				// Playlist is built synchronously from the local array resources
				PlaylistExpander expander = new PlaylistExpander(this)

						// Folder of the playlist
						.setPlaylistId("Audio26803/playlist_255271_214224_26803")

						// Track data from the local array resources
						.setTracks(
							this,
							R.array.Audio26803_track_files,
							R.array.Audio26803_track_titles,
							R.array.Audio26803_track_descriptions,
							R.array.Audio26803_track_types)

						.setExpandMode(ExpandMode.AUTOMATIC)

						// The user's saved preference for shuffling or sequential play
						.setPlayOrder(getPlaylistMode())

						// The user's saved preference for how to repeat the playlist
						.setRepeatMode(getRepeatMode())

						// The name of the Activity that owns the playlist
						.setOwnerClass(this.getClass().getName());
				// Built synchronously, so the list is filled without waiting for any broadcast.
				playlist = expander.build();
				updateList(lv);
			}
		} else {
			// The manager is busy and its result will arrive through the receiver. Expandability
			// is recomputed only on a fresh start, since the saved state already holds it, and the
			// spinner is restored if an expansion is running.
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio26803_track_types, R.array.Audio26803_track_files);
				needsRefreshAction = playlistExpandable;
			}
			if (Audio26803_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Volume buttons control the music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this);
		ActivityInitializer.initialize(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The offset is used here only to look up the item; the item ids below stay raw rows so
		// onContextItemSelected adds the offset exactly once.
		int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Only rows with an item get the info entry and their title as header.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, matching setRingtone's check for phone
			// ringtones.
			if (ringtoneEnabled && isPhone()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		} // item at position exists
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog 0 comes from DialogFactory, 2 shows track details and 3 is the progress dialog
		// shown while details load.
		switch (id) {
		case 0:
			// Use the Factory to create the dialog
			dialog = DialogFactory.createDialog(this);
			break;

		case 2: // Track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						// OK and cancel reset the same state and cancel the info task, so any way
						// of leaving dialog 2 ends with no details and no pending item.
						public void onClick(DialogInterface dialog, int which) {
							showingTrackInfo = false;
							trackInfoTitle = null;
							trackInfoAlbum = null;
							trackInfoArtist = null;
							trackInfoYear = null;
							trackInfoShoutcast = null;
							trackInfoDescription = null;
							trackInfoView = null;
							pendingTrackItem = null;

							if (infoTask != null) {
								infoTask.cancel(true);
								infoTask = null;
							}
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;
							trackInfoTitle = null;
							trackInfoAlbum = null;
							trackInfoArtist = null;
							trackInfoYear = null;
							trackInfoShoutcast = null;
							trackInfoDescription = null;
							trackInfoView = null;
							pendingTrackItem = null;

							if (infoTask != null) {
								infoTask.cancel(true);
								infoTask = null;
							}
						}
					}).create();
			break;

		case 3: // Getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);

			// On cancel, stop the info task
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				// Cancelling the progress dialog stops the fetch and drops the pending item so it
				// is not saved for a restore.
				public void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
					trackInfoView = null;
					pendingTrackItem = null;

					if (infoTask != null) {
						infoTask.cancel(true);
						infoTask = null;
					}
				}
			});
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

		// Set up the ShareActionProvider.
		if (shareProviderEnabled) {
			// The provider gets the share intent built now, from the playing track or current item
			// at menu creation.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateCommonMenu(inflater, menu);

		// The refresh action is only offered when the playlist can be expanded
		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Replays a spinner request made before this item existed.
			if (refreshInProgress) {
				// A refresh started before the menu existed
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Tracker first, then super, then the Activity's own cleanup.
		ActivityTracker.onActivityDestroyed(this);

		super.onDestroy();

		// Stops the info fetch and the ticker so neither keeps working for this destroyed
		// Activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;

		if (progressHelper != null) {
			progressHelper.stop();
		}
		audioService = null;
		
		// Drops the background image drawables along with the view reference.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Play the track the user clicked on
		int trackPosition = position + listOffset;

		// Negative positions are skipped.
		if (trackPosition >= 0) {
			playTrack(trackPosition);
			Analytics.trackEvent("Audio", "Play", "Audio26803");
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Stop is sent only with a bound service, but counts as handled either way.
		case R.id.stop:
			if (audioService != null) {
				Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService
						.getClass());
				startService(startIntent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// List position is saved before the expansion, since updateList restores it when the
			// new list arrives.
			savePlaylistState();
			// Force the playlist to be re-fetched
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio26803");
			Analytics.trackEvent("Audio", "Refresh", null);
			handled = true;
			break;

		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			handled = true;
			break;

		// The shuffle entries leave handled false, so the item then also reaches
		// ActionBarHelper.handleMenuItem and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;

		// Repeat entries act and count as handled only with a playlist.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		}
		// Items not handled here go to the shared helper and then the superclass.
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);

		super.onPause();

		// Saves the list position on every pause so updateList can restore it.
		savePlaylistState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 fills the title, showing track_has_no_title when empty, and shows each optional
		// section with its heading and divider only when its text is non-empty.
		if (id == 2) {

			if (showingTrackInfo && trackInfoView != null) {
				// Text fields
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
				View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
				View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after layout; an offset outside 0 to the view
							// height minus one resets to the top. Example: a saved 500 with a
							// height of 300 scrolls to 0.
							scrollView.post(new Runnable() {

								public void run() {
									// Restore the saved scroll offset
									if (trackInfoScrollY >= 0
											&& trackInfoScrollY < scrollView.getHeight())
										scrollView.scrollTo(0, trackInfoScrollY);
									else
										scrollView.scrollTo(0, 0);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the info task for pendingTrackItem: live items go to
			// ExpandPlaylistTask with the URI, asset items to AssetTrackInfoTask with an opened
			// descriptor, and other local items to FileInfoTask with the URI.
			AudioItem audioItem = pendingTrackItem;
			if (audioItem != null) {
				boolean isRemote = audioItem.getType().isLive();
				if (isRemote) {
					// Remote file
					pendingTrackItem = audioItem;
					RemoteTrackInfoListener listener = new RemoteTrackInfoListener(this, audioItem);
					ExpandPlaylistTask expandTask = new ExpandPlaylistTask(listener);
					infoTask = expandTask;
					expandTask.execute(new String[] { audioItem.getUri() });
				} else {
					// Local file
					pendingTrackItem = audioItem;
					LocalTrackInfoListener listener = new LocalTrackInfoListener(this, audioItem);
					if (audioItem.isAsset()) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
						infoTask = assetTask;
						try {
							String fileName = audioItem.getUri();
							// Until the playlist is back, the folder is this screen's own.
							String folder = playlist != null ? playlist.getAudioFolder() : "Audio26803";
							// Joins folder and file name with a slash, or uses the name alone for
							// an empty folder; folder Audio26803 and file a.mp3 give
							// Audio26803/a.mp3.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are dropped and the
							// error notice is posted to run after this method.
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new AssetInfoErrorNotifier(this, audioItem));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(listener);
						infoTask = fileTask;
						fileTask.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				// Without an item the error toast is posted rather than shown during dialog
				// preparation.
				if (handler != null) {
					handler.post(new Runnable() {

						public void run() {
							Toast t = Toast.makeText(Audio26803.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
							if (t != null)
								t.show();
						}

					});
				}
				Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Checks the shuffle and repeat submenu entries that match the saved preferences each time
		// the menu opens.
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
			if (shuffleSubMenu != null) {
				MenuItem shuffleModeItem;
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					shuffleModeItem = shuffleSubMenu.findItem(R.id.shuffle_mode_off);
				} else {
					shuffleModeItem = shuffleSubMenu.findItem(R.id.shuffle_mode_on);
				}
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatSubMenu = repeatMenu.getSubMenu();
			if (repeatSubMenu != null) {
				MenuItem repeatModeItem;
				RepeatMode mode = getRepeatMode();
				int id;
				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;

				default:
					id = R.id.repeat_mode_off;
					break;
				}
				repeatModeItem = repeatSubMenu.findItem(id);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed: an EXPANDED status reruns the expansion and
		// SAVED reloads the file with the one-day limit; any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();

			PlaylistStatus readStatus = Audio26803_PlaylistManager.readStatus(this);
			if (readStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (readStatus == PlaylistStatus.SAVED) {
				// Reload the saved file
				long maxAge = 86400000L;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Held until onResume, when the list view applies it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is recreating the Activity; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);

		// Save list position
		listState = getListView().onSaveInstanceState();
		// Keys match the reads in onCreate and onRestoreInstanceState.
		icicle.putParcelable("listState", listState);

		// Save track info dialogs
		if (pendingTrackItem != null) {
			icicle.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		icicle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view and saved only while dialog 2 is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				icicle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		icicle.putString("TrackInfoTitle", trackInfoTitle);
		icicle.putString("TrackInfoAlbum", trackInfoAlbum);
		icicle.putString("TrackInfoArtist", trackInfoArtist);
		icicle.putString("TrackInfoYear", trackInfoYear);
		icicle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		icicle.putString("TrackInfoDescription", trackInfoDescription);

		// Keeps a pending spinner request and the refresh and expandable flags across recreation.
		icicle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		icicle.putBoolean("NeedRefreshAction", needsRefreshAction);
		icicle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		icicle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Set up for Activity being shown to user
		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.applyNavigationMode(getSupportActionBar(), themeIndex);

		// Get stream type
		streamType = PodcastPreferences.getPlayerType(this);

		// Bind player service
		if (!serviceBound && !bindRequested) {
			// Binds once; the START intent carries player type 0, and bindRequested blocks a
			// second bind until the connection or onStop resets it.
			bindRequested = true;
			Intent startIntent = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
		}

		// Bind cache service
		if (!cacheBindRequested) {
			// Bound once per start; the connection then points the service at this screen's cache
			// file.
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Register for player notifications
		if (audioServiceReceiver == null) {
			// Each receiver is created and registered once per start and removed in onStop.
			IntentFilter filter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio26803$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		// Register for ringtone status
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio26803$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
		}

		// Register playlist manager status
		if (playlistReceiver == null) {
			IntentFilter manageFilter = new IntentFilter(
					"com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.PLAYLIST_LOADED");
			manageFilter
					.addAction("com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			manageFilter
					.addAction("com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.PLAYLIST_SAVED");
			manageFilter
					.addAction("com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			manageFilter
					.addAction("com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.ERROR");
			manageFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio26803$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, manageFilter);
		}

		// Register for cache status
		if (cacheReceiver == null) {
			// Listens for the downloaded, already-cached, deleted and error broadcasts; each one
			// triggers syncCache.
			IntentFilter cacheFilter = new IntentFilter("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio26803$AudioCacheServiceReceiver();
			// This receiver takes no constructor argument, so its activity field is set before
			// registering, before any broadcast can reach onReceive.
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, cacheFilter);
		}

		// Show Play/Pause status, seek bar progress and position
		updateSeekBar();

		// The analytics session opened here is closed in onStop.
		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist unless the manager is still busy with it
		if (playlistExpandable && !Audio26803_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// The cache status task is cancelled before the cache service and its receiver go away
		// below.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds if bound or a bind is pending, and resets both flags so onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The cache binding is released on every stop and made again in onStart.
		if (cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBindRequested = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// UI cleanup
		trackTitleView = null;
		// Views are dropped so the next start looks them up afresh; the spinner is hidden and its
		// pending flag cleared.
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.onActivityStopped(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
