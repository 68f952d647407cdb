/*
 * Runs a list screen for one fixed audio playlist and its playback controls. The playlist comes
 * either straight from string-array resources or, when Playlist.isExpandable says so, from
 * Audio26780_PlaylistManager through LOAD and EXPAND requests whose results return as broadcasts.
 * Playback is delegated to AudioService and downloads to AudioCacheService; both are bound in
 * onStart and released in onStop, together with the four broadcast receivers, which write back
 * into this class's package-level fields. Repeat mode and play order live in shared preferences
 * and are copied to the local and the service side whenever they change. List position, track-info
 * dialog contents and the title survive restarts through preferences and the saved-instance
 * bundle.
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

public class Audio26780 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Scroll offset of the track-info dialog; saved in onSaveInstanceState only while the dialog
	 * shows and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * True while the track-info dialog (id 2) should show. With pendingTrackInfoItem it decides in
	 * onCreate whether the playlist load is sent an age of 0 or of a day.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose information dialog 3 fetches. It is set from the context menu, parcelled across
	 * restarts, and cleared when an asset cannot be opened or the activity is destroyed.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Values shown by dialog 2. A null or empty value hides that field's heading, line and text;
	 * only an empty title is replaced by a placeholder.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Root of dialog 2, inflated once in onCreateDialog and searched again in each onPrepareDialog
	 * and onSaveInstanceState.
	 */
	private View trackInfoView;
	private Audio26780$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Fetch started for dialog 3; cancelled and cleared in onDestroy.
	 */
	ExpandTask trackInfoTask;
	/**
	 * Added to each list position to get a playlist index; this class leaves it at 0, so the two
	 * are the same.
	 */
	private int listOffset;
	/**
	 * Whether the playlist goes through the playlist manager. It decides the reload in onRestart
	 * and the save in onStop, and it is kept in the saved bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot flag read by updateListView, which may auto-play track 0 the first time a playlist
	 * and a service are both present and then clears it.
	 */
	boolean needsInitialSync;
	private boolean retainingInstance;
	/**
	 * List scroll state kept by onRestoreInstanceState and applied then cleared in onResume, after
	 * onCreate may have set the adapter.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item; non-null only when needRefreshAction was true as the options menu was
	 * built.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a showRefreshProgress call made before the menu existed, so onCreateOptionsMenu
	 * can replay it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
	 */
	private boolean needRefreshAction;
	
	static private boolean 				defaultEnabled;
	static private ActionBarHelper2 	actionBarHelper;
	
	static {
		defaultEnabled = true;
		actionBarHelper = new ActionBarHelper2();
	}
	
	/**
	 * Builds the "listening to" line. Example: title "Song", artist "A", no album, year "1999"
	 * gives "Song (A, 1999)", then " " and the item URI if hasLink() is true. A null item still
	 * yields the formatted string with empty text.
	 */
	private String buildListeningToText(final AudioItem item) {
		String text 	= "";
		boolean hasAlbum;
		boolean hasArtist;
		
		if (item != null) {
			text = item.getTitle();
			// An untitled item falls back to its URI alone, or to empty text, with no artist,
			// album, year or link added.
			if ((text == null) || (text.length() <= 0)) {
				text = item.getUri();
				if ((text != null) && (text.length() > 0)) {
					text = item.getUri();
				} else {
					text = "";
				}
			} else {
				final String artist = item.getArtist();
				final String album 	= item.getAlbum();
				final String year 	= item.getYear();
				
				hasArtist = (artist != null) && (artist.length() > 0);
				hasAlbum  = (album != null) && (album.length() > 0);
				
				boolean hasYear = (year != null) && (year.length() > 0);
				
				// Examples: artist "A" and album "B" append " (A, B)"; only album "B" and year
				// "1999" append " (B, 1999)"; only year "1999" appends " (1999)".
				if (hasArtist || hasAlbum || hasYear) {
					text = text + " (";
					if (hasArtist) {
						text = text + artist;
						if (hasAlbum) {
							text = text + ", " + album;
						}
						if (hasYear) {
							text = text + ", " + year;
						}
					} else if (hasAlbum) {
						text = text + album;
						if (hasYear) {
							text = text + ", " + year;
						}
					} else if (hasYear) {
						text = text + year;
					}
					
					text = text + ")";
				}
				
				if (item.hasLink()) {
					if (text.length() > 0) {
						text = text + " ";
					}
	
					final String itemName = item.getUri();
					text = text + itemName;
				}
			}
		}
		
		return getString(R.string.listening_to, new Object[] {
			text
		});
	}
	
	/**
	 * Checks in turn that external storage is mounted, a playlist exists, the index gives an item,
	 * the item is not a live stream, and, for type 1 (ringtone), that isNotGsmPhone passes. Each
	 * failure shows a long toast; only a full pass starts SetRingtoneService with the item, the
	 * playlist's audio folder and the type.
	 */
	private void setRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if ("mounted".equals(state)) {
			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else {
				// An out-of-range index gives null rather than calling getItem.
				AudioItem item = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
				
				if (item == null) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				} else {
					if (item.getType().isLive()) {
						// getRingtoneTypeName throws for any type other than 1, 2 or 4; the
						// context menu passes only those.
						String ringtoneType3 = getRingtoneTypeName(ringtoneType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { ringtoneType3 }), Toast.LENGTH_LONG).show();
					} else if (isNotGsmPhone() || (ringtoneType != 1)) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
						intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			final String unableToSetRingtone = getString(R.string.unable_to_set_no_external_storage, new Object[] {
				getRingtoneTypeName(ringtoneType)
			});
			Toast.makeText(this, unableToSetRingtone, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
	 * its MAX_AGE_MILLISECS extra. The result arrives at PlaylistManagerReceiver as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26780.PlaylistManager.action.LOAD", null, this, Audio26780_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26780_playlist.json");
		intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	void updateListView(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls, such as after a load or expansion, only
			// give it the current playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio26780));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restores the position saveListPosition stored; with nothing stored it goes to the
			// top, index 0 and offset 0.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int firstVisible 	= prefs.getInt("listIndex", 0);
				int top 			= prefs.getInt("listTop", 0);
				
				// The parameter is replaced by getListView, so the restore always acts on the
				// activity's own list.
				listView = getListView();
				listView.setSelectionFromTop(firstVisible, top);
			}
			
			// Track 0 is auto-played at most once per needsInitialSync: when the service asks to
			// auto-play, or asks to auto-play new playlists and this one does not match the
			// service's.
			if (needsInitialSync && (playlist != null) && (audioService != null)) {
				boolean isSamePlaylist = (playlist.matches(audioService.getPlaylist()));
				
				if ( audioService.shouldAutoPlay() || (audioService.shouldAutoPlayNewPlaylist() && !isSamePlaylist) ) {
					playTrack(0);
				}
				
				needsInitialSync = false;
			}
		}
	}
	
	/**
	 * SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon. Nothing happens
	 * when the layout has no indicator view.
	 */
	void updateShuffleIndicator(PlayOrder mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the order to the local playlist and then to the service's playlist, updates the
	 * indicator, stores the name under PLAYLIST_MODE where getPlaylistMode reads it, and shows the
	 * toast when one is given.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastMsg) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// Choosing shuffle reshuffles the local playlist on every call, even when it was
				// already shuffled.
				playlist.shuffle();
			}
		}
		
		final Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service playlist is reshuffled only when hasSameOrder reports that its order
				// differs from the local one; with no local playlist it is always reshuffled.
				boolean sameOrder;
				if (playlist != null) {
					sameOrder = servicePlaylist.hasSameOrder(playlist);
				} else {
					sameOrder = false;
				}
				
				if (!sameOrder) {
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes before returning, so the next getPlaylistMode call already reads
				// the new name.
				editor.commit();
			}
		}
		
		if ((toastMsg != null) && (toastMsg.length() > 0)) {
			showToast(toastMsg);
		}
	}
	
	/**
	 * ALL_TRACKS and ONE_TRACK have their own icons; OFF and any other mode show the off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
		
	}
	
	/**
	 * Unlike setPlaylistMode, the mode goes to the service itself rather than to its playlist,
	 * then to the local playlist and to preferences under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((toastMsg != null) && (toastMsg.length() > 0)) {
			showToast(toastMsg);
		}
	}
	
	private void showToast(String toastMsg) {
		if ((toastMsg != null) && (toastMsg.length() > 0)) {
			// One Toast is created on first use and reused, so each call changes the same toast
			// instead of making another.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(toastMsg);
				toast.show();
			}
		}
	}

	/**
	 * Pause is shown only when updatingPlay is true and the service holds this playlist; otherwise
	 * play is shown, so exactly one of the two buttons is visible.
	 */
	void updatePlayPauseButtons(boolean updatingPlay) {
		boolean fullyUpdated;
		if (updatingPlay && isPlayingPlaylist()) {
			fullyUpdated = true;
		} else {
			fullyUpdated = false;
		}
		
		// The buttons are looked up on first use and cached; a missing view is skipped.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (fullyUpdated) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (fullyUpdated) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * getItemPath gives the cache file path for a URI. A missing service or a null or empty URI
	 * answers false without touching the disk.
	 */
	boolean isTrackCached(String uri) {
		// True when the cache service has a file for this track on disk
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}
	
	/**
	 * Sets the local current index, gives the playlist to the service with auto-play off, and
	 * starts the service's play action with TRACK_INDEX. The item is read from the adapter, so
	 * trackIndex must be a valid adapter position; with no service nothing plays, though the local
	 * index has already moved.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(0);
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			
			// Clearing the cached title view makes the next updateSeekBar set the title again from
			// the service's now-playing text.
			trackTitleView = null;
			// The seek bar is refreshed here only when the service is already bound.
			if (!serviceBound) {
				bindPending = true;
				// The play intent is also used to bind; bindPending stops onStart from binding a
				// second time, and onStop unbinds even if the connection never completed.
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Receives formatted times, either the "0:00" placeholder or TimeFormatter output, from
	 * updateSeekBar.
	 */
	private void setTotalTime(String audioItem_duration) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null) {
			totalTimeView.setText(audioItem_duration);
		}
	}
	
	/**
	 * Maps 1 to the ringtone label, 2 to the notification sound and 4 to the alarm sound.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case 1:
			name = getString(R.string.ringtone);
			break;
		
		case 2:
			name = getString(R.string.notification_sound);
			break;
			
		case 4:
			name = getString(R.string.alarm_sound);
			break;
		
		default:
			// Any other type throws IllegalArgumentException, which setRingtone does not catch.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return name;
	}

	void setCurrentTime(String audioItem_position) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(audioItem_position);
		}
	}
	
	final void setTrackTitle(String title) {
		// statusText is kept even when the title view is missing, so it is still saved in
		// onSaveInstanceState and compared with the no-track text by the receivers.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	final void expandPlaylist() {
		// Calls Audio26780_PlaylistManager to expand playlist
		Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26780.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio26780_PlaylistManager.class);
		
		// Unlike the builder in onCreate, no tracks are set here; the resource array ids travel in
		// the intent instead. This local variable shadows the field, so this.playlist is not
		// changed here.
		Playlist playlist = new PlaylistExpander(this)
			.setPlaylistId("Audio26780/playlist_255271_214224_26780")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
				.build();
		
		if (playlist != null) {
			// The playlist reaches the manager through this static setter, not through the intent.
			Audio26780_PlaylistManager.setPlaylist(playlist);
				
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio26780_track_files);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio26780_track_titles);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio26780_track_descriptions);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio26780_track_types);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26780_playlist.json");
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			// The spinner stays until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			// Without a built playlist, the list is still refreshed with whatever this.playlist
			// holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}
	
	final RepeatMode getRepeatMode() {
		// Gets repeat mode from preferences, then current playlist, then audio service.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			// A stored name that is not a RepeatMode constant makes valueOf throw; with nothing
			// stored the result is OFF.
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
	
	final PlayOrder getPlaylistMode() {
		// Gets playlist mode from preferences, then current playlist, then audio service.
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// A stored name that is not a PlayOrder constant makes valueOf throw; with nothing
			// stored the result is SEQUENTIAL.
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
	
	private void saveListPosition() {
		// Stores the position of first visible list element in preferences
		int firstVisible = getListView().getFirstVisiblePosition();
		final View firstElement = getListView().getChildAt(0);
		
		int top;
		if (firstElement == null) {
			top = 0;
		} else {
			// getTop is the first row's offset from the list top, negative when it is partly
			// scrolled off; setSelectionFromTop in updateListView takes it back unchanged.
			top = firstElement.getTop();
		}
		
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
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
	 * True whenever the service's playlist matches this screen's, whatever the player state; the
	 * receivers, seek bar and prev/next buttons use it to tell whether the service is working for
	 * this screen.
	 */
	final boolean isPlayingPlaylist() {
		boolean playing;
		if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()))) {
			playing = true;
		} else {
			playing = false;
		}
		
		return playing;
	}
	
	/**
	 * Returns true when there is no TelephonyManager or the phone type is not PHONE_TYPE_NONE. It
	 * is false only on devices that report no phone radio.
	 */
	private boolean isNotGsmPhone() {
		boolean asd 			= true;
		TelephonyManager t 	= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if ((t == null) || (t.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
			asd = true;
		} else {
			asd = false;
		}
		
		return asd;
	}
    
	private Intent createShareIntent() {
		// Builds a plain text share intent for the current track
        boolean hasName = true;
        String shareText = "";
            
        // The service's now-playing text and its current item's link come first; the no-track
        // placeholder counts as having no name.
        if ( (audioService != null) && audioService.hasCurrentTrack() ) {
            String msgText 	= audioService.getNowPlayingText();
            hasName 		= (msgText != null) && (msgText.length() > 0) && !msgText.equals(getString(R.string.no_track));
            
            if (hasName) {
            	shareText = getString(R.string.listening_to, new Object[] { msgText });
            }
            
            AudioItem currentItem = audioService.getCurrentItem();
            if ((currentItem != null) && currentItem.hasLink()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + currentItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem currentItem = playlist.getCurrentItem();
            shareText = buildListeningToText(currentItem);
        }
        
        // When nothing above produced text, the screen title from ActionBarHelper is shared.
        if (shareText.length() == 0) {
        	shareText = getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, themeIndex) });
        }
        
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }
    
	private void showRefreshProgress() {
		// Updates progress indicator in app bar
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			// The menu may not exist yet, so the request is remembered and onCreateOptionsMenu
			// carries it out.
			startProgressWhenReady = true;
		}
	}
    
	final void hideRefreshProgress() {
		// Stops progress indicator
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag also cancels a start that was still waiting for the menu.
		startProgressWhenReady = false;
	}
	
	final void updateSeekBar() {
		// Sets seek bar to current progress
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// When the service is not playing this playlist, the bar is only disabled and keeps
			// its last values.
			if ((audioService != null) && (isPlayingPlaylist())) {
				seekBar.setEnabled(true);
				
				if (audioService.hasCurrentTrack()) {
					// The maximum and the progress both come from the service, so they share one
					// unit.
					seekBar.setMax( audioService.getDuration() );
					
					// The title is set here only when its view was cleared, by playTrack or
					// onStop, or was never found.
					if (trackTitleView == null) {
						setTrackTitle( audioService.getNowPlayingText() );
					}
					
					int position = audioService.getCurrentPosition();
					// -1 means the service has no position yet; it shows as progress 0 and "0:00",
					// and a duration of -1 likewise shows "0:00".
					if (position != -1) {
						seekBar.setProgress( position );
						setCurrentTime( TimeFormatter.format(position) );
					} else {
						seekBar.setProgress( 0 );
						setCurrentTime( "0:00" );
					}
					
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime( TimeFormatter.format(duration) );
					} else {
						setTotalTime( "0:00" );
					}
					
					// Removing first keeps at most one pending tick; seekRunnable is posted to run
					// about a second later, and only while audio is playing.
					seekBar.removeCallbacks(seekRunnable);
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekRunnable, 1000);
					}
					
				} else {
					seekBar.setProgress( 0 );
				}
				
				// A new listener object replaces the previous one on each call.
				seekBar.setOnSeekBarChangeListener( new SeekBarChangeListener(this) );
				
				// The pause button shows only while the service is actually playing.
				updatePlayPauseButtons( audioService.isPlaying() );
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
    
	final void savePlaylist() {
		// Asks the playlist manager to save the playlist
		Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26780.PlaylistManager.action.SAVE", null, this, Audio26780_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26780_playlist.json");
		// As in expandPlaylist, the playlist is handed to the manager through the static setter
		// before the SAVE intent is sent.
		Audio26780_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
	static boolean isPositionTraceOn() {
		return false;
	}
	
	/**
	 * The service's auto-play flag, set when it connects.
	 */
	static boolean isAutoPlayEnabled() {
		return defaultEnabled;
	}
	
	/**
	 * Runs a new CacheStateTask over the playlist, in place of one still running.
	 */
	final void syncCache() {
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
		}
		backgroundTask = new CacheStateTask();
		// The task reaches the activity through its audio field, which is set before execute.
		backgroundTask.audio = this;
		backgroundTask.execute();
	}
	
    @Override
    protected void onActivityResult(int reqCode, int res, Intent data) {
    	super.onActivityResult(reqCode, res, data);
    }
	
    @Override
    public void onBackPressed() {
    	ActivityTracker.onActivityBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * Routes control clicks by view id. Play gives this playlist to the service and starts from
     * its current index; prev and next go to the service only when it is playing this playlist,
     * and otherwise just move the local index and redraw the list. The shuffle and repeat boxes
     * step through the stored modes.
     */
    @Override
    public void onClick(View v) {
    	if (v != null) {
	    	int viewId = v.getId();
	    	if (viewId == R.id.play) {
	    		if (audioService != null) {
	    			audioService.setPlaylist(playlist);
	    			audioService.setPlayerType(0);
	    			
	    			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    			// With no playlist, track 0 is requested.
	    			playIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
	    			playIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
	    			startService(playIntent);
	    			
	    			Analytics.trackEvent("Audio", "Play", "Audio26780");
	    		}
	    	} else if (viewId == R.id.pause) {
	    		if (audioService != null) {
		    		Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		    		startService(pauseIntent);
	    		}
	    	} else if (viewId == R.id.stop) {
	    		if (audioService != null) {
	    			Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    			startService(stopIntent);
	    		}
	    	} else if (viewId == R.id.prev) {
	    		// isPlayingPlaylist already requires a service, so audioService is non-null inside
	    		// this branch.
	    		if (isPlayingPlaylist()) {
	    			Intent prevIntent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
	    			startService(prevIntent);
	    		} else {
	    			if (playlist != null) {
	    				playlist.moveToPrevious();
	    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			} else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	    		}
	    	} else if (viewId == R.id.next) {
	    		if (isPlayingPlaylist()) {
	    			Intent nextIntent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
	    			startService(nextIntent);
	    		} else {
	    			if (playlist != null) {
	    				playlist.moveToNext(AdvanceReason.MANUAL);
	    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			} else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	    		}
	    	} else if (viewId == R.id.indicator_shuffle_box) {
	    		// Any order other than SEQUENTIAL counts as shuffled, so a tap then turns shuffle
	    		// off.
	    		if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
	    			setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	    		} else {
	    			setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	    		}
	    	} else if (viewId == R.id.indicator_repeat_box) {
	    		RepeatMode repeatMode = getRepeatMode();
	    		// Taps cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
	    		// step.
	    		switch (repeatMode) {
	    		case ALL_TRACKS:
	    			setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	    			break;
	    		
	    		case OFF:
	    			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	    			break;
	    		
	    		case ONE_TRACK:
	    			setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	    			break;
	    		}
	    	}
    	}
    }
	
    /**
     * Dispatches context-menu picks by group id. The item id carries the list position, which
     * listOffset turns into a playlist index. Groups 1 to 4 match the ringtone, notification,
     * alarm and share items built in onCreateContextMenu, and 6 the track-info item; the others
     * act on downloads, playback and cache entries for that index. Handled groups return true and
     * unknown ones go to the superclass.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
    	boolean result = false;
        int itemId = menuItem.getItemId();
        // An item id of -1 carries no position, so the superclass handles it.
        if (itemId != -1) {
        	int position = listOffset + itemId;
        	
        	switch (menuItem.getGroupId()) {
    	    case 1:
            	// Each of the first four actions runs only while its enabled flag is set; with the
            	// defaults below, only share is enabled.
            	if (ringtoneEnabled) {
            		setRingtone(position, 1);
            	}
            	break;
            	
        	case 2:
        		if (notificationEnabled) {
    				setRingtone(position, 2);
    			}
        		break;
    		
    	    case 3:
        		if (alarmEnabled) {
    				setRingtone(position, 4);
    			}
	        	break;
    	    	
    	    case 4:
        		if (shareEnabled) {
        			Intent shareIntent = null;
        			if (playlist != null) {
            			AudioItem currentItem = playlist.getItem(position);
            			
            			if (currentItem != null) {
            				String shareText = buildListeningToText(currentItem);
            				if (shareText.length() == 0) {
            					shareText = getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, themeIndex)  });
            				}
            				
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
            			} else {
            				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            			}
        			} else {
        				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        			}
        			
        			if (shareIntent != null) {
        				startActivity(shareIntent);
        			}
        		}
        		break;
        		
    	    case 6:
    	    	if (playlist != null) {
    	    		AudioItem currentItem = playlist.getItem(position);
    	    		
    	    		if (currentItem != null) {
    	    			boolean isLive = currentItem.getType().isLive();
        	    		pendingTrackInfoItem = currentItem;
        	    		// Dialog 3 is the progress dialog, and its onPrepareDialog starts the
        	    		// fetch for pendingTrackInfoItem.
        	    		showDialog(3);
    	    		}
    	    	}
    	    	break;
    	    
    	    case 11:
    	    	if (playlist != null) {
    	    		AudioItem currentItem = playlist.getItem(position);
    	    		
    	    		// Group 11 downloads and plays (AUTOPLAY true) and group 12 only caches; items
    	    		// that are not downloadable and live streams are skipped. A bound cache
    	    		// service is called directly, with the last requestDownload argument matching
    	    		// the AUTOPLAY extra; otherwise a DOWNLOAD intent starts the service.
    	    		if ((currentItem != null) && currentItem.isDownloadable()) {
	    	    		if (!currentItem.getType().isLive()) {
	    	    			if (audioCacheService != null) {
								audioCacheService.requestDownload(currentItem.getUri(), false, true);
			    	    	} else {
				    	    	Intent downloadIntent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    			downloadIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", currentItem.getUri());
				    			downloadIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
								startService(downloadIntent);
			    	    	}
							
							Analytics.trackEvent("Audio", "Play", "Audio26780");
	    	    		}
    	    		}
    	    	}
    	    	break;
    	    
    	    case 12:
    	    	if (playlist != null) {
    	    		AudioItem currentItem = playlist.getItem(position);
    	    		
    	    		if ((currentItem != null) && currentItem.isDownloadable()) {
    	    			if (!currentItem.getType().isLive()) {
    	    	  			if (audioCacheService != null) {
    	    	  				audioCacheService.requestDownload(currentItem.getUri(), false, false);
    	    	    		} else {
    	    		    	    Intent cacheIntent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    	    		    	    cacheIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", currentItem.getUri());
    	    		    	    cacheIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
    	                        startService(cacheIntent);
    	    	    		}
    	    			}
    	    		}
    	    	}
				break;
				
    	    case 13:
    	    	// Cancelling needs a bound cache service; without one the pick does nothing.
    	    	if ((playlist != null) && (audioCacheService != null)) {
    	    		AudioItem currentItem = playlist.getItem(position);
    	    		if (currentItem != null) {
    	       	     	audioCacheService.cancelDownload(currentItem.getUri());
    	    		}
    	    	}
				break;
				
    	    case 14:
    	    	// Groups 14 and 15 both play the chosen track.
    	    	playTrack(position);
    	    	Analytics.trackEvent("Audio", "Play", "Audio26780");
    	    	break;
    	    
    	    case 15:
    	    	playTrack(position);
    	    	Analytics.trackEvent("Audio", "Play", "Audio26780");
    	    	break;
    	    
    	    case 16:
    	    	// Pause (16) and stop (17) act only on the row the service is currently playing
    	    	// from this playlist.
    	    	if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())) && playlist.isCurrentIndex(position)) {
        	    	audioService.setPlayerType(0);
        	    	audioService.setAutoPlay(false);
        	    	
        	    	Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        	    	startService(pauseIntent);
    	    	}
    	    	break;
    	    
    	    case 17:
    	    	if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())) && playlist.isCurrentIndex(position)) {
        	    	audioService.setPlayerType(0);
        	    	audioService.setAutoPlay(false);
        	    	
        	    	Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        	    	startService(stopIntent);
    	    	}
    	    	break;
    	    
    	    case 18:
    	    	if ((audioService != null) && (playlist != null)) {
    	    		boolean updated = false;
    	    		
    	    		// For the row the service is playing, group 18 seeks to 0; for any row, a
    	    		// bound cache service gets setItemIndex with the row's URI and 0. The list
    	    		// redraws only when one of these ran.
    	    		if ((playlist.matches(audioService.getPlaylist())) && playlist.isCurrentIndex(position)) {
        	    	 	audioService.setPlayerType(0);
	        	    	audioService.setAutoPlay(false);
	        	    	audioService.seekTo(0);
	        	    	
	        	    	if (audioCacheService != null) {
	        	    		audioCacheService.setItemIndex(playlist.getItemUri(position), 0);
	        	    	}
	        	    	
	        	    	updated = true;
			      	} else if (audioCacheService != null) {
			      	   	audioCacheService.setItemIndex(playlist.getItemUri(position), 0);
			      	   	updated = true;
			      	}
    	    		
    	    		if (updated) {
    	    			BaseAdapter adapter = (BaseAdapter) getListAdapter();
    	    			if (adapter != null) {
    	    				adapter.notifyDataSetChanged();
    	    			}
    	    		}
    	    	}
    	    	break;
				
    	    case 19:
    	    	if (playlist != null) {
    	    		AudioItem currentItem = playlist.getItem(position);
    	    	    
    	    	    if (currentItem != null) {
    	    	    	if (audioCacheService != null) {
    	    	    		// Group 19 deletes the cached copy, directly through a bound cache
    	    	    		// service or otherwise by a DELETE intent.
    	    	    		audioCacheService.deleteItem(currentItem.getUri());
    	    	    	} else {
			    	    	Intent deleteIntent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			                deleteIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", currentItem.getUri());
			                startService(deleteIntent);
    	    	    	}
    	    	    }
    	    	}
    	    	break;
    	    
    	    default:
    	    	// An unknown group returns the superclass result at once, so result is not set to
    	    	// true.
    	    	return super.onContextItemSelected(menuItem);
        	}
        	
        	result = true;
	    } else {
	    	result = super.onContextItemSelected(menuItem);
	    }
        
        return result;
    }
    
    /**
     * Builds the controls and action bar, restores the saved dialog and title state, then obtains
     * the playlist. An expandable playlist is requested from the manager unless a load is already
     * running, in which case its result will still arrive by broadcast; a fixed one is built at
     * once from the resource arrays and shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.audio_list);
    	
    	// Initialize playback controls including seek bar
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With no inflated id the inflated root keeps the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackMarquee = (TextView) inflated.findViewById(R.id.track_title);
		        if (trackMarquee != null) {
		        	try {
		        		// If ColorParser rejects the value, the title keeps its default colour.
		        		trackMarquee.setTextColor( ColorParser.parse("#bebebe") );
	                } catch (IllegalArgumentException e) { }
		        }
			}
		}
		 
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
		
		// Set shuffle button to call click handler
		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		
		// Set repeat button to call click handler
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}
		
		Analytics.initialize(this);
	    // -1 marks the theme index as unset, so it is read from ActionBarHelper once per instance.
	    if (themeIndex == -1) {
	    	themeIndex = ActionBarHelper.getNavigationMode(this);
	    }
	    
	    // Set up action bar and context menu
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.setUpNavigation(this, actionBar, themeIndex);
		}
		
    	ListView listView = getListView();
        registerForContextMenu(listView);
        
		// Load background image from resources
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio26780_background_image);
        }
        
        // Restore track info state from the saved bundle
        boolean loadTrackInfo = false;
        if (savedInstanceState != null) {
        	// Track info must be reloaded if the dialog was showing or a fetch was still pending.
        	loadTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	loadTrackInfo = pendingTrackInfoItem != null ? true : loadTrackInfo;
        	
        	trackInfoTitle 			= savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum 			= savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist 		= savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear 			= savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast 		= savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription 	= savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY 		= savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
        	// Restoring the title here shows it before the service reconnects.
        	statusText = savedInstanceState.getString("StatusText");
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}
        	
        	startProgressWhenReady 	= savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction 		= savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable 		= savedInstanceState.getBoolean("PlaylistIsExpandable");
        } 
        
        needsInitialSync = false;
		// While the manager is still loading, no new request is sent. The expandable flags are
		// recomputed only on a fresh start, because a restored bundle already carries them.
		if (!Audio26780_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio26780_track_types, R.array.Audio26780_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours; 0 is passed instead when track info was showing or
				// pending.
				long maxAgeMillis = (!showingTrackInfo && !loadTrackInfo) ? 86400000 : 0;
				loadPlaylist(maxAgeMillis);
			} else {
            	// A fixed playlist is built synchronously with tracks from the four resource
            	// arrays, so it needs no round trip through the manager.
            	playlist = new PlaylistExpander(this)
        			.setPlaylistId("Audio26780/playlist_255271_214224_26780")
        			.setTracks(this, R.array.Audio26780_track_files,
        						  		R.array.Audio26780_track_titles,
        						  		R.array.Audio26780_track_descriptions,
        						  		R.array.Audio26780_track_types)
        			.setExpandMode(ExpandMode.AUTOMATIC)
        			.setPlayOrder(getPlaylistMode())
        			.setRepeatMode(getRepeatMode())
        			.setOwnerClass(getClass().getName())
        				.build();
			
				updateListView(listView);
			}
		} else {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio26780_track_types, R.array.Audio26780_track_files);
			}
			
			// A running expansion gets its spinner back.
			if (Audio26780_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
        // The volume keys adjust music volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onActivityCreated(this);
        ActivityInitializer.initialize(this);
        
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int rotation = 0;
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        	rotation = display.getRotation();
        	displayRotation = rotation;
        }
    }
    
    /**
     * Offers items only for a valid playlist index. Every item keeps the raw list position as its
     * id, and its group id tells onContextItemSelected which action to run.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = adapterInfo.position + listOffset;
        
        if ((playlist != null) && playlist.isValidIndex(position)) {
        	AudioItem currentItem = playlist.getItem(position);
        	if (currentItem != null) {
        	   menu.setHeaderTitle( currentItem.getTitle() );
        	   // Track info (group 6) is offered only when the item exists.
        	   menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
        	} else {
        	   menu.setHeaderTitle( R.string.audio_context_menu_title );
            }
            
			// The ringtone item also needs isNotGsmPhone, the same test setRingtone applies to
			// type 1.
			if (ringtoneEnabled && isNotGsmPhone() ) {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
	
    /**
     * Dialog 0 comes from DialogFactory, 2 shows track info and is filled in onPrepareDialog, and
     * 3 is the indeterminate progress dialog shown while the information is fetched.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog result = null;
    	switch (id) {
    	
    	case 0:
    		result = DialogFactory.createDialog(this);
			break;
		
    	case 2:
    		// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can find its fields
    		// and scroll view.
    		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
    		result = new AlertDialog.Builder(this)
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new DialogDismissListener(this))
	                .setOnCancelListener(new DialogCancelListener(this))
	                .create();
    		
    		break;
    		
    	case 3:
    		ProgressDialog progDialog = new ProgressDialog(this);
    		progDialog.setMessage( getString(R.string.getting_track_info) );
    		progDialog.setIndeterminate(true);
    		progDialog.setOnCancelListener(new CancelTaskCancelListener(this));
    		result = progDialog;
    		
    		break;
    		
    	default:
    		result = super.onCreateDialog(id);
    	}    	      		
		return result;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater mInf = getSupportMenuInflater();
		mInf.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets its intent when the menu is built, so it shares what was playing
		// at that moment.
		if (shareMenuEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				final Intent intent = createShareIntent();
				provider.setShareIntent(intent);
			}
		} else {
	    	menu.removeItem(R.id.share);
	    }
		
		ActionBarHelper.inflateCommonMenu(mInf, menu);
		// refreshMenuItem is captured here so a deferred showRefreshProgress can run now; without
		// the refresh action the item is removed and the field cleared.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
    }
    
    @Override
    protected void onDestroy() {
    	ActivityTracker.onActivityDestroyed(this);
    	super.onDestroy();
    	
    	// Cancels the info fetch, stops the seek updater, and drops the service and background
    	// image references.
    	if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	
    	pendingTrackInfoItem = null;
    	if (seekUpdater != null) {
    		seekUpdater.stop();
    	}
    	audioService = null;
    	if (backgroundImage != null) {
    		// Both drawables are cleared so the image view no longer holds the loaded background.
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	int trackIndex = listOffset + position;
    	// Only a non-negative index is played.
    	if (trackIndex >= 0) {
    		playTrack(trackIndex);
    		Analytics.trackEvent("Audio", "Play", "Audio26780");
    	}
    	
    	super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
    	boolean handled = false;
    	switch (menuItem.getItemId()) {
    	
    	case R.id.stop:
		   	 if (audioService != null) {
		   	 	 Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		     	 startService(stopIntent);
		     }
		   	 handled = true;
		   	 break;
		   	 
    	case R.id.refresh:
	        // The scroll position is saved first, so updateListView can restore it when the
	        // expanded playlist arrives.
	        saveListPosition();
	        expandPlaylist();
	        Analytics.trackEvent("Audio", "Refresh", "Audio26780");
	        Analytics.trackEvent("Audio", "Refresh", null);
	        handled = true;
	        break;
	     
    	case R.id.share:
	        startActivity(createShareIntent());
	        handled = true;
	        break;
	        
    	// The shuffle items leave handled false, so the item also reaches
    	// ActionBarHelper.handleMenuItem and possibly the superclass.
    	case R.id.shuffle_mode_on:
		     setPlaylistMode(PlayOrder.SHUFFLE, null);
		     break;
		     
    	case R.id.shuffle_mode_off:
		     setPlaylistMode(PlayOrder.SEQUENTIAL, null);
		     break;
		     
    	case R.id.repeat_mode_off:
	    	 // The repeat items need a playlist; without one they fall through like unknown items.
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
    	
    	default:
    		break;
    	}
    	
    	// Unhandled items go to ActionBarHelper first, then to the superclass.
    	return handled ? true : ( ActionBarHelper.handleMenuItem(this, menuItem) ? true : super.onOptionsItemSelected(menuItem) );
    }
    
    @Override
    protected void onPause() {
    	ActivityTracker.onActivityPaused(this);
    	super.onPause();
    	
    	// The position is saved on every pause, so updateListView can restore it after a reload or
    	// restart.
    	saveListPosition();
    	retainingInstance = false;
    }
 
    /**
     * For dialog 2, fills each info field or hides its heading, line and text when empty; for
     * dialog 3, starts the fetch that suits the item's kind; for dialog 0, hands it to
     * DialogFactory.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == 2) {
    		// Nothing is filled unless showingTrackInfo is set, in which case the dialog keeps its
    		// earlier contents.
    		if (showingTrackInfo && (trackInfoView != null)) {
    			TextView nameText = (TextView) trackInfoView.findViewById(R.id.title_text);
    			if (nameText != null) {
    				// An untitled track shows the track_has_no_title text instead of hiding the
    				// field.
    				if ( (trackInfoTitle != null) && (trackInfoTitle.length() > 0) ) {
    					nameText.setText(trackInfoTitle);
    				} else {
    					nameText.setText( getString(R.string.track_has_no_title) );
    				}
    			}
    			
    			View artistHeaderView = trackInfoView.findViewById(R.id.artist_heading);
    			View artistLineView = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
    			
    			if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
    				if (artistHeaderView != null) {
    					artistHeaderView.setVisibility(View.GONE);
    				}
    				
    				if (artistLineView != null) {
    					artistLineView.setVisibility(View.GONE);
    				}
    				
    				if (artistText != null) {
    					artistText.setVisibility(View.GONE);
    				}
    			} else {
    				if (artistHeaderView != null) {
    					artistHeaderView.setVisibility(View.VISIBLE);
    				}
    				
    				if (artistLineView != null) {
    					artistLineView.setVisibility(View.VISIBLE);
    				}
    				
    				if (artistText != null) {
    					artistText.setText(trackInfoArtist);
    					artistText.setVisibility(View.VISIBLE);
    				}
    			}
    			
    			View albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
    			View albumLineView = trackInfoView.findViewById(R.id.album_line);
    			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
    			
    			if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
    				if (albumHeaderView != null) {
    					albumHeaderView.setVisibility(View.GONE);
    				}
    				
    				if (albumLineView != null) {
    					albumLineView.setVisibility(View.GONE);
    				}
    				
    				if (albumText != null) {
    					albumText.setVisibility(View.GONE);
    				}
    			} else {
    				if (albumHeaderView != null) {
    					albumHeaderView.setVisibility(View.VISIBLE);
    				}
    				
    				if (albumLineView != null) {
    					albumLineView.setVisibility(View.VISIBLE);
    				}
    				
    				if (albumText != null) {
    					albumText.setText(trackInfoAlbum);
    					albumText.setVisibility(View.VISIBLE);
    				}
    			}
    			
    			View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
    			View yearLineView = trackInfoView.findViewById(R.id.year_line);
    			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
    			
    			if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
    				if (yearHeaderView != null) {
    					yearHeaderView.setVisibility(View.GONE);
    				}
    				
    				if (yearLineView != null) {
    					yearLineView.setVisibility(View.GONE);
    				}
    				
    				if (yearText != null) {
    					yearText.setVisibility(View.GONE);
    				}
    			} else {
    				if (yearHeaderView != null) {
    					yearHeaderView.setVisibility(View.VISIBLE);
    				}
    				
    				if (yearLineView != null) {
    					yearLineView.setVisibility(View.VISIBLE);
    				}
    				
    				if (yearText != null) {
    					yearText.setText(trackInfoYear);
    					yearText.setVisibility(View.VISIBLE);
    				}
    			}
    			
    			View shoutcastHeaderView = trackInfoView.findViewById(R.id.shoutcast_heading);
    			View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
    			TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    			
    			if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
    				if (shoutcastHeaderView != null) {
    					shoutcastHeaderView.setVisibility(View.GONE);
    				}
    				
    				if (shoutcastLineView != null) {
    					shoutcastLineView.setVisibility(View.GONE);
    				}
    				
    				if (shoutcastText != null) {
    					shoutcastText.setVisibility(View.GONE);
    				}
    			} else {
    				if (shoutcastHeaderView != null) {
    					shoutcastHeaderView.setVisibility(View.VISIBLE);
    				}
    				
    				if (shoutcastLineView != null) {
    					shoutcastLineView.setVisibility(View.VISIBLE);
    				}
    				
    				if (shoutcastText != null) {
    					shoutcastText.setText(trackInfoShoutcast);
    					shoutcastText.setVisibility(View.VISIBLE);
    				}
    			}
    			
    			View descriptionHeaderView = trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
    			
    			if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
    				if (descriptionHeaderView != null) {
    					descriptionHeaderView.setVisibility(View.GONE);
    				}
    				
    				if (descriptionLineView != null) {
    					descriptionLineView.setVisibility(View.GONE);
    				}
    				
    				if (descriptionText != null) {
    					descriptionText.setVisibility(View.GONE);
    				}
    			} else {
    				if (descriptionHeaderView != null) {
    					descriptionHeaderView.setVisibility(View.VISIBLE);
    				}
    				
    				if (descriptionLineView != null) {
    					descriptionLineView.setVisibility(View.VISIBLE);
    				}
    				
    				if (descriptionText != null) {
    					descriptionText.setText(trackInfoDescription);
    					descriptionText.setVisibility(View.VISIBLE);
    					
    					// The scroll is posted so it runs after the description has been laid out;
    					// only this branch restores the scroll offset.
    					View scrollView = trackInfoView.findViewById(R.id.scrollview);
    					if (scrollView != null) {
    						((ScrollView) scrollView).post(new ScrollToPositionRunnable(this, (ScrollView) scrollView));
    					}
    				}
    			}
    		}
    	} else if (id == 3) {
    		AudioItem item = pendingTrackInfoItem;
    		if (item != null) {
    			// Live streams go through ExpandPlaylistTask with a stream metadata callback,
    			// assets are opened from the app's assets and read by AssetTrackInfoTask, and
    			// other items are read by FileInfoTask from their URI.
    			boolean isStream = item.getType().isLive();
    			
				pendingTrackInfoItem = item;
				if (isStream) {
					Audio26780StreamMetadataListener callback = new Audio26780StreamMetadataListener(this, item);
					ExpandPlaylistTask playlistTask = new ExpandPlaylistTask(callback);
					trackInfoTask = playlistTask;
					playlistTask.execute( item.getUri() );
				} else {
					TrackInfoLoadedCallback3 callback = new TrackInfoLoadedCallback3(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
						trackInfoTask = assetTask;
						
						try {
							// Asset paths are folder plus "/" plus the URI; for example URI
							// "a.mp3" in folder "Audio26780" opens "Audio26780/a.mp3", and an
							// empty or null folder leaves the URI alone.
							String trackName = item.getUri();
	    	            	// Until the playlist is back, the folder is this screen's own.
	    	            	String folder = (playlist != null) ? playlist.getAudioFolder() : "Audio26780";
	    	            	if ((folder != null) && !"".equals(folder)) {
	    	            		trackName = folder + "/" + trackName;
	    	            	}
	    	            	
							AssetFileDescriptor descriptor = getAssets().openFd(trackName);
							assetTask.execute(new AssetFileDescriptor[] { descriptor });
						} catch (IOException e) {
							// When the asset cannot be opened, the fetch is dropped and the error
							// runnable is posted to the handler.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable(this, item));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(callback);
	    	            trackInfoTask = fileTask;
	    	            fileTask.execute( item.getUri() );
					}
				}
    		} else {
    			// With no item, a toast runnable is posted and the failure is logged as an
    			// analytics event.
    			if (handler != null) {
            		handler.post(new TrackInfoToastRunnable(this));
    			}
                
                Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
    		}
    	} else if (id == 0) {
    		DialogFactory.prepareDialog(dialog);
    	}
    }
	
    /**
     * Each time the menu opens, checks the shuffle and repeat submenu items that match the stored
     * modes.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlayOrder mode = getPlaylistMode();
				// Any order but SEQUENTIAL checks the shuffle-on item.
				MenuItem modeItem = shuffleMenu.findItem(
					(mode == PlayOrder.SEQUENTIAL) ? 
						R.id.shuffle_mode_off : 
						R.id.shuffle_mode_on
				);
						
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				int repeatModeId;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case ALL_TRACKS:
					repeatModeId = R.id.repeat_mode_all;
					break;
				
				default:
					repeatModeId = R.id.repeat_mode_off;
					break;
				
				case ONE_TRACK:
					repeatModeId = R.id.repeat_mode_single;
					break;
				
				case OFF:
					repeatModeId = R.id.repeat_mode_off;
					break;
				}
				
				MenuItem repeatModeItem = repeatMenu.findItem(repeatModeId);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		
		result = super.onPrepareOptionsMenu(menu);
		return result;
	}
	
    /**
     * For expandable playlists, refreshes from the manager after a stop: an EXPANDED status starts
     * a fresh expansion and SAVED a load with the 24-hour age; other statuses leave the playlist
     * as it was.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	
    	if (playlistExpandable) {
    		ActivityTracker.onActivityRestarted();
    		PlaylistStatus status = Audio26780_PlaylistManager.getStatus(this);
    		
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(86400000);
    		}
    	}
    }
    
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Kept until onResume, which applies it to the list.
    	listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Applied once and then cleared, so a later resume does not jump back to it.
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
    	
    	// The list state is kept in the field as well as in the bundle.
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
    	
    	if (pendingTrackInfoItem != null) {
    		outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    	}
    	
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// Saved only while the dialog shows; otherwise onCreate reads the default of 0.
    	if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
    	
    	outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	
    	// statusText lets onCreate put the title back before the service reconnects.
    	outState.putString("StatusText", statusText);
    }
    
    /**
     * Binds both services and registers the four receivers, each guarded so a repeated start does
     * not register or bind twice, then refreshes the seek bar.
     */
    @Override
    protected void onStart() {
    	super.onStart();
		ActivityTracker.onActivityStarted(this);
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.applyNavigationMode(actionBar, themeIndex);
		
		playerType = PodcastPreferences.getPlayerType(this);
		// The two flags keep repeated onStart calls from binding twice.
		if (!serviceBound && !bindPending) {
			bindPending = true;
		    // The bind intent carries player type 0, the same type used for every play request in
		    // this class.
		    Intent audioIntent = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START", null, this, AudioService.class);
	        audioIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
	        bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// The cache bind is guarded only by audioCacheServiceBound.
		if (!audioCacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), secondaryConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
        	
        	audioServiceReceiver = new Audio26780$AudioServiceReceiver(this);
        	if (audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, filter);
        	}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			
			setRingtoneReceiver = new Audio26780$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.Audio26780.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26780.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26780.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26780.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			
			playlistManagerReceiver = new Audio26780$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
			filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			
			// This receiver takes no constructor argument, so its activity field is set before it
			// is registered; its onReceive calls syncCache.
			audioCacheServiceReceiver = new Audio26780$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		
		// The services may not be connected yet; in that case updateSeekBar only disables the bar.
		updateSeekBar();
		
		Analytics.startSession(this, "Audio");
    }
    
    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the cache-state
     * task, unbinds both services, unregisters the receivers and drops cached views so they are
     * looked up again after the next start.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	if (playlistExpandable && !Audio26780_PlaylistManager.isSaving(this)) {
    		savePlaylist();
    	}
    	
    	if (backgroundTask != null) {
    		backgroundTask.cancel(true);
    		backgroundTask = null;
    	}
    	
    	// A bind that was requested but has not connected yet still has to be unbound, so
    	// bindPending counts too.
    	if (serviceBound || bindPending) {
    		unbindService(playerConnection);
    		serviceBound = false;
    		bindPending = false;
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
    	
    	// onStart leaves a cache bind, completed or pending, so it is always released here.
    	unbindService(secondaryConnection);
    	audioCacheServiceBound = false;
    	
    	if (audioCacheServiceReceiver != null) {
    		unregisterReceiver(audioCacheServiceReceiver);
    		audioCacheServiceReceiver = null;
    	}
    	
    	// Clearing these makes setTrackTitle and updateSeekBar look the views up again.
    	trackTitleView = null;
    	seekBar = null;
    	
    	// Hiding the spinner also clears a start that was still waiting for the menu.
    	hideRefreshProgress();
    	ActivityTracker.onActivityStopped(this);
    	Analytics.endSession(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
    
    /**
     * Null until the cache service is bound; every use in this class checks it first.
     */
    AudioCacheService audioCacheService;
    private int displayRotation = -1;
    private ImageButton pauseButton;
    private ImageView backgroundImage;
    private TextView totalTimeView;
    TextView currentTimeView;
    private ImageButton playButton;
    private TextView trackTitleView;
    private PlayerType playerType = PlayerType.STREAM;
    SeekBar seekBar;
    private Toast toast = null;
    /**
     * Connection for AudioService; onStart and playTrack bind with it and onStop unbinds it.
     */
    private ServiceConnection playerConnection = new Audio26780ServiceConnection(this);
    boolean serviceBound = false;
    /**
     * Marks a requested bind that onStop must release even if it never connected.
     */
    private boolean bindPending = false;
    /**
     * Ringtone, notification and alarm actions are off by default; the share actions are on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
	int themeIndex = -1;
	/**
	 * Null until the player connection provides it and again after onDestroy; the uses in this
	 * class check it.
	 */
	AudioService audioService;
	private Audio26780$SetRingtoneReceiver setRingtoneReceiver;
	private Audio26780$AudioServiceReceiver audioServiceReceiver;
	private Audio26780$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * The screen's playlist; replaced by the playlist manager's broadcasts and given to the
	 * service through setPlaylist.
	 */
	Playlist playlist;
	/**
	 * Created on the main thread with the activity, so the track-info error and toast runnables
	 * run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Last title set; saved across restarts and compared with the no_track text by the receivers.
	 */
	String statusText;
    PendingTask loadTask;
    /**
     * Cache-state task started by syncCache; cancelled on each resync and in onStop.
     */
    private CacheStateTask backgroundTask;
	boolean ready2;
	/**
	 * Connection for AudioCacheService; onStop always unbinds it.
	 */
	private ServiceConnection secondaryConnection = new Audio26780CacheConnection(this);
	boolean audioCacheServiceBound = false;
	/**
	 * Started when the service pauses and stopped on every other state change.
	 */
	ProgressTicker seekUpdater = new ProgressTicker(new Audio26780BlinkTask(this));
	/**
	 * Posted by updateSeekBar about once a second while audio plays.
	 */
	Runnable seekRunnable = new PlaybackProgressUpdater(this);
}
