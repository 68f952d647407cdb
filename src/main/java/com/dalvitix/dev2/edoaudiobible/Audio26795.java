/*
 * Shows the tracks of one fixed playlist and drives playback by sending start intents to
 * AudioService. The playlist comes from one of two paths. A non-expandable list is built at once
 * from resource arrays. An expandable one is requested from Audio26795_PlaylistManager, whose
 * broadcasts later install it through refreshList and syncServicePlaylist. Button, options-menu
 * and context-menu actions become intents or direct calls to AudioService, AudioCacheService or
 * SetRingtoneService, and the service's list is kept in step with the playlist field. Shuffle and
 * repeat choices are stored in a shared preferences file and read back from there, while the list
 * scroll position is kept in the activity's own preferences.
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

/**
 * Screen that lists the playlist tracks above a set of player controls. It binds to AudioService
 * and AudioCacheService and listens for four groups of broadcasts while it is started; everything
 * set up in onStart is released in onStop.
 */
public class Audio26795 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The service's auto-play flag, set when it connects.
	 */
	private static boolean enabledByDefault = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar home button acts as up for
	 * the "list" screen.
	 */
	private static ActionBarHelper2 actionBarThemer = new ActionBarHelper2();

	/**
	 * Set by syncCache, which cancels any earlier task first; onStop cancels it and drops it.
	 */
	private CacheStatusUpdateTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info text. It is saved while the dialog shows, restored in
	 * onCreate, and reset to 0 by updateTrackInfoViews.
	 */
	int trackInfoScrollY;
	/**
	 * The fields from here to trackInfoDescription fill the track-info dialog. A null or empty
	 * value hides that row together with its heading and divider.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details dialog 3 fetches. It is saved in the instance state, and a restored
	 * non-null value makes onCreate load the playlist with a zero maximum age.
	 */
	AudioItem pendingInfoItem;
	/**
	 * The running info fetch; onDestroy cancels it.
	 */
	ExpandTask infoTask;
	private Audio26795$AudioServiceReceiver audioServiceReceiver;
	private Audio26795$SetRingtoneReceiver ringtoneReceiver;
	private Audio26795$PlaylistManagerReceiver playlistReceiver;
	private Audio26795$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Decides whether onStop saves the playlist and whether onRestart reloads or re-expands it. It
	 * is kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Set false in onCreate. refreshList clears it after its one auto-play check.
	 */
	boolean autoStart;
	private boolean isPausedForRetain;
	/**
	 * List view state from onRestoreInstanceState. onResume applies it once and then drops it.
	 */
	private Parcelable listState;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single Toast reused by showToast, so quick mode changes replace the shown text instead of
	 * queueing new toasts.
	 */
	private Toast toast = null;
	/**
	 * serviceBound marks a live binding. isServiceBinding is set before bindService so that
	 * onStart and playTrack do not bind twice while a connection is pending. onStop unbinds when
	 * either flag is set.
	 */
	boolean serviceBound = false;
	private boolean isServiceBinding = false;
	/**
	 * These flags gate the ringtone, notification, alarm and share entries in the context menu,
	 * and the handlers check them again. Here only sharing is on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	boolean showIndicator = false;
	private final Handler mainHandler = new Handler();
	/**
	 * Stays -1 until onCreate reads the rotation of the default display.
	 */
	private int displayRotation = -1;
	private ServiceConnection audioConnection = new PlayerServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection8(this);
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item. While it is null, showProgressAction
	 * only records the request in refreshInProgress.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * A spinner request that is waiting for the refresh item to exist. It is saved as
	 * StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions in onListItemClick, onCreateContextMenu and onContextItemSelected
	 * to turn them into playlist indices.
	 */
	private int listOffset;
	Playlist playlist;
	PendingTask expandedPlaylistRequest;
	SeekBar seekBar;
	TextView playIndicator;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 means not read yet; onCreate fills it from ActionBarHelper.getNavigationMode only in that
	 * case.
	 */
	int themeStyle = -1;

	/**
	 * The last text passed to setTrackTitle. It is saved in the instance state and shown again by
	 * onCreate.
	 */
	String statusText;

	/**
	 * Null while no service is bound and after onDestroy. Every use here checks it directly or
	 * through isPlayingPlaylist, which is only true when it is non-null.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * True while the cache service is bound. cacheBindRequested stops onStart from binding it
	 * twice; onStop clears both after unbinding.
	 */
	boolean cacheServiceBound;
	private boolean cacheBindRequested = false;

	/**
	 * Blinks the current-time text while playback is paused. The playlist receiver starts it, and
	 * showCurrentTime and onDestroy stop it.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new BlinkIndicatorRunnable(this));

	/**
	 * updatePlayerState posts this on the seek bar one second later while the service is playing,
	 * and removes any earlier post first.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable2(this);

	/**
	 * Builds the "listening to" text. With title "T", artist "A", no album and year "Y", the label
	 * is "T (A, Y)". When artist, album and year are all empty, "T" stands alone. A null item gives
	 * the format applied to an empty string.
	 */
	private String buildTrackLabel(AudioItem audioItem) {
		String trackTitle;
		if (audioItem != null) {
			trackTitle = audioItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String author = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasAuthor = author != null && author.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAuthor || hasAlbum || hasYear) {
					String shareText = trackTitle + " (";
					// Parts appear in the order artist, album, year, joined by ", ". For example,
					// title "T" with only album "B" gives "T (B)".
					if (hasAuthor) {
						shareText = shareText + author;
						if (hasAlbum) {
							shareText = shareText + ", " + album;
						}
						if (hasYear) {
							shareText = shareText + ", " + year;
						}
					} else if (hasAlbum) {
						shareText = shareText + album;
						if (hasYear) {
							shareText = shareText + ", " + year;
						}
					} else if (hasYear) {
						shareText = shareText + year;
					}
					trackTitle = shareText + ")";
				}
				// When hasLink holds, the URI is appended after a single space.
				boolean isShoutcast = audioItem.hasLink();
				if (isShoutcast) {
					if (trackTitle.length() > 0) {
						trackTitle = trackTitle + " ";
					}
					trackTitle = trackTitle + audioItem.getUri();
				}
			} else {
				// With an empty title, the label falls back to the URI alone, or to an empty
				// string.
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					trackTitle = audioItem.getUri();
				} else {
					trackTitle = "";
				}
			}
		} else {
			trackTitle = "";
		}
		// The chosen text is put into the listening_to format string; an empty label still gets
		// that wrapper.
		return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * pos is a playlist index that already includes listOffset. The checks run in this order:
	 * external storage must be "mounted", a playlist must exist, the index must be valid, and the
	 * item must not be a live stream. The ringtone is written by SetRingtoneService, and its
	 * outcome arrives later as a broadcast.
	 */
	private void setRingtoneFromItem(int pos, int ringtoneType) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(pos)) {
					audioItem = playlist.getItem(pos);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", audioItem);
						// The audio folder is sent with the item so the service can find the file
						// relative to it.
						i.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
						i.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(i);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file. l is passed as MAX_AGE_MILLISECS:
	 * onCreate passes 86400000 (24 hours) or 0, and onRestart passes 86400000. The reply comes as
	 * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
	 */
	private void startPlaylistLoad(long l) {
		Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26795.PlaylistManager.action.LOAD", null, this, Audio26795_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26795_playlist.json");
		intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
		startService(intent);
	}

	/**
	 * On the first call the adapter is created for the playlist; on later calls the existing
	 * adapter is pointed at the current playlist field. A null listView skips everything,
	 * including the auto-play check, so autoStart stays set.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio26795);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Both values default to 0, so with nothing saved the list opens at its top.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// autoStart is cleared only when both the playlist and the service exist, so a call
			// made before the service connects leaves auto-play for a later call.
			if (autoStart && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so track 0 plays when shouldAutoPlay holds, or when
				// shouldAutoPlayNewPlaylist holds and the service is not on this playlist.
				if (audioService.shouldAutoPlay() || audioService.shouldAutoPlayNewPlaylist() && !playingPlaylist) {
					playTrack(0);
				}
				autoStart = false;
			}
		}
	}

	/**
	 * Does nothing when the layout has no shuffle indicator. Any order other than SHUFFLE shows
	 * the off image.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView indicatorView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicatorView != null) {
			switch (mode) {
				case SEQUENTIAL:
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the order to the local list and then to the service's list, updates the indicator,
	 * and stores the mode name under PLAYLIST_MODE. getPlaylistMode reads that name back with
	 * PlayOrder.valueOf.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// Each call with SHUFFLE reshuffles the local list, even when it was already
				// shuffled.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// serviceSynced is true when there is no local playlist or hasSameOrder(playlist) is
				// false; only then does the service copy get its own shuffle call.
				boolean serviceSynced;
				if (playlist != null) {
					serviceSynced = !servicePlaylist.hasSameOrder(playlist);
				} else {
					serviceSynced = true;
				}
				if (serviceSynced) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so a getPlaylistMode call right after this sees the
				// new value.
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Does nothing when the layout has no repeat indicator. Unknown modes show the off image.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicatorView = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorView != null) {
			switch (mode) {
				case OFF:
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Same order of steps as setPlaylistMode: service, local list, indicator, then the REPEAT_MODE
	 * preference that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", MODE_PRIVATE);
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
	 * Null or empty messages are ignored. The Toast is created once and then reused for each
	 * message.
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

	/**
	 * The pause button is shown only when playing is true and the service is on this playlist. In
	 * every other case the play button shows, so exactly one of the two is visible.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean displayPauseButton;
		if (playing) {
			displayPauseButton = isPlayingPlaylist();
		} else {
			displayPauseButton = false;
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (displayPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (displayPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * track is a playlist index that already includes listOffset. The current index is set first
	 * so that the list handed to the service starts at that track. The play intent carries the
	 * same index as TRACK_INDEX.
	 */
	void playTrack(int track) {
		if (playlist != null) {
			playlist.setCurrentIndex(track);
		}
		// Needs the adapter that refreshList installs; the item is looked up by the same index
		// used for the playlist.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(track);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(0);
			// Auto-play is switched off because this request plays an explicit track.
			audioService.setAutoPlay(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", track);
			startService(startIntent);
			// Cleared so that updatePlayerState reads the title from the service again; it only sets
			// the title while this view is null.
			trackTitleView = null;
			if (!serviceBound) {
				isServiceBinding = true;
				// The play intent doubles as the bind intent when no binding exists yet; with a
				// binding, the display is refreshed at once.
				bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updatePlayerState();
			}
		}
	}

	/**
	 * Hands listPlaylist to the service and tries to keep the service's current track selected in
	 * it. The index is taken from serviceList.getCurrentIndex(). If that is -1 or does not match
	 * the service's current item, the list is searched first by that item and then by its URI.
	 */
	void syncServicePlaylist(Playlist listPlaylist) {
		if (audioService != null && listPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepareComparison();
				// The lookup below runs only when the service holds a list other than the playlist
				// field. For example, if the service's index is 3 but its item there differs from
				// the item it is playing, listPlaylist is searched for that item and then for its
				// URI, and a hit at 5 selects 5.
				if (!serviceList.equals(playlist)) {
					// When matches(listPlaylist) is false the method returns here, and the service
					// keeps its own list.
					if (!serviceList.matches(listPlaylist)) {
						return;
					}
					int trackChoice = serviceList.getCurrentIndex();
					if (trackChoice == -1 || !AudioItem.areEqual(serviceList.getItem(trackChoice), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							trackChoice = listPlaylist.indexOf(audioItem);
							if (trackChoice == -1) {
								trackChoice = listPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							trackChoice = -1;
						}
					}
					// An index of -1, or any invalid index, leaves the selection unchanged.
					if (listPlaylist.isValidIndex(trackChoice)) {
						listPlaylist.setCurrentIndex(trackChoice);
					}
				}
				// Runs whenever the service had a list and no early return happened, so the local
				// list always shows the service's player state.
				listPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// Reached when the service had no list, when its list equals the playlist field, or
			// when it matches listPlaylist.
			audioService.setPlaylist(listPlaylist);
			audioService.setPlayerType(0);
		}
	}

	/**
	 * The total-time view is looked up once and then cached; a missing view is ignored.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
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
	 * Caching playIndicator here is also what lets showCurrentTime act later.
	 */
	void setCurrentTime(String time) {
		if (playIndicator == null) {
			playIndicator = (TextView)findViewById(R.id.time_current);
		}
		if (playIndicator != null) {
			playIndicator.setText(time);
		}
	}

	/**
	 * Stores the text in statusText even when no title view exists, so onSaveInstanceState keeps
	 * it. trackTitleView is reset to null by playTrack and onStop, which makes the next call look
	 * it up again.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds an empty playlist shell with the current modes and publishes it through
	 * setCurrentPlaylist. The manager is then asked to expand it from the four resource arrays and
	 * save it to the JSON file. The playlist receiver installs the result on PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		// The intent uses the application context, so the request does not hold on to this
		// activity.
		Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26795.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio26795_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expandedList = expander.setPlaylistId("Audio26795/playlist_255271_214224_26795").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
		if (expandedList != null) {
			Audio26795_PlaylistManager.setCurrentPlaylist(expandedList);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio26795_track_files);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio26795_track_titles);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio26795_track_descriptions);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio26795_track_types);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26795_playlist.json");
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED arrives or an ERROR_EXPANDING status is
			// received.
			showProgressAction();
		} else {
			// When building fails, the list is redrawn from the existing playlist field and no
			// request is sent.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * With preferences present, the stored name decides, and "OFF" is the default. valueOf returns
	 * a constant or throws for an unknown name, so the fallback chain below runs only when
	 * getSharedPreferences gives null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Works like getRepeatMode: the stored PLAYLIST_MODE name decides, with SEQUENTIAL as the
	 * default. The playlist, the service and SEQUENTIAL are used in that order only when no
	 * preferences object is returned.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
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
	public void onClick(View view) {
		if(view != null) {
			int viewID = view.getId();
			Intent intent;
			if(viewID == R.id.play) {
				if(audioService != null) {
					// The service gets the local list before the play request, so the index sent
					// below refers to that list.
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Playback starts at the playlist's current index, or at 0 when there is no
					// playlist.
					intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
					startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio26795");
				}
			} else if(viewID == R.id.pause) {
				if(audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if(viewID == R.id.stop) {
				if(audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if(viewID == R.id.prev) {
				// isPlayingPlaylist being true implies audioService is non-null. Otherwise only
				// the local selection moves and the list is redrawn to show it.
				if(isPlayingPlaylist()) {
					intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
					startService(intent);
				} else if(playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(viewID == R.id.next) {
				if(isPlayingPlaylist()) {
					intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(intent);
				} else if(playlist != null) {
					// With no active playback, next only moves the local selection, marked as a
					// manual advance.
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(viewID == R.id.indicator_shuffle_box) {
				// Anything other than SEQUENTIAL counts as on, so a tap from any other order
				// switches shuffle off.
				PlayOrder curPlayMode = getPlaylistMode();
				if(curPlayMode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if(viewID == R.id.indicator_repeat_box) {
				// Each tap moves the mode one step through the cycle OFF, ONE_TRACK, ALL_TRACKS,
				// OFF, with a toast naming the new mode.
				RepeatMode curRepeatMode = getRepeatMode();
				switch(curRepeatMode) {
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
		}
	}

	/**
	 * The item id is the adapter position and the group selects the action. onCreateContextMenu
	 * adds only groups 1, 2, 3, 4 and 6; the other groups are handled here when a menu supplies
	 * them. An id of -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		Intent intent;
		int itemID = item.getItemId();
		if(itemID != -1) {
			// For example, with listOffset 0, position 4 becomes playlist index 4.
			itemID += listOffset;
			int groupID = item.getGroupId();
			if(groupID == 1) {
				// Each of the ringtone, notification and alarm actions also requires its enable
				// flag, whichever menu the item came from.
				if(ringtoneEnabled) {
					setRingtoneFromItem(itemID, RingtoneManager.TYPE_RINGTONE);
				}
			} else if(groupID == 2) {
				if(notificationEnabled) {
					setRingtoneFromItem(itemID, RingtoneManager.TYPE_NOTIFICATION);
				}
			} else if(groupID == 3) {
				if(alarmEnabled) {
					setRingtoneFromItem(itemID, RingtoneManager.TYPE_ALARM);
				}
			} else if(groupID == 4) {
				if(shareEnabled) {
					// intent stays null on every error path, so the chooser is only started when a
					// share text was built.
					intent = null;
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(itemID);
						if(audioItem != null) {
							String shareText = buildTrackLabel(audioItem);
							if(shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
							}
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if(intent != null) {
						startActivity(intent);
					}
				}
			} else if(groupID == 6) {
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(itemID);
					if(audioItem != null) {
						audioItem.getType().isLive();
						pendingInfoItem = audioItem;
						// Dialog 3 is the progress dialog; its onPrepareDialog branch starts the
						// fetch for pendingInfoItem.
						showDialog(3);
					}
				}
			} else if(groupID == 11) {
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(itemID);
					// Downloads only downloadable items that are not live. The bound cache service
					// is called directly; otherwise the same request goes out as an intent.
					if(audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive()) {
						if(audioCacheService != null) {
							// The last argument matches the AUTOPLAY extra used on the intent
							// path: true here, false for group 12.
							audioCacheService.requestDownload(audioItem.getUri(), false, true);
						} else {
							intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio26795");
					}
				}
			} else if(groupID == 12) {
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(itemID);
					if(audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive()) {
						if(audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(), false, false);
						} else {
							intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
			} else if(groupID == 13) {
				if(playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(itemID);
					if(audioItem != null) {
						// Cancelling needs the bound cache service; there is no intent fallback
						// for it.
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
			} else if(groupID == 14) {
				// Groups 14 and 15 behave the same: play the track and log a play event.
				playTrack(itemID);
				Analytics.trackEvent("Audio", "Play", "Audio26795");
			} else if(groupID == 15) {
				playTrack(itemID);
				Analytics.trackEvent("Audio", "Play", "Audio26795");
			} else if(groupID == 16) {
				// Acts only when the service is playing this playlist and itemID is its current
				// index, so other items leave playback alone.
				if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemID)) {
					audioService.setPlayerType(0);
					audioService.setAutoPlay(false);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if(groupID == 17) {
				if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemID)) {
					audioService.setPlayerType(0);
					audioService.setAutoPlay(false);
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if(groupID == 18) {
				if(audioService != null && playlist != null) {
					boolean needsWipe = false;
					// For the track the service is playing, playback seeks to 0 and the cache
					// index is reset. For any other track only the stored cache index is reset,
					// and only when the cache service is bound. The list is redrawn only when one
					// of these happened.
					if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemID)) {
						needsWipe = true;
						audioService.setPlayerType(0);
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if(audioCacheService != null) {
							audioCacheService.setItemIndex(playlist.getItemUri(itemID), 0);
						}
					} else if(audioCacheService != null) {
						audioCacheService.setItemIndex(playlist.getItemUri(itemID), 0);
						needsWipe = true;
					}
					if(needsWipe) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if(groupID == 19) {
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(itemID);
					if(audioItem != null) {
						if(audioCacheService != null) {
							// Deleting goes through the bound service when it is there, otherwise
							// through a DELETE intent carrying the URI.
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent deleteIntent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
							startService(deleteIntent);
						}
					}
				}
			} else {
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewStub musicPlayerStub;
		View musicPlayerView;
		TextView titleText;

		// Order of setup: the control layout, then click listeners, action bar, context menu and
		// background image, then restored state, and last the choice of playlist source.
		setContentView(R.layout.audio_list);
		musicPlayerStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicPlayerStub != null) {
			musicPlayerStub.setLayoutResource(R.layout.music_controls);
			// With no inflated id the inflated view keeps the id from its own layout instead of
			// taking the stub's id.
			musicPlayerStub.setInflatedId(View.NO_ID);
			musicPlayerView = musicPlayerStub.inflate();
			// If inflation gives no view, the stub is hidden and the button lookups below find
			// nothing.
			if(musicPlayerView == null) {
				musicPlayerStub.setVisibility(View.GONE);
			} else {
				titleText = (TextView)musicPlayerView.findViewById(R.id.track_title);
				if(titleText != null) {
					try {
						int intColor = ColorParser.parse("#bebebe");
						titleText.setTextColor(intColor);
					} catch(IllegalArgumentException e) {
						// keep the default text colour
					}
				}
			}
		}
		// The buttons may already be cached by updatePlayPauseButtons, so they are only looked up
		// when still null.
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if(prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if(nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if(shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if(repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		Analytics.initialize(this);
		// A restored or earlier value other than -1 is kept.
		if(themeStyle == -1) {
			themeStyle = ActionBarHelper.getNavigationMode(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarThemer.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.setUpNavigation(this, actionBar, themeStyle);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio26795_background_image);
		}
		boolean showingInfo = false;
		boolean gettingInfo = false;
		if(savedInstanceState != null) {
			// The restored flag is written both to the field and to the local used when choosing
			// the load delay below.
			showingInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// gettingInfo is true when a fetch was pending or the info dialog was showing.
			gettingInfo = pendingInfoItem != null ? true : showingInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		autoStart = false;
		// While the manager is busy, no new request is sent and its broadcast will deliver the
		// list. Expandability is computed only on a fresh start, because restored state already
		// holds it.
		if(Audio26795_PlaylistManager.isLoadingOrExpanding(this)) {
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio26795_track_types, R.array.Audio26795_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Audio26795_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio26795_track_types, R.array.Audio26795_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long delay;
				// The maximum age is 86400000 ms (24 hours) normally, and 0 when track info was
				// showing or being fetched.
				if (!showingTrackInfo && !gettingInfo) {
					delay = 86400000L;
				} else {
					delay = 0;
				}
				startPlaylistLoad(delay);
			} else {
				// A non-expandable list is built synchronously from the four resource arrays and
				// shown at once.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setPlaylistId("Audio26795/playlist_255271_214224_26795").setTracks(this, R.array.Audio26795_track_files, R.array.Audio26795_track_titles, R.array.Audio26795_track_descriptions, R.array.Audio26795_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
				refreshList(listView);
			}
		}
		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onActivityCreated(this);
		ActivityInitializer.initialize(this);
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if(display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Entries use the unoffset position as their id, and onContextItemSelected adds listOffset
	 * back. Nothing is added for a position that is not a valid index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(menu, view, contextMenuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
		int pos = info.position + listOffset;
		if(playlist != null && playlist.isValidIndex(pos)) {
			AudioItem audioItem = playlist.getItem(pos);
			if(audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// The track-info entry is only offered when the item exists; the other entries
				// depend only on their flags.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony; setRingtoneFromItem checks this again.
			if(ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int i) {
		Dialog dialog;
		switch(i) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			case 1:
			default:
				dialog = super.onCreateDialog(i);
				break;
			case 2:
				// The inflated view is kept so that onPrepareDialog and onSaveInstanceState can
				// reach its text and scroll views.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new PrimaryClearPlayingOnClick(this)).setOnCancelListener(new PrimaryClearPlayingOnCancel(this)).create();
				break;
			case 3:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				// Its cancel listener is given this screen.
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new PrimaryCancelCacheTaskOnCancel(this));
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				// The share intent is built when the menu is created, so its text describes the
				// track playing at that moment.
				actionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateCommonMenu(inflater, menu);
		// The refresh item is kept only for expandable playlists. A spinner request made before
		// the menu existed is shown now, and showProgressAction clears refreshInProgress because
		// the item is set.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean ret = super.onCreateOptionsMenu(menu);
		return ret;
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		// Cancels the info fetch, stops the blinking timer, drops the service reference and
		// releases the background image's drawables.
		if(infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;
		if(progressTimer != null) {
			progressTimer.stop();
		}
		audioService = null;
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int i, long l) {
		// A negative index is ignored, though the superclass still gets the click.
		int track = i + listOffset;
		if(track >= 0) {
			playTrack(track);
			Analytics.trackEvent("Audio", "Play", "Audio26795");
		}
		super.onListItemClick(listView, view, i, l);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		boolean checked = false;
		// A true checked value ends the dispatch. The shuffle items and the repeat items without a
		// playlist leave it false, so those items also reach ActionBarHelper.handleMenuItem and
		// the superclass.
		switch(itemID) {
			case R.id.stop:
				if(audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				checked = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so that refreshList restores it once the
				// expanded list arrives.
				saveListPosition();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio26795");
				Analytics.trackEvent("Audio", "Refresh", null);
				checked = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				checked = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					checked = true;
				}
				break;
			case R.id.repeat_mode_single:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					checked = true;
				}
				break;
			case R.id.repeat_mode_all:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					checked = true;
				}
				break;
			case R.id.goto_current_track:
				// This screen reports no current track for this item in every case.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				checked = true;
				break;
		}
		return checked || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		// The stored position is what refreshList restores on its next call.
		saveListPosition();
		isPausedForRetain = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		String text;
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled from the trackInfo fields. The title falls back to
		// track_has_no_title, and each of the other five sections shows its heading, divider and
		// text only when its value is non-empty.
		if(id == 2) {
			if(showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text = trackInfoTitle;
					} else {
						text = getString(R.string.track_has_no_title);
					}
					titleText.setText(text);
				}
				View heading1 = trackInfoView.findViewById(R.id.artist_heading);
				View line1 = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(heading1 != null) {
						heading1.setVisibility(View.VISIBLE);
					}
					if(line1 != null) {
						line1.setVisibility(View.VISIBLE);
					}
					if(artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading1 != null) {
						heading1.setVisibility(View.GONE);
					}
					if(line1 != null) {
						line1.setVisibility(View.GONE);
					}
					if(artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View heading2 = trackInfoView.findViewById(R.id.album_heading);
				View line2 = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(heading2 != null) {
						heading2.setVisibility(View.VISIBLE);
					}
					if(line2 != null) {
						line2.setVisibility(View.VISIBLE);
					}
					if(albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading2 != null) {
						heading2.setVisibility(View.GONE);
					}
					if(line2 != null) {
						line2.setVisibility(View.GONE);
					}
					if(albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View heading3 = trackInfoView.findViewById(R.id.year_heading);
				View line3 = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null  && trackInfoYear.length() > 0) {
					if(heading3 != null) {
						heading3.setVisibility(View.VISIBLE);
					}
					if(line3 != null) {
						line3.setVisibility(View.VISIBLE);
					}
					if(yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading3 != null) {
						heading3.setVisibility(View.GONE);
					}
					if(line3 != null) {
						line3.setVisibility(View.GONE);
					}
					if(yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View heading4 = trackInfoView.findViewById(R.id.shoutcast_heading);
				View line4 = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(heading4 != null) {
						heading4.setVisibility(View.VISIBLE);
					}
					if(line4 != null) {
						line4.setVisibility(View.VISIBLE);
					}
					if(shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading4 != null) {
						heading4.setVisibility(View.GONE);
					}
					if(line4 != null) {
						line4.setVisibility(View.GONE);
					}
					if(shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View heading5 = trackInfoView.findViewById(R.id.description_heading);
				View line5 = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(heading5 != null) {
						heading5.setVisibility(View.VISIBLE);
					}
					if(line5 != null) {
						line5.setVisibility(View.VISIBLE);
					}
					if(descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// The scroll is posted so that it runs after the new text has been
							// laid out.
							scrollView.post(new PrimaryScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if(heading5 != null) {
						heading5.setVisibility(View.GONE);
					}
					if(line5 != null) {
						line5.setVisibility(View.GONE);
					}
					if(descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if(id == 3) {
			// Reads the item chosen in the context menu. Each path stores its task in infoTask so
			// that onDestroy can cancel it.
			AudioItem audioItem = pendingInfoItem;
			if(audioItem != null) {
				// Chooses the fetch by item kind. Live streams go to ExpandPlaylistTask by URI,
				// assets are read from the assets, and all others go to FileInfoTask by URI.
				if(audioItem.getType().isLive()) {
					String audioURI = audioItem.getUri();
					pendingInfoItem = audioItem;
					ExtendedMetadataDisplayCallback listener = new ExtendedMetadataDisplayCallback(this, audioItem);
					ExpandPlaylistTask task = new ExpandPlaylistTask(listener);
					infoTask = task;
					task.execute(new String[]{audioURI});
				} else {
					pendingInfoItem = audioItem;
					PrimaryTrackInfoListener listener = new PrimaryTrackInfoListener(this, audioItem);
					if(audioItem.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
						infoTask = task;
						try {
							String trackFile = audioItem.getUri();
							// Until the playlist is back, the folder is this screen's own.
							String folder = playlist != null ? playlist.getAudioFolder() : "Audio26795";
							if(folder != null && !"".equals(folder)) {
								// For example, folder "Audio26795" and file "track.mp3" give the
								// asset path "Audio26795/track.mp3"; a null or empty folder leaves
								// the file name alone.
								trackFile = folder + "/" + trackFile;
							}
							AssetFileDescriptor afd = getAssets().openFd(trackFile);
							task.execute(new AssetFileDescriptor[]{afd});
						} catch(IOException exception) {
							// On an open failure, the fetch state is cleared and the error
							// runnable is posted, so it runs after onPrepareDialog returns.
							exception.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							if(mainHandler != null) {
								mainHandler.post(new PrimaryTrackInfoErrorTask(this, audioItem));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(listener);
						infoTask = task;
						task.execute(new String[]{audioItem.getUri()});
					}
				}
			} else {
				// Without an item, nothing is fetched; the toast is posted to the main handler and
				// the error is logged as an event.
				if(mainHandler != null) {
					Runnable runnable = new PrimaryUnableToGetTrackInfoToast(this);
					mainHandler.post(runnable);
				}
				Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if(id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry that matches the stored mode. Any order other than SEQUENTIAL
		// checks the shuffle-on entry.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if(shuffleItem != null) {
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			if(shuffleSubMenu != null) {
				PlayOrder playOrder = getPlaylistMode();
				MenuItem shuffleModeItem;
				if(playOrder == PlayOrder.SEQUENTIAL) {
					shuffleModeItem = shuffleSubMenu.findItem(R.id.shuffle_mode_off);
				} else {
					shuffleModeItem = shuffleSubMenu.findItem(R.id.shuffle_mode_on);
				}
				if(shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if(repeatMenu != null) {
			SubMenu repeatSubMenu = repeatMenu.getSubMenu();
			if(repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int modeId;
				MenuItem repeatModeItem;
				switch(repeatMode) {
					case OFF:
						modeId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						modeId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						modeId = R.id.repeat_mode_all;
						break;
					default:
						modeId = R.id.repeat_mode_off;
						break;
				}
				repeatModeItem = repeatSubMenu.findItem(modeId);
				if(repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. An EXPANDED status expands again, SAVED reloads
		// with a 24-hour maximum age, and any other status does nothing.
		if(playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus playlistStatus = Audio26795_PlaylistManager.readStatus(this);
			if(playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The restored state is applied once and then dropped, so a later resume keeps the user's
		// scrolling.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is cleared again in onPause.
		isPausedForRetain = true;
		Object conf = super.onRetainNonConfigurationInstance();
		return conf;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The state is also kept in listState, which onResume applies and then clears.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Written only when non-null, so onCreate reads null otherwise.
		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the info dialog and its view exist; otherwise the
		// restore uses the default 0.
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		IntentFilter filter;
		super.onStart();
		ActivityTracker.onActivityStarted(this);
		ActionBarHelper.applyNavigationMode(getSupportActionBar(), themeStyle);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binding is skipped when a binding is live or pending. The bind intent asks for player
		// type 0, like the other calls here.
		if(!serviceBound && !isServiceBinding) {
			isServiceBinding = true;
			Intent bindIntent = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if(!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, and onStop unregisters it and
		// nulls the field, so start and stop calls stay balanced.
		if(audioServiceReceiver == null) {
			filter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio26795$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if(ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Audio26795$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if(playlistReceiver == null) {
			IntentFilter filter2 = new IntentFilter("com.dalvitix.dev2.edoaudiobible.Audio26795.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter2.addAction("com.dalvitix.dev2.edoaudiobible.Audio26795.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter2.addAction("com.dalvitix.dev2.edoaudiobible.Audio26795.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter2.addAction("com.dalvitix.dev2.edoaudiobible.Audio26795.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter2.addAction("com.dalvitix.dev2.edoaudiobible.Audio26795.PlaylistManager.broadcast.ERROR");
			filter2.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new Audio26795$PlaylistManagerReceiver(this);
			if(playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter2);
			}
		}
		if(cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory("android.intent.category.DEFAULT");
			cacheReceiver = new Audio26795$AudioCacheServiceReceiver(this);
			registerReceiver(cacheReceiver, cacheFilter);
		}
		// Refreshes the player display at once; with no service bound yet, this only disables the
		// seek bar.
		updatePlayerState();
		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable list is saved on stop unless the manager is already saving or expanding.
		if(playlistExpandable) {
			if(!Audio26795_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if(cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinding also covers a pending bind, and both flags are cleared so that the next
		// onStart binds again.
		if(serviceBound || isServiceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			isServiceBinding = false;
		}
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if(cacheBindRequested) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
		}
		if(cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Cached views are dropped so that the next updatePlayerState reads the title from the
		// service again and looks up the seek bar afresh.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		ActivityTracker.onActivityStopped(this);
		Analytics.endSession(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Returns true when no TelephonyManager is available, and false only for PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if(tm != null) {
			int phoneType = tm.getPhoneType();
			result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}

	/**
	 * When the service has a current track, the share text is its now-playing text, unless that
	 * is empty or equals no_track, followed by the item's URI when hasLink holds. Otherwise the
	 * text comes from the local current item via buildTrackLabel. An empty result falls back to
	 * the ActionBarHelper label.
	 */
	private Intent createShareIntent() {
		String shareText;
		if(audioService != null && audioService.hasCurrentTrack()) {
			String serviceTitle = audioService.getNowPlayingText();
			if(serviceTitle == null || serviceTitle.length() <= 0 || serviceTitle.equals(getString(R.string.no_track))) {
				shareText = "";
			} else {
				shareText = getString(R.string.listening_to, serviceTitle);
			}
			AudioItem serviceItem = audioService.getCurrentItem();
			if(serviceItem != null && serviceItem.hasLink()) {
				if(shareText.length() > 0) {
					shareText += " ";
				}
				shareText += serviceItem.getUri();
			}
		} else {
			if(playlist != null) {
				int audioTrack = playlist.getCurrentIndex();
				// -1 means the local list has no current track, which leaves the text empty and
				// uses the fallback below.
				if(audioTrack != -1) {
					AudioItem current = playlist.getCurrentItem();
					shareText = buildTrackLabel(current);
				} else {
					shareText = "";
				}
			} else {
				shareText = "";
			}
		}
		if(shareText.length() == 0) {
			String label = ActionBarHelper.getTitle(this, themeStyle);
			shareText = getString(R.string.listening_to, label);
		}
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", shareText);
		return intent;
	}

	/**
	 * If the refresh item does not exist yet, the request is remembered in refreshInProgress, and
	 * onCreateOptionsMenu shows it later.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Puts the seek bar back to 0 and the current time back to "0:00", looking up and caching the
	 * seek bar if needed.
	 */
	void resetProgressDisplay() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Also clears any pending request, so a menu created later shows no spinner.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Looks up the seek bar on every call. It is enabled only while the service plays this
	 * playlist. Positions are in milliseconds, and a position or duration of -1 is shown as 0:00.
	 */
	final void updatePlayerState() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null) {
			if(audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if(audioService.hasCurrentTrack()) {
					int totalTimeMS = audioService.getDuration();
					seekBar.setMax(totalTimeMS);
					// The title is taken from the service only when the title view is not cached.
					if(trackTitleView == null) {
						String serviceTitle = audioService.getNowPlayingText();
						setTrackTitle(serviceTitle);
					}
					int seekPosition = audioService.getCurrentPosition();
					if(seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					totalTimeMS = audioService.getDuration();
					String formattedTotal;
					if(totalTimeMS != -1) {
						formattedTotal = TimeFormatter.format(totalTimeMS);
						setTotalTime(formattedTotal);
					} else {
						setTotalTime("0:00");
					}
					// While playing, progressUpdater is scheduled one second (1000 ms) later.
					seekBar.removeCallbacks(progressUpdater);
					if(audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener is replaced on every call, not only on the first.
				seekBar.setOnSeekBarChangeListener(new PrimarySeekBarListener(this));
				boolean isPlaying = audioService.isPlaying();
				updatePlayPauseButtons(isPlaying);
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The list goes to the manager through setCurrentPlaylist, not as an intent extra. Only the
	 * file name is sent in the intent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26795.PlaylistManager.action.SAVE", null, this, Audio26795_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26795_playlist.json");
		Audio26795_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void saveListPosition() {
		// Stores the first visible row and the pixel offset of its top. For example, row 12 shown
		// 30 px above the list's top gives listIndex 12 and listTop -30. An empty list stores 0
		// for the offset.
		int listIndex = getListView().getFirstVisiblePosition();
		View topChildView = getListView().getChildAt(0);
		int listTop = topChildView == null ? 0 : topChildView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				// With a playlist, its player state name and current index are also stored.
				if(playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					int currentTrack = playlist.getCurrentIndex();
					edit.putInt("currentTrack", currentTrack);
				}
				edit.commit();
			}
		}
	}

	/**
	 * True only when a service is bound, a playlist exists and the service's list matches it.
	 */
	final boolean isPlayingPlaylist() {
		boolean playingPlaylist = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
		return playingPlaylist;
	}

	// True when the cache service knows a local file for the given URI and that file exists.
	boolean isStoredOffline(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getItemPath(uri)).exists();
	}

	/**
	 * Does nothing until playIndicator has been looked up, which setCurrentTime does.
	 */
	void showCurrentTime() {
		// Stops the blinking and makes sure the time stays visible.
		if(progressTimer != null && playIndicator != null) {
			progressTimer.stop();
			playIndicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing only when the timer is null.
	 */
	void startProgressTimer() {
		if(progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Redraws both indicators from the stored preferences, not from the playlist.
	 */
	void refreshIndicators() {
		PlayOrder playMode = getPlaylistMode();
		updateShuffleIndicator(playMode);
		RepeatMode repeatMode = getRepeatMode();
		updateRepeatIndicator(repeatMode);
	}

	/**
	 * A constant false, so any trace that depends on it stays off.
	 */
	static boolean isPositionTraceOn() {
		return false;
	}

	static boolean isAutoPlayEnabled() {
		// Returns the shared static flag, which starts as true.
		return enabledByDefault;
	}

	/**
	 * Formats a millisecond time the same way updatePlayerState does.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * The track-info helpers end a fetch with these three: the pending item and the task are
	 * dropped, and the new text opens scrolled to the top.
	 */
	void finishInfoRequest() {
		pendingInfoItem = null;
	}

	void releaseInfoRequest() {
		infoTask = null;
	}

	void updateTrackInfoViews() {
		trackInfoScrollY = 0;
	}

	/**
	 * Runs a new CacheStatusUpdateTask over the playlist, in place of one still running.
	 */
	final void syncCache() {
		if(cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new CacheStatusUpdateTask();
		// The task gets this screen through its audio field before it runs.
		cacheSyncTask.audio = this;
		cacheSyncTask.execute();
	}
}
