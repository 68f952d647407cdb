/*
 * Shows one fixed audio playlist as a list with player controls, and drives playback through
 * AudioService, downloads through AudioCacheService, and loading, expanding and saving through the
 * Audio26800_PlaylistManager service. onStart binds both services and registers four receivers
 * whose broadcasts call back into this class's package-level fields and methods; onStop saves,
 * unbinds and unregisters them. The playlist is either built at once from resource arrays or, when
 * expandable, loaded or expanded by the manager, which hands it back through a static current
 * playlist plus a broadcast. Repeat and shuffle modes live in shared preferences, the scroll
 * position in the activity's own preferences.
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
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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
import android.widget.ListAdapter;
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

public class Audio26800 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so its value is shared by every instance of this activity; getPlaybackMode returns
	 * it.
	 */
	private static boolean firstLaunch = true;
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getNavigationMode and
	 * onStart applies it to the action bar.
	 */
	int themeIndex = -1;
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Passed to the manager for loading, expanding and saving, so all three work on the same file.
	 */
	private static final String PLAYLIST_FILENAME = "Audio26800_playlist.json";
	/**
	 * Keys in PREFERENCES_FILE; each holds an enum constant name that is read back with valueOf.
	 */
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFERENCES_FILE = "com.dalvitix.dev2.edoaudiobible.AudioActivity";

	/**
	 * Set while the playback service is connected and read by the receivers; it is null before
	 * binding and after onDestroy, so uses check it first.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	private MenuItem refreshMenuItem;
	/**
	 * The list this screen shows; the playlist receiver replaces it when the manager reports a
	 * loaded or expanded playlist.
	 */
	Playlist playlist;
	private Audio26800$AudioServiceReceiver audioServiceReceiver;
	private Audio26800$SetRingtoneReceiver ringtoneReceiver;
	private Audio26800$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio26800$AudioCacheServiceReceiver cacheReceiver;
	private Toast toast = null;

	/**
	 * Found lazily and nulled in onStop, so callers find it again through findViewById.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private View trackInfoView;
	/**
	 * Track info dialog state, kept in fields so onSaveInstanceState can store it and onCreate
	 * restore it after the activity is recreated.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * True when the track resources must be expanded by the manager; onRestart and onStop reload
	 * or save only in that case.
	 */
	private boolean playlistExpandable;

	/**
	 * The last text given to setTrackTitle; it is saved with the instance state and compared with
	 * the no-track string by the service receiver.
	 */
	String statusText;

	/**
	 * Context menu group ids; onContextItemSelected switches on the group and reads the list
	 * position from the item id.
	 */
	private static final int START_MENU_GROUP = 11;
	private static final int PLAY_MENU_GROUP = 14;
	private static final int PLAY_IMMEDIATELY_MENU_GROUP = 15;
	private static final int START_NEXT_MENU_GROUP = 12;
	private static final int CANCEL_START_MENU_GROUP = 13;
	private static final int PAUSE_MENU_GROUP = 16;
	private static final int STOP_MENU_GROUP = 17;
	private static final int RESET_MENU_GROUP = 18;
	private static final int DELETE_MENU_GROUP = 19;

	/**
	 * Group ids for the ringtone, notification, alarm, share and track info entries that
	 * onCreateContextMenu adds.
	 */
	private static final int RINGTONE_MENU_GROUP = 1;
	private static final int NOTIFICATION_SOUND_MENU_GROUP = 2;
	private static final int ALARM_SOUND_MENU_GROUP = 3;
	private static final int SHARE_MENU_GROUP = 4;
	private static final int TRACK_INFO_MENU_GROUP = 6;

	/**
	 * Ids for showDialog; showing DIALOG_PROGRESS also starts the track info lookup in
	 * onPrepareDialog.
	 */
	private static final int DIALOG_ALERT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;

	/**
	 * While set, bindListAdapter may start track 0 once the list and the service are both present,
	 * and then clears it.
	 */
	boolean playbackSyncPending;
	/**
	 * Added to a list position to get a playlist index; the context menu and list clicks both use
	 * it.
	 */
	private int listOffset;

	/**
	 * The display rotation read at the end of onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * serviceConnected and serviceBinding together keep onStart and playTrack from binding twice;
	 * onStop unbinds if either is set.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * The same pair for the cache service: shuffleSupported is set while it is connected.
	 */
	boolean shuffleSupported = false;
	/**
	 * Set when the cache bind is issued, so onStart binds once and onStop unbinds only what it
	 * bound.
	 */
	private boolean cacheBindRequested = false;

	/**
	 * Each flag gates both adding its context menu entry and acting on it when chosen.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareMenuEnabled = true;
	boolean sortEnabled = false;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when showRefreshProgress runs before the menu exists; onCreateOptionsMenu shows the
	 * spinner once refreshMenuItem is found.
	 */
	private boolean progressPending;

	/**
	 * Main-thread handler used to post track info error messages.
	 */
	private final Handler handler = new Handler();

	/**
	 * Item whose info is being fetched; while non-null it is saved with the instance state so the
	 * lookup can resume.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running lookup task, cancelled in onDestroy.
	 */
	ExpandTask trackInfoTask;
	PendingTask pendingLoader;
	/**
	 * List scroll state from the saved bundle; onResume applies it and clears it.
	 */
	private Parcelable listState;
	boolean showingTrackInfo;

	/**
	 * Used to update the progress (seek) bar
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable4(this);

	/**
	 * Started while playback is paused and stopped for other states and in onDestroy; it runs
	 * BlinkRunnable7 with this activity.
	 */
	ProgressTicker ticker = new ProgressTicker(new BlinkRunnable7(this));

	boolean playbackStarted;

	/**
	 * Builds the share text for one item. Example: title "Intro", artist "Choir", no album, year
	 * "1990" gives "Intro (Choir, 1990)", which is then placed in the listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String stringToShare = "";

		if (item != null) {
			stringToShare = item.getTitle();
			if (stringToShare != null && stringToShare.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Present details are joined with commas in artist, album, year order, and empty
				// ones are left out.
				if (hasArtist || hasAlbum || hasYear) {
					stringToShare += " ("; //$NON-NLS-1$
					if (hasArtist) {
						stringToShare += artist;
						if (hasAlbum) {
							stringToShare += ", " + album; //$NON-NLS-1$
						}
						if (hasYear) {
							stringToShare += ", " + year; //$NON-NLS-1$
						}
					} else if (hasAlbum) {
						stringToShare += album;
						if (hasYear) {
							stringToShare += ", " + year; //$NON-NLS-1$
						}
					} else if (hasYear) {
						stringToShare += year;
					}
					stringToShare += ")"; //$NON-NLS-1$
				}
				// Items with a link get their URI appended after a space.
				if (item.hasLink()) {
					if (stringToShare.length() > 0) {
						stringToShare += " "; //$NON-NLS-1$
					}
					stringToShare += item.getUri();
				}
			} else {
				// Without a title the URI stands in, or an empty string when the URI is missing
				// too.
				stringToShare = item.getUri();
				if (stringToShare == null || stringToShare.length() == 0) {
					stringToShare = ""; //$NON-NLS-1$
				} else {
					stringToShare = item.getUri();
				}
			}
		} else {
			// We can't share the title of anything.
			stringToShare = ""; //$NON-NLS-1$
		}

		// Every branch ends here, so even an empty description is placed in the listening_to
		// format.
		stringToShare = getString(R.string.listening_to, stringToShare);
		return stringToShare;
	}

	/**
	 * Checks in turn that external storage is mounted, a playlist exists, the index names an item
	 * and the item is not a live stream, showing a toast for the first check that fails. A
	 * ringtone also needs telephony through isNotInCall; notification and alarm sounds skip that
	 * check. The request goes to SetRingtoneService with the item, the playlist's audio folder and
	 * the type, and its outcome returns as broadcasts to the ringtone receiver.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		String message = null;
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An invalid index becomes null and reaches the could-not-get-item toast instead
				// of throwing.
				AudioItem item = playlist.isValidIndex(index) ? playlist
						.getItem(index) : null;
				if (item != null) {
					if (item.getType().isLive()) {
						message = getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						if (isNotInCall() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra(
									"com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER",
									playlist.getAudioFolder());
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						} else {
							message = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, message,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					message = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, message, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				message = getString(R.string.error_no_playlist);
				Toast.makeText(this, message, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			message = getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play first hands this playlist to the service, then asks it to play the
				// playlist's current index, or 0 when there is no playlist.
				if (audioService != null) {
					Intent intent;
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					intent = new Intent(
							audioService.getPlayAction(), null,
							Audio26800.this, audioService.getClass());
					intent.putExtra(
							"com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex()
									: 0);
					intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE",
							0);
					startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio26800");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent;
					intent = new Intent(
							audioService.getPauseAction(), null,
							Audio26800.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent;
					intent = new Intent(audioService.getStopAction(),
							null, Audio26800.this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only while it plays this playlist; otherwise
				// they move the local cursor and redraw the rows so the highlight moves.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getRewindAction(),
							null, Audio26800.this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getSkipAction(),
							null, Audio26800.this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders; the toast names the new one.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode playlistRepeatMode = getRepeatMode();
				switch (playlistRepeatMode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					// Do nothing
					break;
				}
			}
		}
	}

	/**
	 * Each group runs only its own action and a handled group returns true; an item id of -1 or an
	 * unknown group goes to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		AudioItem audioItem = null;
		String stringToShare;
		int itemID = item.getItemId();
		if (itemID != -1) {
			// Index in the list of the item to which this menu applies
			int index = listOffset + itemID;
			// Example: listOffset 0 and a long-press on row 3 gives index 3, the same index
			// onCreateContextMenu used for the menu title.
			switch (item.getGroupId()) {
			case RINGTONE_MENU_GROUP:
				if (ringtoneAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_SOUND_MENU_GROUP:
				if (notificationAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_SOUND_MENU_GROUP:
				if (alarmAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_MENU_GROUP:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null) {
							stringToShare = describeItem(audioItem);
							// If the description comes out empty, the action bar title is shared
							// instead.
							if (stringToShare.length() == 0) {
								stringToShare = getString(
										R.string.listening_to,
										ActionBarHelper.getTitle(this,
												themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain"); //$NON-NLS-1$
							intent.putExtra(Intent.EXTRA_TEXT, stringToShare);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case TRACK_INFO_MENU_GROUP:
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getType().isLive();
						// showDialog leads to onPrepareDialog, which starts the lookup for
						// trackInfoItem, so the field must be set first.
						trackInfoItem = audioItem;
						showDialog(DIALOG_PROGRESS);
					}
				}
				break;
			case START_MENU_GROUP:
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null
							&& audioItem.isDownloadable()
							&& !audioItem.getType().isLive()) {
						// With the cache service bound the download is requested directly,
						// otherwise a DOWNLOAD intent starts the service; START and START_NEXT
						// differ only in the last argument and the AUTOPLAY extra, true here and
						// false there.
						if (cacheService != null) {
							cacheService.requestDownload(
									audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.dalvitix.dev2.edoaudiobible.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY",
									true);
							startService(intent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio26800");
					}
				}
				break;
			case START_NEXT_MENU_GROUP:
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null
							&& audioItem.isDownloadable()
							&& !audioItem.getType().isLive()) {
						if (cacheService != null) {
							cacheService.requestDownload(
									audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.dalvitix.dev2.edoaudiobible.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY",
									false);
							startService(intent);
						}
						// Do not count this as a play
					}
				}
				break;
			case CANCEL_START_MENU_GROUP:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && cacheService != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case PLAY_MENU_GROUP:
				playTrack(index);
				Analytics.trackEvent("Audio", "Play", "Audio26800");
				break;
			case PLAY_IMMEDIATELY_MENU_GROUP:
				playTrack(index);
				Analytics.trackEvent("Audio", "Play", "Audio26800");
				break;
			case PAUSE_MENU_GROUP:
				// Pause and stop act only when the long-pressed row is the current track of the
				// service's playlist and that playlist matches this one, and they turn auto-play
				// off first.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.setPlayerType(0);
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
				break;
			case STOP_MENU_GROUP:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.setPlayerType(0);
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
				break;
			case RESET_MENU_GROUP:
				// Reset seeks the service to 0 when the row is the current track, and sets the
				// cached item index to 0 whenever the cache service is bound; rows are redrawn
				// only if one of these happened.
				if (audioService != null && playlist != null) {
					boolean refreshList;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.setPlayerType(0);
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setItemIndex(playlist.getItemUri(index), 0);
						}
						refreshList = true;
					} else if (cacheService != null) {
						cacheService.setItemIndex(playlist.getItemUri(index), 0);
						refreshList = true;
					} else {
						refreshList = false;
					}
					if (refreshList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case DELETE_MENU_GROUP:
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Like downloads, deletion goes to the bound cache service or falls back
						// to a DELETE intent.
						if (cacheService != null) {
							cacheService
									.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.dalvitix.dev2.edoaudiobible.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// Every group that breaks out of the switch counts as handled.
			handled = true;
		}

		return handled ? handled : super.onContextItemSelected(item);
	}

	/**
	 * Inflates the controls, wires the buttons and the action bar, restores the dialog and title
	 * state from the bundle and then gets the playlist, either built at once or requested from the
	 * manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the music controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The controls stub is inflated in code; if inflation returns nothing the stub is hidden.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) view.findViewById(R.id.track_title);
				if (tv != null) {
					// A parse failure keeps the layout's own text colour.
					try {
						tv.setTextColor(ColorParser.parse("#bebebe")); //$NON-NLS-1$
					} catch (IllegalArgumentException e) {

					}
				}
			}
		}

		// Play and pause are kept in fields for updatePlayPauseButtons; prev and next only need
		// listeners.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View indicatorShufleBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShufleBox != null) {
			indicatorShufleBox.setOnClickListener(this);
		}

		View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null) {
			indicatorRepeatBox.setOnClickListener(this);
		}

		Analytics.initialize(this);

		// Resolved once per instance.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getNavigationMode(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					actionBarHelper.shouldUseHomeAsUp(this, "list")); //$NON-NLS-1$
			ActionBarHelper.setUpNavigation(this, actionBar, themeIndex);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio26800_background_image);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			// restore the current dialog's state

			showingTrackInfo = savedInstanceState.getBoolean(
					"ShowingTrackInfo"); //$NON-NLS-1$
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(
					"GettingTrackInfo"); //$NON-NLS-1$
			// A track info lookup or dialog being restored counts as pending and changes the
			// load's max age below.
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString(
					"TrackInfoTitle"); //$NON-NLS-1$
			trackInfoAlbum = savedInstanceState.getString(
					"TrackInfoAlbum"); //$NON-NLS-1$
			trackInfoArtist = savedInstanceState.getString(
					"TrackInfoArtist"); //$NON-NLS-1$
			trackInfoYear = savedInstanceState.getString(
					"TrackInfoYear"); //$NON-NLS-1$
			trackInfoShoutcast = savedInstanceState.getString(
					"TrackInfoShoutcast"); //$NON-NLS-1$
			trackInfoDescription = savedInstanceState.getString(
					"TrackInfoDescription"); //$NON-NLS-1$
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0); //$NON-NLS-1$

			statusText = savedInstanceState
					.getString("StatusText"); //$NON-NLS-1$
			// The restored title is shown at once and is replaced when the service next reports.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady"); //$NON-NLS-1$
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction"); //$NON-NLS-1$

			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable"); //$NON-NLS-1$
		} else {
			trackInfoPending = false;
		}

		playbackSyncPending = false;

		// When the manager is idle this instance starts the work; when it is already loading or
		// expanding, the result arrives as a broadcast to this instance's receiver.
		if (!Audio26800_PlaylistManager
				.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio26800_track_types, R.array.Audio26800_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; 0 is passed instead while track
				// info is being restored.
				long expiration = !showingTrackInfo
						&& !trackInfoPending ? 24 * 60 * 60 * 1000
						: 0;
				requestPlaylistLoad(expiration);
			} else {
				// A playlist that needs no expansion is built here from the resource arrays with
				// the stored order and repeat mode and bound at once, with no manager round trip.
				playlist = new PlaylistExpander(this)
						.setPlaylistId(
								"Audio26800/playlist_255271_214224_26800") //$NON-NLS-1$
						.setTracks(
								this,
								R.array.Audio26800_track_files,
								R.array.Audio26800_track_titles,
								R.array.Audio26800_track_descriptions,
								R.array.Audio26800_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName())
						.build();
				bindListAdapter(listView);
			}
		} else {
			// After a restart the flags came from the bundle, so only a fresh start computes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio26800_track_types, R.array.Audio26800_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner request is parked in progressPending if the menu does not exist yet.
			if (Audio26800_PlaylistManager
					.isExpanding(this)) {
				// Progress action will be started when refresh action is ready
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onActivityCreated(this);

		ActivityInitializer.initialize(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids hold the row position; onContextItemSelected adds listOffset again, so both
		// sides must use the same offset.
		AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = cmi.position + listOffset;

		// An invalid index leaves the menu without entries.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO_MENU_GROUP, cmi.position,
						android.view.Menu.NONE,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed) {
				// The ringtone entry also needs telephony; notification and alarm entries do not.
				boolean isNotInCall = isNotInCall();
				boolean addRingtoneMenuItem = isNotInCall;
				if (addRingtoneMenuItem) {
					menu.add(RINGTONE_MENU_GROUP, cmi.position,
							android.view.Menu.NONE,
							R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationAllowed) {
				menu.add(NOTIFICATION_SOUND_MENU_GROUP, cmi.position,
						android.view.Menu.NONE,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(ALARM_SOUND_MENU_GROUP, cmi.position,
						android.view.Menu.NONE,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(SHARE_MENU_GROUP, cmi.position, android.view.Menu.NONE,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_ALERT:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in trackInfoView, which onPrepareDialog fills and onSaveInstanceState reads the
			// scroll position from.
			trackInfoView = inflater.inflate(R.layout.audio_track_info,
					null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DismissFlagClickListener(this))
					.setOnCancelListener(new DismissFlagCancelListener(this)).create();
			break;
		case DIALOG_PROGRESS:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setOnCancelListener(new PlaylistTaskCancelListener(this));
			// Cancelling the progress dialog runs PlaylistTaskCancelListener with this activity.
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu theMenu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, theMenu);
		// The share provider gets a fresh intent each time the menu is built.
		if (shareMenuEnabled) {
			MenuItem item = theMenu
					.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$
				provider.setShareIntent(createShareIntent());
			}
		} else {
			theMenu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateCommonMenu(inflater, theMenu);
		// refreshMenuItem is kept only when refreshing is possible, and a spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = theMenu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			theMenu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(theMenu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);

		super.onDestroy();

		// Cancelling the lookup, stopping the ticker and clearing the background image release
		// work and drawables tied to this instance.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		if (ticker != null) {
			ticker.stop();
		}
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View view, int position, long id) {
		// Uses the same offset as the context menu; negative indexes are ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Audio", "Play", "Audio26800");
		}
		super.onListItemClick(l, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.refresh:
			// Saving the scroll position first lets bindListAdapter restore it when the expanded
			// list arrives.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio26800");
			Analytics.trackEvent("Audio", "Refresh", null);
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// Shuffle items leave handled false, so after the mode changes the item still reaches
		// ActionBarHelper.handleMenuItem and super.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items need a playlist; without one the item goes on like an unhandled one.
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
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}

		// Unhandled items go to the shared action bar handler, then to super.
		return handled ? handled : ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);

		super.onPause();
		// Stores the scroll position and current track in the activity's preferences on every
		// pause.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Fills the dialog only while showingTrackInfo is set and the view exists; the artist,
			// album, year, shoutcast and description sections each hide their heading, divider and
			// text when the value is null or empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					// A missing title shows a placeholder instead of hiding the row.
					if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
						titleText.setText(getString(R.string.track_has_no_title));
					} else {
						titleText.setText(trackInfoTitle);
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() == 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null
						|| trackInfoShoutcast.length() == 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription == null
						|| trackInfoDescription.length() == 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posting delays the scroll update until after the view has been laid
							// out with the new text.
							scroller.post(new ScrollViewPositionRunnable26800(this, scroller));
						}
					}
				}
			}
		} else if (id == DIALOG_PROGRESS) {
			// Preparing the progress dialog starts the lookup: live streams are expanded from
			// their URI, assets are read through an asset file descriptor and other items through
			// FileInfoTask, each task reporting to a listener or callback given this activity.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLive()) {
					trackInfoItem = item;
					TrackInfoListener listener = new TrackInfoListener(this, item);
					ExpandPlaylistTask task = new ExpandPlaylistTask(listener);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
						trackInfoTask = task;
						AssetFileDescriptor descriptor = null;
						try {
							String urlString = item.getUri();
							// Until the playlist is back, the folder is this screen's own.
							String folder = playlist != null ? playlist.getAudioFolder() : "Audio26800";
							// The asset path is folder + "/" + URI, so folder "Audio26800" and URI
							// "a.mp3" give "Audio26800/a.mp3"; a null or empty folder uses the URI
							// alone.
							String requestUrlString = folder != null && ! "".equals(folder) ? folder + "/" + urlString : urlString;
							AssetManager assetManager = getAssets();
							descriptor = assetManager.openFd(requestUrlString);
							task.execute(descriptor);
						} catch (IOException e) {
							// A failed open clears the task and item, so the lookup is not saved
							// for restore, and posts the error through the handler.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable4(this, item));
							}
						}

					} else {
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no item to look up, an error is posted and an analytics event is recorded.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoRunnable(this));
				}
				Analytics.trackEvent("Audio", "Show Track Info",
						"Error (AudioItem null)");
			}
		} else if (id == DIALOG_ALERT) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Each time the menu opens, the submenu entries matching the stored shuffle and repeat
		// modes are checked.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu sub=item.getSubMenu();
			if (sub != null) {
				PlayOrder currentOrder = getPlaylistMode();
				MenuItem item3 = sub
						.findItem(currentOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (item3 != null) {
					item3.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu sub=item.getSubMenu();
			if (sub != null) {
				RepeatMode currentRepeatMode = getRepeatMode();
				// OFF is the starting choice before the switch.
				int menuItemID = R.id.repeat_mode_off;
				switch (currentRepeatMode) {
				case OFF:
					menuItemID = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuItemID = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuItemID = R.id.repeat_mode_all;
					break;
				}
				MenuItem item3 = sub
						.findItem(menuItemID);
				if (item3 != null) {
					item3.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists re-sync: an EXPANDED status runs the expansion again, SAVED
		// reloads the saved file with a one-day max age, and other statuses do nothing.
		if (playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus playlistStatus = Audio26800_PlaylistManager
					.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// Reuse saved playlist
				long expiration = 24 * 60 * 60 * 1000;
				requestPlaylistLoad(expiration);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// Held until onResume applies it to the list.
		listState = state.getParcelable("listState"); //$NON-NLS-1$
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so a later resume keeps the user's scrolling.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also kept in listState so a following onResume can apply it again.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState); //$NON-NLS-1$

		// If the dialog is showing, save its state.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem); //$NON-NLS-1$
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo); //$NON-NLS-1$
		// The scroll position is read only while the dialog is showing; otherwise no
		// TrackInfoScrollY is written.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY); //$NON-NLS-1$
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle); //$NON-NLS-1$
		outState.putString("TrackInfoAlbum", trackInfoAlbum); //$NON-NLS-1$
		outState.putString("TrackInfoArtist", trackInfoArtist); //$NON-NLS-1$
		outState.putString("TrackInfoYear", trackInfoYear); //$NON-NLS-1$
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast); //$NON-NLS-1$
		outState.putString("TrackInfoDescription", trackInfoDescription); //$NON-NLS-1$

		// These keys must match the ones read back in onCreate.
		outState.putBoolean("StartProgressWhenActionReady", progressPending); //$NON-NLS-1$
		outState.putBoolean("NeedRefreshAction", needRefreshAction); //$NON-NLS-1$
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable); //$NON-NLS-1$
		outState.putString("StatusText", statusText); //$NON-NLS-1$
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onActivityStarted(this);

		ActionBarHelper.applyNavigationMode(getSupportActionBar(), themeIndex);

		playerMode = PodcastPreferences.getPlayerType(this);

		// Bind to the playback service
		if (!serviceConnected && !serviceBinding) {
			// Binds with the START action and player type 0; playerConnection is told when the
			// service connects.
			serviceBinding = true;
			Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE",
					0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);

		}

		// A new cache bind is issued only when the service is neither connected nor already
		// requested.
		if (!shuffleSupported && !cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when the last onStop cleared it, so
		// registrations are not doubled.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter
					.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio26800$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio26800$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio26800$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver takes the activity through its field instead of a constructor.
			cacheReceiver = new Audio26800$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, intentFilter);
		}

		// Brings the seek bar and buttons up to date, since playback may have moved while the
		// activity was stopped.
		refreshSeekBar();

		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves only when expandable and the manager is neither saving nor expanding.
		if (playlistExpandable && !Audio26800_PlaylistManager
				.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// A cache status task in flight is cancelled.
		if (statusUpdateTask != null) {
			statusUpdateTask.cancel(true);
			statusUpdateTask = null;
		}

		// Unbind from the service but leave it playing
		if (serviceConnected || serviceBinding) {
			// Unbinding leaves playback running in the service.
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (cacheBindRequested) {
			unbindService(cacheConnection);
			shuffleSupported = false;
			cacheBindRequested = false;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Views are dropped so the next start finds them again; a null trackTitleView also lets
		// refreshSeekBar reset the title from the service.
		trackTitleView = null;
		seekBar = null;

		// Removes the spinner and any parked spinner request.
		hideRefreshProgress();

		ActivityTracker.onActivityStopped(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * At most one runs at a time: syncCache cancels the old task before starting another, and
	 * onStop cancels it.
	 */
	private PlaylistStatusUpdateTask statusUpdateTask;

	/**
	 * Runs a new PlaylistStatusUpdateTask over the playlist, in place of one still running.
	 */
	final void syncCache() {
		if (statusUpdateTask != null) {
			statusUpdateTask.cancel(true);
		}
		statusUpdateTask = new PlaylistStatusUpdateTask();
		statusUpdateTask.audio = this;
		statusUpdateTask.execute();
	}

	/**
	 * The value the service's auto-play flag is set to when it connects.
	 */
	static boolean getPlaybackMode() {
		return firstLaunch;
	}

	/**
	 * Connections given this activity; onStop unbinds them.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection5(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection11(this);

	/**
	 * Creates the PlaylistAdapter once and afterwards only swaps its playlist, then restores the
	 * scroll position stored by saveListPosition. If playbackSyncPending is set and the service is
	 * bound, it starts track 0 when the service wants auto-play, or wants auto-play for a new
	 * playlist and this list differs from its own, and clears the flag either way.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio26800);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				// Example: listIndex 5 and listTop -12 put row 5 at the top, scrolled 12 pixels
				// up.
				getListView().setSelectionFromTop(index, top);
			}
			if (playbackSyncPending && playlist != null
					&& audioService != null) {
				boolean listsMatch = playlist.matches(audioService.getPlaylist());
				if (audioService.shouldAutoPlay()
						|| (audioService.shouldAutoPlayNewPlaylist() && !listsMatch)) {
					playTrack(0);
				}
				playbackSyncPending = false;
			}
		}
	}

	/**
	 * Asks the manager to load PLAYLIST_FILENAME no older than maxAgeMillis; the answer comes as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the playlist receiver, the latter starting an
	 * expansion.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.action.LOAD",
				null, Audio26800.this, Audio26800_PlaylistManager.class);
		intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	// True when the device has telephony (or the state is unknown).
	private boolean isNotInCall() {
		// If no telephony service is returned, the answer stays true.
		boolean result = true;

		TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneManager != null) {
			int phoneType = phoneManager.getPhoneType();
			result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}

		return result;
	}

	private Intent createShareIntent() {
		String stringToShare;
		// Prefers the service's current track: its now-playing text unless that is empty or the
		// no-track string, plus the link when the item has one. Otherwise the playlist's current
		// item is described, and empty text falls back to the action bar title.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title == null
					|| title.length() == 0
					|| title.equals(getString(R.string.no_track))) {
				stringToShare = ""; //$NON-NLS-1$
			} else {
				stringToShare = getString(R.string.listening_to, title);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.hasLink()) {
				if (stringToShare.length() > 0) {
					stringToShare += " "; //$NON-NLS-1$
				}
				stringToShare += currentItem.getUri();
			}
		} else if (playlist != null
				&& playlist.getCurrentIndex() != -1) {
			stringToShare = describeItem(playlist.getCurrentItem());
		} else {
			// We can't share the title of anything.
			stringToShare = ""; //$NON-NLS-1$
		}

		if (stringToShare.length() == 0) {
			String title = ActionBarHelper.getTitle(this, themeIndex);
			stringToShare = getString(R.string.listening_to, title);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain"); //$NON-NLS-1$
		intent.putExtra(Intent.EXTRA_TEXT, stringToShare);
		return intent;
	}

	/**
	 * Applies the mode to the service, the local playlist and the indicator, then stores it so
	 * getRepeatMode returns it; a non-empty message is shown as a toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				// commit writes at once, so a getRepeatMode call right after sees the new value.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView buttonIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (buttonIndicator != null) {
			// Any other mode shows the off icon.
			switch (mode) {
			case OFF:
				buttonIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				buttonIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				buttonIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				buttonIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Switching to SHUFFLE reshuffles the local list; the service's list is reshuffled too unless
	 * there is a local list and hasSameOrder reports the two match. The order is then stored like
	 * the repeat mode.
	 */
	private void setPlaylistMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				if (playlist == null
						|| !serviceList.hasSameOrder(playlist)) {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(order);
		SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, order.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * One Toast is reused, so quick repeated taps replace its text instead of queueing toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	void updateShuffleIndicator(PlayOrder order) {
		ImageView buttonIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (buttonIndicator != null) {
			switch (order) {
			case SEQUENTIAL:
				buttonIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				buttonIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				buttonIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Records the first visible row and its top offset in pixels, plus the playlist's player state
	 * and current index; bindListAdapter reads listIndex and listTop back.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset is 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Sets the playlist's current index, looks the item up through the list adapter, which must
	 * already be set, then hands this playlist to the service with auto-play off and starts it
	 * playing that index.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(0);
				audioService.setAutoPlay(false);
				Intent intent = new Intent(
						audioService.getPlayAction(), null,
						Audio26800.this, audioService.getClass());
				intent.putExtra(
						"com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", index);
				startService(intent);
				// Cleared so the title is read again from the service.
				trackTitleView = null;
				// If the service is not bound yet, the same play intent is used for binding;
				// otherwise the seek bar is refreshed now.
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(intent, playerConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					refreshSeekBar();
				}
			}
		}
	}

	/**
	 * Whether the audio service is using this activity's playlist.
	 */
	final boolean isPlaylistPlaying() {
		boolean result = audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
		return result;
	}

	final void setTrackTitle(String title) {
		// Stored even when the view is missing, so the title still reaches the saved state.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		String name = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three ringtone types have names; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return name;
	}

	final void expandPlaylist() {

		// Builds a playlist with only the id, modes and owner set, publishes it as the manager's
		// current playlist and sends the track resource ids for the manager to fill it.
		// SAVE_AFTER_EXPANDING asks for a save when done, and PLAYLIST_EXPANDED brings the result
		// back.
		Intent intent = new Intent(
				"com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio26800_PlaylistManager.class);

		Playlist list = new PlaylistExpander(this)
				.setPlaylistId("Audio26800/playlist_255271_214224_26800") //$NON-NLS-1$
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();

		if (list != null) {
			Audio26800_PlaylistManager.setCurrentPlaylist(list);

			intent.putExtra(
					"com.example.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio26800_track_files);
			intent.putExtra(
					"com.example.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio26800_track_titles);
			intent.putExtra(
					"com.example.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio26800_track_descriptions);

			intent.putExtra(
					"com.example.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio26800_track_types);

			intent.putExtra(
					"com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra(
					"com.example.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		// Stored preferences decide, defaulting to OFF; valueOf throws if a stored name is not a
		// RepeatMode constant. The playlist and service are asked only when no preferences object
		// is returned.
		SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (settings != null) {
			mode = RepeatMode.valueOf(settings.getString(REPEAT_MODE,
					RepeatMode.OFF.name()));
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

	final PlayOrder getPlaylistMode() {
		PlayOrder order = null;
		// Same rule as getRepeatMode, with SEQUENTIAL as the default.
		SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (settings != null) {
			order = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE,
					PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	private void showRefreshProgress() {
		// Without the menu item yet, the request is parked in progressPending for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	final void refreshSeekBar() {
		// Found on every call, since onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Enabled only while the service plays this playlist; otherwise the bar is disabled
			// and left as it is.
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					// The maximum is the duration, so positions from the service and from
					// POSITION_CHANGED share its units.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getCurrentPosition();
					// -1 means the service has no position; the bar and label show zero.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					// Removing first keeps at most one progressUpdater pending; a new one is
					// posted 1000 ms later only while playing.
					seekBar.removeCallbacks(progressUpdater);
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener3(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent(
				"com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.action.SAVE",
				null, Audio26800.this, Audio26800_PlaylistManager.class);
		intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		// The manager saves its current playlist, so this one is published before the SAVE intent
		// goes out.
		Audio26800_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private TextView trackTitleView;

	void updatePlayPauseButtons(boolean playing) {
		// Playing shows pause and hides play, and the reverse; a service playing another playlist
		// counts as not playing here.
		playing = playing && isPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Whether the given track has already been downloaded to the cache.
	boolean isTrackCached(String url) {
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getItemPath(url)).exists();
	}

	// Hands the given playlist to the audio service, keeping the service's
	// current track selected when both lists hold the same items.
	void syncServicePlaylist(Playlist list) {
		if (audioService != null && list != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// Called before the equals and matches checks below.
				Playlist.prepareComparison();
				// If the service list equals this activity's playlist field, only the player state
				// is copied; a different list is taken over only if it matches, otherwise the
				// method returns and the service keeps its own.
				if (!serviceList.equals(playlist)) {
					if (!serviceList.matches(list)) {
						return;
					}
					// The service's index is kept only if it still points at the item the service
					// is playing; otherwise that item is looked up in the new list, first as an
					// item and then by URI.
					int position = serviceList.getCurrentIndex();
					if (position == -1
							|| !AudioItem.areEqual(serviceList.getItem(position),
									audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							position = list.indexOf(currentTrack);
							if (position == -1) {
								position = list.indexOfUri(currentTrack.getUri());
							}
						} else {
							position = -1;
						}
					}
					// A -1 or out-of-range position leaves the new list's index unchanged.
					if (list.isValidIndex(position)) {
						list.setCurrentIndex(position);
					}
				}
				list.setPlayerState(audioService.getPlayerState());
			}
			// Reached when the service had no playlist or the checks above passed; the service
			// then takes this list.
			audioService.setPlaylist(list);
			audioService.setPlayerType(0);
		}
	}
}
