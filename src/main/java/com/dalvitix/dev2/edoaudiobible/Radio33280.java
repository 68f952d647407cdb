package com.dalvitix.dev2.edoaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

import java.io.File;
import java.io.IOException;

public class Radio33280 
		extends SherlockListActivity
		implements View.OnClickListener {
	
	
	class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio33280 radio;
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			radio.refreshCacheStates();
		}
	}  // class Radio33280.AudioCacheServiceReceiver;
	
	
	class AudioServiceReceiver extends BroadcastReceiver {
		final Radio33280 radio;
		
		
		public AudioServiceReceiver(Radio33280 radio) {
			this.radio = radio;
		}  // Radio33280.AudioServiceReceiver constructor.
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Check if this playlist is currently played.
			if (!radio.isCurrentPlaylist()) {
				return;
			}
			
			if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				// Get the new player state.
				String newStateName = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
				intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
				
				// The STATE extra must name a PlayerState constant; valueOf throws on a missing or
				// unknown name.
				switch (PlayerState.valueOf(newStateName)) {
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayControls(true);
					radio.stopBlinking();
					break;
				case Paused:
					radio.updatePlayControls(false);
					radio.startBlinking();
					break;
				case Stopped:
					// Reset the seek bar and format 0:00.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					radio.updatePlayControls(false);
					radio.stopBlinking();
					
					// A stop clears the title, except when it already shows the no-track message.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayControls(true);
					radio.stopBlinking();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					
					break;
				default:
					break;
				}  // switch
				
				// Refresh the list adapter to sync icons.
				BaseAdapter adapter = (BaseAdapter) (radio.getListAdapter());
				// Rebuilds the rows so the per-track play/pause icons follow the new state.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				// Update seek bar and position text.
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
					
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					// Background update.
					int position = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
					// The time text is kept current even when the seek bar has not been looked up.
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				radio.setTrackTitle(getNowPlayingText(radio, 
						intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT")));
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
				
				// An error broadcast without a message leaves the current title in place.
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}  // Radio33280.AudioServiceReceiver.onReceive().
		
		
		/**
		 * Maps the service's proposed title to what the screen shows. Null or empty becomes the
		 * no-track string. Non-empty text becomes "" while the service is stopped and the screen
		 * is not already showing no-track.
		 */
		private String getNowPlayingText(Radio33280 radio, String proposedText) {
			String title = proposedText;
			if (title != null && title.length() != 0) {
				if (radio.audioService != null && radio.audioService.getPlayerState() == PlayerState.Stopped) {
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						title = "";
					}
				}
			} else {
				title = radio.getString(R.string.no_track);
			}
			
			return title;
		}  // Radio33280.AudioServiceReceiver.getNowPlayingText().
	}  // class Radio33280.AudioServiceReceiver;
	
	
	class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio33280 radio;
		
		
		public PlaylistManagerReceiver(Radio33280 radio) {
			this.radio = radio;
		}
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before radio.playlist is replaced, so it compares against the old
				// playlist. It is true when the service has no playlist yet or still holds this
				// radio's previous copy, and only then is the service handed the newly loaded one.
				boolean resyncPlayer = radio.audioService != null 
						&& (radio.audioService.getPlaylist() == null
							|| radio.audioService.getPlaylist().matches(radio.playlist));
				
				// Repeat is always reset to off on load, and the play order comes from
				// getPlayOrder, not from the saved file.
				RepeatMode repeat = RepeatMode.OFF;
				PlayOrder order = radio.getPlayOrder();
				Playlist playlist = Radio33280_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					radio.playlist = playlist;
					radio.playlist.setRepeatMode(repeat);
					radio.playlist.setPlayOrder(order);
					syncPlaylistToPlayer(radio, radio.playlist);
					radio.refreshListAdapter(radio.getListView());
					// Writes the loaded playlist back through the manager so the saved copy
					// carries the settings just applied.
					radio.savePlaylistToManager();
					if (resyncPlayer) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.setPlayerType(3);
					}
					
					radio.updateNowPlaying();
					// A paused player is shown by blinking the position text.
					if (radio.audioService != null && radio.isCurrentPlaylist()
							&& radio.audioService.getPlayerState() == PlayerState.Paused) {
						radio.startBlinking();
					}
				}
			} else if ("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Run expand playlist command
				radio.expandPlaylist();
			} else if ("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean resyncPlayer = radio.audioService != null 
						&& (radio.audioService.getPlaylist() == null
							|| radio.audioService.getPlaylist().matches(radio.playlist));
				
				RepeatMode repeat = RepeatMode.OFF;
				PlayOrder order = radio.getPlayOrder();
				Playlist playlist = Radio33280_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					radio.playlist = playlist;
					radio.playlist.setRepeatMode(repeat);
					radio.playlist.setPlayOrder(order);
					syncPlaylistToPlayer(radio, radio.playlist);
					radio.refreshListAdapter(radio.getListView());
					if (resyncPlayer) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.setPlayerType(3);
					}
				}
				// Runs even when no playlist came back, so the spinner never stays on.
				radio.hideRefreshProgress();
			} else if ("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Do nothing.
			} else if ("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusIdentifier = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
				
				if (statusIdentifier != null) {
					// A null status is skipped, but an unknown name makes valueOf throw. Only
					// ERROR_EXPANDING has a visible effect.
					PlaylistStatus status = PlaylistStatus.valueOf(statusIdentifier);
					
					switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}  // Radio33280.PlaylistManagerReceiver.onReceive().
	}  // class Radio33280.PlaylistManagerReceiver.
	
	
	static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio33280 radio;
		
		
		/**
		 * @param radio Main activity.
		 */
		public SetRingtoneReceiver(Radio33280 radio) {
			this.radio = radio;
		}  // Radio33280.SetRingtoneReceiver constructor.
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action)) {
			}
		}  // Radio33280.SetRingtoneReceiver.onReceive().
	}  // class Radio33280.SetRingtoneReceiver.
	
	
	/**
	 * UI-related.
	 */
	private static boolean showEnabled = true;
	
	/** The flag the service connection hands AudioService.setAutoPlay. */
	static boolean isShowEnabled() {
		return showEnabled;
	}
	
	/** Tracing of the position updates is off. */
	static boolean isPositionTraceOn() {
		return false;
	}
	/**
	 * Shared by all instances of this activity.
	 */
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
	
	int themeStyle = -1;
	
	/** Receives updates from the audio player service. */
	private AudioServiceReceiver audioServiceReceiver;
	
	/** Receives notifications from the playlist manager. */
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/** Receives notifications from the set ringtone service. */
	private SetRingtoneReceiver setRingtoneReceiver;
	
	/** Receives notifications from the audio cache service. */
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	/** Service connections. */
	private ServiceConnection audioConnection = new PlaybackServiceConnection5(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection14(this);
	
	/** Background and foreground task runners. */
	private LegacyCacheRefreshTask loadTask;
	ExpandTask infoTask;
	PendingTask pendingTask;
	
	/** Service references. */
	AudioCacheService audioCacheService;
	AudioService audioService;  // Reference to the audio service.
	
	private PlayerType playerType = PlayerType.STREAM;
	
	/** The main data model. */
	Playlist playlist;
	
	/** A toast that may be reused. */
	private Toast toast = null;
	
	/** Marks whether the audio service is connected or not. */
	boolean serviceBound = false;
	private boolean bindingRequested = false;
	
	/** Flags enabling the context menu entries and the share action. */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean hasShareAction = false;
	
	boolean blinkVisible = false;
	
	private int listOffset;
	
	private final Handler handler = new Handler();
	
	boolean needsInitialSync;
	
	private Parcelable listState;
	
	/**
	 * Drives the blinking of the position text while playback is paused.
	 */
	ProgressTicker positionTimer = new ProgressTicker(new BlinkRunnable8(this));
	
	TextView timeCurrentView;
	private TextView trackTitleView;  // Marquee.
	
	private ImageView backgroundImage;
	
	SeekBar seekBar;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	boolean pendingFlag;
	
	/** Media tag metadata information retrieval task. */
	AudioItem gettingTrackInfo;  // The AudioItem with the information to retrieve.
	
	/** Track information dialog. */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	private int rotation = -1;
	
	String statusText;
	
	private boolean configChanging;
	
	/** The position update runnable. */
	Runnable positionUpdater = new ProgressUpdateRunnable6(this);
	
	private boolean progressActive;
	private boolean needRefreshAction;
	private boolean playlistIsExpandable;
	
	private MenuItem refreshItem;
	
	
	/* Methods */
	/** Returns a string describing the now playing in the form of 
	 * "Listening to: Song (Album, Artist, Year)", optionally followed 
	 * by the item's address.
	 * @param item The audio item.
	 * @return String describing the now playing. */
	private String buildListeningText(AudioItem item) {
		// Builds "Title (Album, Artist, Year)", leaving out empty parts and the parentheses when
		// all three are empty. For example, title "Song", album "Alpha" and artist "Bo" give "Song
		// (Alpha, Bo)". When the item shares its address, it follows after a space. With no title,
		// only the address is used, or "" when there is none. The result is always passed through
		// the listening_to format.
		String nowListeningText = "";
		if (item != null 
				&& !((nowListeningText = item.getTitle()) == null
				|| nowListeningText.length() == 0)) {
			// Append album, artist and year.
			boolean hasAlbum = false;
			boolean hasArtist = false;
			boolean hasYear = false;
			String album = item.getAlbum();
			String artist = item.getArtist();
			String year = item.getYear();
			hasAlbum = album != null && album.length() > 0;
			hasArtist = artist != null && artist.length() > 0;
			hasYear = year != null && year.length() > 0;
			if (!hasAlbum && !hasArtist && !hasYear) {  // No album etc. to append.
				// Don't add it.
			} else {
				nowListeningText += " (";  // Open the parenthesis.
				
				if (hasAlbum) {
					nowListeningText += album;  // Append Album name.
					if (hasArtist) {
						nowListeningText += (", " + artist);  // Append ", Artist".
					}
					if (hasYear) {
						nowListeningText += (", " + year);  // Append ", Year".
					}
				} else if (hasArtist) {
					nowListeningText += artist;  // Append Artist name.
					if (hasYear) {
						nowListeningText += (", " + year);  // Append ", Year".
					}
				} else if (hasYear) {
					nowListeningText += year;  // Append year.
				}
				
				nowListeningText += ")";  // Append closing parenthesis.
			}
			
			// Append the item's address, if wanted.
			if (item.hasLink()) {
				if (nowListeningText.length() > 0) {
					nowListeningText += " ";
				}
				nowListeningText += item.getUri();
			}
		} else {
			// No title; use the address.
			if (item != null 
					&& ((nowListeningText = item.getUri()) != null
					&& nowListeningText.length() > 0)) {
				nowListeningText = item.getUri();
			} else {
				nowListeningText = "";
			}
		}
		
		// Prepend "You are listening to..."
		return getString(R.string.listening_to, nowListeningText);
	}  // Radio33280.buildListeningText().
	
	
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		// Use the specified track index from the context menu to determine 
		// the track to set as ringtone.
		
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(trackIndex)) {
					selectedItem = playlist.getItem(trackIndex);
				}
				if (selectedItem != null) {
					// Verify that the selected track is not a live feed.
					if (selectedItem.getType().isLive()) {
						// Live feeds can't be used as ringtones.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// Verify that the device is a phone if using a ringtone.
						if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
									Toast.LENGTH_LONG).show();
						} else {
							// Start the service to set the item as a ringtone, etc...
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", selectedItem);
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}  // Radio33280.setAsRingtone().
	
	
	/**
	 * Asks the playlist manager to load the saved {@link #playlist}.
	 * @param maxAgeMillisecs Maximum age in milliseconds of the saved 
	 * playlist file.
	 * @see #refreshListAdapter(ListView)
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		// Load the playlist from storage and wait for a callback on the receiver.
		Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.action.LOAD", 
				null, this, Radio33280_PlaylistManager.class);
		// The same file name is used by SAVE and EXPAND, so load, save and expand all touch one
		// file.
		intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Radio33280_playlist.json");
		intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}  // Radio33280.loadPlaylist(long).
	
	
	private void refreshListAdapter(ListView l) {
		if (l != null) {
			// The first call creates the adapter; later calls only swap in the current playlist.
			if (getListAdapter() == null) {
				ListAdapter adapter = new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_radio33280);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = ((PlaylistAdapter) (getListAdapter()));
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restore list position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Reads the first visible index and its top offset in pixels, as written by
				// saveListPosition. Both default to 0.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// On a fresh start, play the first track if the service state calls for it.
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean serviceIsCurrentPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() 
						|| (audioService.shouldAutoPlayNewPlaylist() && !serviceIsCurrentPlaylist)) {
					playTrack(0);
				}
				
				// Cleared whether or not a track was started, so a later refresh never restarts
				// playback.
				needsInitialSync = false;
			}
		}
	}  // Radio33280.refreshListAdapter().
	
	
	/**
	 * Applied to both this playlist and the service's copy, then stored under PLAYLIST_MODE. A
	 * toast is shown only for a non-empty receipt.
	 */
	private void setPlayOrder(PlayOrder order, String playOrderReceipt) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
		}
		
		// Save the play order static setting.
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		
		if (playOrderReceipt != null && playOrderReceipt.length() > 0) {
			showToast(playOrderReceipt);
		}
	}  // Radio33280.setPlayOrder().
	
	
	/**
	 * The service, this playlist and the REPEAT_MODE preference are updated together. A toast is
	 * shown only for a non-empty receipt.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String repeatReceipt) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		// Save the now-selected repeat mode to shared preferences.
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (repeatReceipt != null && repeatReceipt.length() > 0) {
			showToast(repeatReceipt);
		}
	}
	
	
	/**
	 * One Toast is reused, so quick successive messages replace each other instead of queueing.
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
	 * Shows the playing state only when this playlist is the one the service plays. Play and pause
	 * are never visible together.
	 */
	private void updatePlayControls(boolean newPlayingState) {
		if (newPlayingState == true && isCurrentPlaylist()) {
			newPlayingState = true;
		} else {
			newPlayingState = false;
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (newPlayingState) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (newPlayingState) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}  // Radio33280.updatePlayControls().
	
	
	/** Returns true if the given address has a cached file on disk. */
	boolean isCached(String uri) {
		// False while the cache service is unbound or the address is null or empty.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getItemPath(uri)).exists();
	}
	
	
	void playTrack(int trackIndex) {
		if (playlist != null) {
			// Set the specified item as the current item.
			playlist.setCurrentIndex(trackIndex);
		}
		
		// Requires a list adapter, and the index must be valid for it.
		AudioItem item = ((AudioItem) getListAdapter().getItem(trackIndex));
		if (item != null && audioService != null) {
			// Hand this playlist to the player.
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(3);
			audioService.setAutoPlay(false);
			
			// Send the track to the audio service.
			Intent intent = new Intent(audioService.getPlayAction(), 
					null, this, audioService.getClass());
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			
			// Clearing the cached view makes updateNowPlaying look the title view up again and
			// write the service's now-playing text. While the view is cached, updateNowPlaying
			// leaves the title to the broadcasts.
			trackTitleView = null;
			
			// When the service is not bound yet, binding with the same play intent lets playback
			// start once the connection is up.
			if (!serviceBound) {
				// Start playing when service is bound.
				bindingRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}  // Radio33280.playTrack().
	
	
	static void syncPlaylistToPlayer(Radio33280 radio, Playlist playlist) {
		if (radio.audioService != null && playlist != null) {
			
			// If the service has no playlist, the incoming one is handed over below without any
			// index or state carried across.
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.equals(radio.playlist)) {
					// The service is playing an unrelated playlist, so it is left alone and is not
					// given this one.
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					
					// Set the new playlist's index to the same current item as 
					// the service playlist.
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when it still points at the item being
					// played. Otherwise the current item is found in the new playlist, first by
					// identity and then by address. If neither is found the index is -1, and the
					// new playlist keeps its own current index.
					if (index == -1 
							|| !AudioItem.areEqual(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
						// Look up the service's current item in the new playlist.
						AudioItem item = radio.audioService.getCurrentItem();
						if (item != null) {
							// Look up by item.
							index = playlist.indexOf(item);
							if (index == -1) {
								// Look up by address.
								index = playlist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					
					// Verify the index is valid.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				
				// Carry over the player state.
				playlist.setPlayerState(radio.audioService.getPlayerState());
			}
			
			radio.audioService.setPlaylist(playlist);
			radio.audioService.setPlayerType(3);
		}
	}  // Radio33280.syncPlaylistToPlayer().
	
	
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	
	/** Stops the blinking of the position text and shows it again. */
	private void stopBlinking() {
		if (positionTimer != null && timeCurrentView != null) {
			positionTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/** Starts the blinking of the position text. */
	void startBlinking() {
		if (positionTimer != null) {
			positionTimer.start();
		}
	}
	
	
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		
		// Callers pass only the three RingtoneManager types; any other value throws.
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}
	
	
	/**
	 * Sets the text to be rendered for the player's current status.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	
	final void expandPlaylist() {
		// Call the playlist manager service.
		Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Radio33280_PlaylistManager.class);
		
		// Build the temporary playlist.
		String folder = "Radio33280";
		// Same folder and file name as the resource-built playlist in onCreate.
		String fileName = "radio_playlist_" + "255271" + "_" + "214224" + "_" + "33280";
		// The temporary playlist has a path and settings but no tracks. The manager fills it from
		// the resource arrays passed in the extras below.
		Playlist tempPlaylist = new PlaylistExpander(this)
				.setPlaylistId(folder + "/" + fileName)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
		if (tempPlaylist != null) {
			// Call the playlist manager service.
			Radio33280_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Radio33280_track_files);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio33280_track_titles);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio33280_track_descriptions);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio33280_track_types);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Radio33280_playlist.json");
			// The expanded result is saved to the same file name loadPlaylist reads.
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}
	
	
	final PlayOrder getPlayOrder() {
		// PlayOrder defaults to sequential.
		PlayOrder order = PlayOrder.SEQUENTIAL;
		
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
	
	
	/**
	 * Saves the audio list top and the current index for later restoring the 
	 * list position.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// Stores the pixel offset of the first visible row, 0 when the list has no children. The
		// player state and current index are saved only when a playlist exists.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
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
	 * Determines whether this radio's playlist is the currently playing 
	 * playlist.<br><br>
	 * Requires the {@link #playlist} and the {@link #audioService} 
	 * to be non-null.
	 * @return <code>True</code> if this radio's playlist is the currently 
	 * playing playlist.
	 */
	final boolean isCurrentPlaylist() {
		// False whenever the service is unbound or no playlist is loaded yet.
		return audioService != null 
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}
	
	
	/**
	 * Returns true if the device is a phone device.
	 */
	private boolean isPhoneDevice() {
		TelephonyManager manager = ((TelephonyManager) (getSystemService(Context.TELEPHONY_SERVICE)));
		// A missing TelephonyManager is treated as a phone.
		return manager == null
			|| manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	
	/** Returns an intent to share the current track, 
	 * along with a message "You are listening to ...". */
	private Intent createShareIntent() {
		// Order of preference: the service's now-playing text (skipped when it is the no-track
		// string) plus the address if shared; then the playlist's current item; finally the
		// helper's title.
		String nowPlayingText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String streamTitle = audioService.getNowPlayingText();
			if (streamTitle != null && streamTitle.length() > 0 
					&& !streamTitle.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, streamTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.hasLink()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText = nowPlayingText + " ";
				}
				nowPlayingText = nowPlayingText + currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlayingText = buildListeningText(playlist.getCurrentItem());
		}
		
		// If empty, fall back to the title from the helper.
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, 
					ActionBarHelper.getTitle(this, themeStyle));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);  // Start an intent to share items.
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		
		return shareIntent;
	}  // Radio33280.createShareIntent().
	
	
	private void showRefreshProgress() {
		// Show a progress indicator.
		if (refreshItem != null) {
			// The action view can be set only once the menu item exists. Otherwise progressActive
			// records the request, and onCreateOptionsMenu shows the spinner later.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			
			// Reset the progress flag.
			progressActive = false;
		} else {
			// Show it once the menu item exists.
			progressActive = true;
		}
	}
	
	
	final void hideRefreshProgress() {
		// Hide the progress indicator.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		
		// Reset the progress flag.
		progressActive = false;
	}
	
	
	/** Updates the UI with the necessary text and playback controls.
	 * @see #setTrackTitle(String)
	 * @see #updatePlayControls(boolean)
	 * @see #setTimeText(String) */
	final void updateNowPlaying() {
		if (audioService != null && isCurrentPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is written here only when the view reference is empty, which happens
				// after playTrack or onStop. Otherwise the title comes from
				// NOW_PLAYING_TEXT_CHANGED broadcasts.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				int position = audioService.getCurrentPosition();
				// -1 means no position is available, shown as 0:00.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.removeCallbacks(positionUpdater);
						// Schedules the first position update 1000 ms later, only while playing.
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			
			updatePlayControls(audioService.isPlaying());
		}
	}
	
	
	/** Brings the rows' cache states in line again, in place of a refresh still running. */
	final void refreshCacheStates() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new LegacyCacheRefreshTask();
		loadTask.radio = this;
		loadTask.execute();
	}
	
	
	final void savePlaylistToManager() {
		Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.action.SAVE", 
				null, this, Radio33280_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Radio33280_playlist.json");
		Radio33280_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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
	
	
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		
		int id = view.getId();
		
		if (id == R.id.play) {
			if (audioService != null) {
				// Send a playback command to the audio service.
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(3);
				Intent intent = new Intent(audioService.getPlayAction(), 
						null, this, audioService.getClass());
				// Plays the playlist's current track, or index 0 when there is no playlist.
				intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 3);
				startService(intent);
				
				Analytics.trackEvent("Radio", "Play", "Radio33280");  // Register event.
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				// Send a play/pause toggle command to the audio service.
				Intent intent = new Intent(audioService.getPauseAction(), 
						null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				// Send a stop command to the audio service.
				Intent intent = new Intent(audioService.getStopAction(), 
						null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			// Send a previous track command to the service.
			if (isCurrentPlaylist()) {
				Intent intent = new Intent(audioService.getRewindAction(), 
						null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			// Send a next track command to the service.
			if (isCurrentPlaylist()) {
				Intent intent = new Intent(audioService.getSkipAction(), 
						null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Toggles between sequential and shuffle, with a toast for the new mode.
			if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
				setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode mode = RepeatMode.OFF;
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
	}  // Radio33280.onClick().
	
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			result = true;  // Mark that it was a context menu command.
			
			// Context menu item ids carry the raw list position (see onCreateContextMenu), so
			// listOffset is added back here to get the playlist index. An id of -1 is not a track
			// and falls through to super.
			trackIndex += listOffset;
			
			switch (item.getGroupId()) {
			case 1:  // Set as Ringtone.
				if (ringtoneEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:  // Set as Notification Sound.
				if (notificationEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:  // Set as Alarm Sound.
				if (alarmEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:  // Share.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(trackIndex);
						if (selectedItem != null) {
							String nowListeningTo = buildListeningText(selectedItem);
							
							// If empty, fall back to the title from the helper.
							if (nowListeningTo.length() == 0) {
								nowListeningTo = getString(R.string.listening_to, 
										ActionBarHelper.getTitle(this, themeStyle));
							}
							
							intent = new Intent(Intent.ACTION_SEND);  // Start an intent to send items.
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowListeningTo);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, 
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
			case 6:  // Show Track Info.
				if (playlist == null) {
					break;
				}
				
				AudioItem origItem = playlist.getItem(trackIndex);
				if (origItem != null) {
					origItem.getType().isLive();
					
					// Remember the item we're getting info for.
					gettingTrackInfo = origItem;
					
					// Opens the progress dialog. Its onPrepareDialog starts the fetch for
					// gettingTrackInfo, so the field must be set first.
					showDialog(3);
				}
				
				break;
			case 11:  // Download and Play.
				if (playlist == null) {
					break;
				}
				
				AudioItem given = playlist.getItem(trackIndex);
				if (given != null && given.isDownloadable()) {
					String fromUri = given.getUri();
					
					// Verify that item isn't a live feed.
					if (!given.getType().isLive()) {
						// Begin the CacheService and download the location.
						if (audioCacheService != null) {
							audioCacheService.requestDownload(fromUri, false, true);
						} else {
							// Launch the audio cache service.
							Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", fromUri);
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
							startService(intent);
						}
						
						Analytics.trackEvent("Radio", "Play", "Radio33280");
					}
				}
				
				break;
			case 12:  // Download.
				if (playlist == null) {
					break;
				}
				
				AudioItem given3 = playlist.getItem(trackIndex);
				if (given3 != null && given3.isDownloadable()) {
					String fromUri = given3.getUri();
					
					// Verify that item isn't a live feed.
					if (!given3.getType().isLive()) {
						// Begin the CacheService and download the location.
						if (audioCacheService != null) {
							audioCacheService.requestDownload(fromUri, false, false);
						} else {
							// Launch the audio cache service.
							Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", fromUri);
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:  // Cancel Download.
				if (playlist == null || audioCacheService == null) {
					break;
				}
				
				AudioItem given2 = playlist.getItem(trackIndex);
				if (given2 != null) {
					String fromUri = given2.getUri();
					audioCacheService.cancelDownload(fromUri);
				}
				break;
			case 14:  // Play.
				playTrack(trackIndex);
				
				Analytics.trackEvent("Radio", "Play", "Radio33280");
				break;
			case 15:  // Play from Here.
				playTrack(trackIndex);
				
				Analytics.trackEvent("Radio", "Play", "Radio33280");
				break;
			case 16:  // Pause.
				// Send a play/pause command to the audio service 
				// if the currently playing track is this track.
				if (audioService != null && playlist != null 
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(trackIndex)) {
					
					audioService.setPlayerType(3);
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:  // Stop.
				// Send a stop command to the audio service 
				// if the currently playing track is this track.
				if (audioService != null && playlist != null 
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(trackIndex)) {
					audioService.setPlayerType(3);
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());
					
					startService(intent);
				}
				break;
			case 18:  // Seek to Start.
				// If the specified track is the one playing, 
				// seek the service back to 0.
				// Also reset the position kept by the cache service.
				if (audioService != null && playlist != null) {
					boolean seekToStart = false;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex)) {
						audioService.setPlayerType(3);
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						seekToStart = true;
						
						if (audioCacheService != null) {
							// The cached item is reset to position 0 as well, so a later play
							// starts from the beginning.
							audioCacheService.setItemIndex(playlist.getItemUri(trackIndex), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setItemIndex(playlist.getItemUri(trackIndex), 0);
						
						seekToStart = true;
					}
					
					// The rows are redrawn only when a position was actually reset.
					if (seekToStart) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:  // Delete from Cache.
				if (playlist == null) {
					break;
				}
				
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteItem(track.getUri());
					} else {
						Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE", null, 
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", track.getUri());
						startService(intent);
					}
				}
				break;
			default:
				// Unknown groups report false so super can handle them.
				result = false;
				break;
			}
		}  // if (item.getItemId() != -1).
		
		return result || super.onContextItemSelected(item);
	}  // Radio33280.onContextItemSelected().
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// Set up the playback controls inflate stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// Set the layout that contains the radio player controls.
			stub.setLayoutResource(R.layout.radio_controls);
			// With no inflated id, the inflated layout keeps its own id, and the controls are
			// found under their own ids.
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();
			if (inflated != null) {
				// Set the title's color to a dark gray.
				TextView trackTitleView = (TextView) (inflated.findViewById(R.id.track_title));
				if (trackTitleView != null) {
					try {
						// If the color cannot be parsed, the layout's default color is used.
						trackTitleView.setTextColor(ColorParser.parse("#1c1c1c"));
					} catch (IllegalArgumentException e) {
						// Use default.
					}
				}
			} else {
				// Nothing was inflated; hide the stub.
				stub.setVisibility(View.GONE);
			}
		}
		
		// Set up listeners for the playback controls.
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
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		Analytics.initialize(this);
		
		// -1 means the theme has not been resolved yet.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getNavigationMode(this);
		}
		
		ActionBar mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			ActionBarHelper.setupActionBar(mActionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.setUpNavigation(this, mActionBar, themeStyle);
		}
		
		ListView l = getListView();
		
		// Register a context menu for list items.
		registerForContextMenu(l);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), 
					R.drawable.radio33280_background_image);
		}
		
		// See whether the activity was just started fresh, or rebuilt after orientation change.
		boolean projectedTrackInfoResDefault = false;
		if (savedInstanceState != null) {
			// Recover dialog state.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackInfo != null) {
				// Any item still being looked up implies the dialog will be shown again. That
				// counts like a showing dialog when choosing the max age.
				projectedTrackInfoResDefault = true;
			} else {
				projectedTrackInfoResDefault = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Set the status text.
				setTrackTitle(statusText);
			}
			
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// A fresh start has no saved state. Only then should refreshListAdapter consider starting
		// track 0; after a rotation the service keeps playing what it had.
		needsInitialSync = savedInstanceState == null;
		
		// Create or load the playlist unless the manager is already busy with it.
		if (!Radio33280_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, 
					R.array.Radio33280_track_types, R.array.Radio33280_track_files);
			if (playlistIsExpandable) {
				// The refresh action is needed for expandable playlists.
				needRefreshAction = true;
				// Load the playlist from the manager service.
				// Save the playlist in the list adapter when loading finishes.
				loadPlaylist(showingTrackInfo || projectedTrackInfoResDefault ? 0 : 86400000L);
			} else {
				// Build the playlist from the resources.
				String folder = "Radio33280";
				String fileName = "radio_playlist_" + "255271" + "_" + "214224" + "_" + "33280";
				playlist = new PlaylistExpander(this)
						.setPlaylistId(folder + "/" + fileName)
						.setTracks(	this, 
							R.array.Radio33280_track_files, 
							R.array.Radio33280_track_titles, 
							R.array.Radio33280_track_descriptions, 
							R.array.Radio33280_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getPlayOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
				refreshListAdapter(l);
			}
		} else {
			// Wait for the playlist from the manager service.
			if (savedInstanceState == null) {
				// Only a fresh start recomputes these. After a rotation, the values restored from
				// the bundle above are kept.
				playlistIsExpandable = Playlist.isExpandable(this, 
						R.array.Radio33280_track_types, R.array.Radio33280_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			
			// Check if the playlist is expanding.
			if (Radio33280_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		
		
		// Volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onActivityCreated(this);
		ActivityInitializer.initialize(this);
		
		// Remember the display rotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Get track-specific data.
		AdapterView.AdapterContextMenuInfo info = ((AdapterView.AdapterContextMenuInfo) menuInfo);
		int selectedIndex = info.position;
		// Converts the list position into a playlist index. The menu items below still store the
		// raw position, because onContextItemSelected adds the offset itself.
		selectedIndex += listOffset;
		
		if (playlist != null && playlist.isValidIndex(selectedIndex)) {
			AudioItem item = playlist.getItem(selectedIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Add menu items for context menu events.
			if (ringtoneEnabled && isPhoneDevice()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}  // Radio33280.onCreateContextMenu().
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 2:  // Track info.
			// Inflate the dialog contents.
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			
			// Create the dialog.
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
						android.R.string.ok, 
						new DialogDismissListener3(this))
					.setOnCancelListener(new DialogCancelListener5(this))
					.create();
			break;
		case 3:  // Getting track info.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogTaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = this.getSupportMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);
		if (hasShareAction) {
			MenuItem m = menu.findItem(R.id.share);
			if (m != null) {
				ShareActionProvider sap = (ShareActionProvider) (m.getActionProvider());
				sap.setShareHistoryFileName("share_history.xml");
				sap.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// Let the helper add its menu items.
		ActionBarHelper.inflateCommonMenu(mi, menu);
		
		// Start a progress indicator if needed.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			// Shows a spinner that was requested before the menu existed, or before a rotation
			// (restored from StartProgressWhenActionReady).
			if (progressActive) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		
		super.onDestroy();
		
		// Cancels a running track info task and drops references the task or dialog may still
		// hold.
		// Cancel a running track info task.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		gettingTrackInfo = null;  // Clear ref to AudioItem being looked up.
		if (positionTimer != null) {
			positionTimer.stop();
		}
		audioService = null;
		
		// Clean up the background image to free some memory.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List positions are shifted by listOffset to give playlist indices. A negative result is
		// ignored and plays nothing.
		int trackIndex = position + this.listOffset;
		
		// Handle list clicks.
		if (trackIndex >= 0) {
			// Play track immediately.
			playTrack(trackIndex);
			
			// Register event for Play parameter.
			Analytics.trackEvent("Radio", "Play", "Radio33280");
		}
		
		super.onListItemClick(l, v, position, id);
	}  // Radio33280.onListItemClick().
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				// Send a stop command to the audio service.
				Intent intent = new Intent(audioService.getStopAction(), 
						null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The position is saved first, so refreshListAdapter can restore it after the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			
			// Register event.
			Analytics.trackEvent("Radio", "Refresh", "Radio33280");
			Analytics.trackEvent("Radio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			// Share the current status.
			startActivity(createShareIntent());
			handled = true;
			break;
		// Menu changes pass no receipt, so no toast is shown.
		case R.id.shuffle_mode_on:
			setPlayOrder(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			break;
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
			// Tell the user that there is no currently playing track.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		
		if (!handled) {
			// Let the helper handle the remaining items.
			handled = ActionBarHelper.handleMenuItem(this, item);
		}
		
		return handled || super.onOptionsItemSelected(item);
	}  // Radio33280.onOptionsItemSelected().
	
	
	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		
		super.onPause();
		
		saveListPosition();
		
		configChanging = false;
	}
	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Dialog ids: 0 is the generic dialog, 2 shows the track info, 3 is the progress dialog
		// shown while fetching it.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				// Set the title.
				TextView v = ((TextView) (trackInfoView.findViewById(R.id.title_text)));
				if (v != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						v.setText(trackInfoTitle);
					} else {
						v.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Set the artist.
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				v = ((TextView) (trackInfoView.findViewById(R.id.artist_text)));
				// Each field hides its heading, divider and text together when the value is null
				// or empty.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (v != null) {
						v.setText(trackInfoArtist);
						v.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (v != null) {
						v.setVisibility(View.GONE);
					}
				}
				
				// Set the album.
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				v = ((TextView) (trackInfoView.findViewById(R.id.album_text)));
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (v != null) {
						v.setText(trackInfoAlbum);
						v.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (v != null) {
						v.setVisibility(View.GONE);
					}
				}
				
				// Set the year.
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				v = ((TextView) (trackInfoView.findViewById(R.id.year_text)));
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (v != null) {
						v.setText(trackInfoYear);
						v.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (v != null) {
						v.setVisibility(View.GONE);
					}
				}
				
				// Set the shoutcast url.
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				v = ((TextView) (trackInfoView.findViewById(R.id.shoutcast_text)));
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (v != null) {
						v.setText(trackInfoShoutcast);
						v.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (v != null) {
						v.setVisibility(View.GONE);
					}
				}
				
				// Set the description.
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				v = ((TextView) (trackInfoView.findViewById(R.id.description_text)));
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (v != null) {
						v.setText(trackInfoDescription);
						v.setVisibility(View.VISIBLE);
						
						// Restore the vertical scroll position.
						ScrollView scroll = ((ScrollView) (trackInfoView.findViewById(R.id.scrollview)));
						if (scroll != null) {
							// Posted so the scroll runs after the dialog has laid out its
							// contents; scrolling earlier would have no height to scroll in.
							scroll.post(new LegacyScrollRestorer(this, scroll));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (v != null) {
						v.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = gettingTrackInfo;
			if (item != null) {
				// Live items get their info from the stream address in a background task.
				// Everything else is read from media tags, either from an asset or from a file.
				if (item.getType().isLive()) {  // Stream.  This can take a while.
					// Remember the item we're getting info for.
					gettingTrackInfo = item;
					
					OnlineTrackInfoCallback3 callback = new OnlineTrackInfoCallback3(this, item);
					ExpandPlaylistTask task = new ExpandPlaylistTask(callback);
					infoTask = task;
					task.execute(new String[] {item.getUri()});
				} else {
					gettingTrackInfo = item;
			        
					// Get the track info from the media tags.
					MediaTrackInfoCallback callback = new MediaTrackInfoCallback(this, item);
					if (item.isAsset()) {	
						AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
						infoTask = task;
						
						try {
							String name = item.getUri();
							String folder = playlist.getAudioFolder();
							String path = name;
							// A null or empty folder uses the address as the asset path directly.
							// For example, folder "Radio33280" and name "a.mp3" give
							// "Radio33280/a.mp3".
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] {afd});
						} catch (IOException e) {
							e.printStackTrace();
							
							infoTask = null;
							gettingTrackInfo = null;
							
							// Show an error message to tell the user 
							// that we couldn't get the track info.
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable7(this, item));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						infoTask = task;
						task.execute(new String[] {item.getUri()});
					}
				}
			} else {  // No item to get the info for.
				if (handler != null) {
					handler.post(new ErrorToastRunnable(this));
				}
				
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}  // Radio33280.onPrepareDialog().
	
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}  // Radio33280.onPrepareOptionsMenu().
	
	
    @Override
    protected void onRestart() {
		super.onRestart();
		
		if (playlistIsExpandable) {
			// Re-expand or reload depending on the manager's status.
			ActivityTracker.onActivityRestarted();
			PlaylistStatus taskStatus = Radio33280_PlaylistManager.readStatus(this);
			// After an expansion, the playlist is expanded again. After a save, it is reloaded
			// with the 24 h max age. Any other status leaves the current playlist.
			if (taskStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (taskStatus == PlaylistStatus.SAVED) {
				// Reload the playlist from the manager.
				loadPlaylist(86400000L);
			}
		}
    }
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore the list state.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			// Restores the saved list state once, then clears it so later resumes keep the user's
			// scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onActivityResumed(this);
	}  // Radio33280.onResume().
	
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flags a configuration change; onPause clears it.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Remember the list state.
		listState = getListView().onSaveInstanceState();
		// Kept in listState as well, so onResume can restore the scroll position once after a
		// restore.
		outState.putParcelable("listState", listState);
		
		// Snapshot if the user was getting track info.
		if (gettingTrackInfo != null) {
			// Written only when a lookup is running, so a null read in onCreate means none was in
			// progress.
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		
		// Remember whether the track info is showing.
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog is open; otherwise the last value is
		// kept.
		if (showingTrackInfo && trackInfoView != null) {
			// Save the vertical scroll position.
			View scroll = trackInfoView.findViewById(R.id.scrollview);
			if (scroll != null) {
				trackInfoScrollY = scroll.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		// Save the current track info fields.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		// Snapshot if the refresh action is active.
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onActivityStarted(this);
		
		ActionBarHelper.applyNavigationMode(getSupportActionBar(), themeStyle);
		
		// AudioService player type.
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Bind and start the audio service.
		if (!serviceBound && !bindingRequested) {
			bindingRequested = true;
			Intent serviceIntent = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START", 
					null, this, AudioService.class);
			serviceIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Bind the audio cache service.
		if (!pendingFlag) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register for audio service events.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
			// Extra filter categories do not block matching. Broadcasts with or without the
			// default category are delivered.
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		
		// Register for set ringtone service events.
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		// Register for playlist manager events.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.PLAYLIST_SAVED");
			
			filter.addAction("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Register for audio cache service events.
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
			filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			audioCacheServiceReceiver.radio = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		
		updateNowPlaying();
		
		Analytics.startSession(this, "Radio");
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the playlist now that it has been customized.
		if (playlistIsExpandable && !Radio33280_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistToManager();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (serviceBound || bindingRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindingRequested = false;
		}
		
		if (audioServiceReceiver != null) {
			// Each receiver is unregistered and nulled here, so the next onStart registers exactly
			// one new instance.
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
		unbindService(cacheConnection);
		pendingFlag = false;
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		
		// Dropping these view references makes the next update look them up again.
		trackTitleView = null;
		seekBar = null;
		
		// Hide the refresh progress indicator.
		hideRefreshProgress();
		
		ActivityTracker.onActivityStopped(this);
		
		Analytics.endSession(this);
	}  // Radio33280.onStop().
	
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	
}  // class Radio33280.
