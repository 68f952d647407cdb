/*
 * Shows one audio playlist as a list and drives playback through the bound AudioService, using
 * AudioCacheService for downloads and cached files. The playlist is either built at once from
 * resource arrays or loaded, and if needed expanded, by Audio26802_PlaylistManager in the
 * background; its broadcasts reach the playlist receiver, which replaces playlist, syncs it to the
 * service and redraws the list. Playback broadcasts reach the audio service receiver, which
 * updates the controls. onStart binds the services and registers the receivers; onStop reverses
 * this and queues a save. Shuffle and repeat modes live in shared preferences and are read on each
 * use.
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
import android.os.AsyncTask;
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

public class Audio26802 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Returned by getPlayMode; nothing in this class assigns it, so it stays true.
	 */
	private static boolean sEnabled = true;
	/**
	 * Shared by every instance; onCreate asks it whether the home button acts as up for the list
	 * tab.
	 */
	private static ActionBarHelper2 sThemeHelper = new ActionBarHelper2();
	/**
	 * Shared preferences file for the shuffle and repeat modes, kept apart from the activity's own
	 * getPreferences store that holds the list position.
	 */
	private static final String PREFS_NAME = "com.dalvitix.dev2.edoaudiobible.AudioActivity";
	/**
	 * Both modes are stored as enum names and read back with valueOf, so renaming an enum constant
	 * makes a stored value throw on read.
	 */
	private static final String PREFERENCE_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREFERENCE_PLAYLIST_MODE = "PLAYLIST_MODE";
	
	/**
	 * Keys in the getPreferences store; savePlaybackPosition writes all four, and updateList reads
	 * the index and top offset to restore the scroll position.
	 */
	private static final String PREF_PLAYLIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";

	/**
	 * Managed dialog ids passed to showDialog; onCreateDialog builds each once and onPrepareDialog
	 * fills it on every showing.
	 */
	private static final int DIALOG_INFO = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Preparing this dialog starts the background track info load for pendingTrackInfoItem.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String BUNDLE_SCROLL_Y = "TrackInfoScrollY";
    private static final String BUNDLE_STATUS_TEXT = "StatusText";
    private static final String BUNDLE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String BUNDLE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String BUNDLE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String BUNDLE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String BUNDLE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    
    private static final String BUNDLE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String BUNDLE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String BUNDLE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String BUNDLE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String BUNDLE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String BUNDLE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	
	/**
	 * Delay before the progress runnable that updateSeekBar posts first runs.
	 */
	private static final int SEEK_UPDATE_MS = 1000;
	/**
	 * 24*60*60*1000 = 86,400,000 ms, one day, sent as the maximum age of the saved playlist file.
	 */
	private static final long LIST_REFRESH_MILLISECS = 24*60*60*1000;
	
	private static final String TAB_TAG = "list";

	/**
	 * Cancelled and cleared in onStop.
	 */
	private AsyncTask loadTask;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Package-private so the receivers can move it; onStop clears it and updateSeekBar looks it up
	 * again on each call.
	 */
	SeekBar seekBar;
	private TextView totalTimeView;
	TextView currentTimeView;
	/**
	 * Null means look the view up again; playTrack clears it so the next updateSeekBar rewrites
	 * the title from the service.
	 */
	private TextView trackTitleView;
	
	/**
	 * Replaced by the playlist receiver when the manager finishes; stays null until then when the
	 * list is expandable.
	 */
	Playlist playlist;
	/**
	 * -1 until onCreate asks ActionBarHelper for the navigation mode, which also picks the title
	 * used in share text.
	 */
	int themeIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;

	ExpandTask trackInfoLoader;
	/**
	 * Inflated in onCreateDialog and read by onPrepareDialog and onSaveInstanceState for the track
	 * info dialog.
	 */
	private View trackInfoView;
	/**
	 * Created lazily and reused by showToast.
	 */
	private Toast statusToast = null;
	/**
	 * Saved in the bundle; when true at creation, the saved playlist is loaded with a maximum age
	 * of 0 instead of one day.
	 */
	boolean showingTrackInfo;
	private boolean retainingConfig;
	private ImageView backgroundImage;
	
	/**
	 * Cleared in onStop together with cacheBindRequested; onStart binds the cache service only
	 * when both are false.
	 */
	boolean serviceReady;
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before the connection reports, so onStart doesn't bind
	 * twice and onStop still unbinds a pending bind.
	 */
	private boolean bindRequested = false;
	private boolean cacheBindRequested = false;
	
	// Offset of the list positions within the playlist
	private int listOffset;
	/**
	 * With these three false, onCreateContextMenu adds no ringtone, notification or alarm entries
	 * and onContextItemSelected skips groups 1 to 3.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	/**
	 * Gates the share entry of the list context menu.
	 */
	private boolean shareAllowed = true;
	/**
	 * Decides in onCreateOptionsMenu whether the share action provider is set up or the share item
	 * removed.
	 */
	private boolean showShareAction = true;
	boolean autoExpandEnabled = false;
	/**
	 * Item whose details the getting-track-info dialog loads; saved in the bundle so a recreated
	 * activity can resume the load.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * When true, the next updateList with a bound service and a playlist starts track 0 if the
	 * service is idle, then clears the flag.
	 */
	boolean pendingListSync;
	/**
	 * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean progressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resources need the manager to expand them; decides between loading and a
	 * static build, and onRestart and onStop act only when it is set.
	 */
	private boolean playlistExpandable;
	/**
	 * List scroll state saved in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Ticker started in the paused state and stopped in the other playback states and in
	 * onDestroy.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new LegacyVisibilityToggleRunner(this));
	/**
	 * Posted on the seek bar by updateSeekBar, one second later, while the service is playing.
	 */
	Runnable progressRunnable = new LegacyPlaybackProgressRunner(this);
	
	/**
	 * Posts track info error notices so they run after onPrepareDialog has returned.
	 */
	private final Handler uiHandler = new Handler();
	
	AudioService audioService;
	AudioCacheService audioCacheService;
	
	// Track info
	ExpandTask trackInfoTask;
	/**
	 * Track info strings shown by onPrepareDialog, where a null or empty value hides its section;
	 * all are saved in the bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is absent; the receiver
	 * compares it with the no-track text and the bundle restores it.
	 */
	String statusText;
	/**
	 * Scroll offset of the track info text, captured on save and reapplied after layout in
	 * onPrepareDialog.
	 */
	int trackInfoScrollY;
	
	/**
	 * Rotation of the default display, recorded at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	
	//
	// Broadcast receivers
	//
	
	private Audio26802$AudioServiceReceiver audioServiceReceiver;
	/**
	 * The receivers are created and registered in onStart only while null, and onStop unregisters
	 * and nulls them, so each is registered at most once at a time.
	 */
	private Audio26802$SetRingtoneReceiver setRingtoneReceiver;
	private Audio26802$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Builds the share text for an item: the title, then any album, artist and year in
	 * parentheses, then the URI when the item has a link, all wrapped in the listening_to string.
	 * For title T, album A, no artist and year Y the inner text is "T (A, Y)". An untitled item
	 * uses its URI alone without the details, and a null item gives an empty inner text.
	 */
	private String describeItem(AudioItem item)
	{
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description == null || description.length() == 0) {
				// A null or empty URI leaves the inner text empty.
				description = item.getUri();
				if (description != null && description.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			} else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					// Commas go only between present parts: artist and year without album give
					// "(R, Y)", year alone gives "(Y)".
					description += " (";
					if (hasAlbum) {
						description += album;
						if (hasArtist) description += ", " + artist;
						if (hasYear) description += ", " + year;
					} else {
						if (hasArtist) {
							description += artist;
							if (hasYear) description += ", " + year;
						} else {
							if (hasYear) description += year;
						}
					}
					description += ")";
				}
				if (item.hasLink()) {
					if (description.length() > 0) description += " ";
					description += item.getUri();
				}				
			}
		}
		
		description = this.getString(R.string.listening_to, description);	
		return description;
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item isn't a live stream and, for ringtones, the device has telephony; each failure shows a
	 * long toast naming the problem. On success SetRingtoneService does the work in the background
	 * and reports to the ringtone receiver.
	 */
	private void setRingtone(int trackIndex, int type)
	{
		AudioItem item = null;
		
		// "mounted" is the Environment.MEDIA_MOUNTED value; any other storage state stops here.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.getType().isLive()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						// Verify phone mode if setting ringtone
						boolean ok = true;
						// Only the ringtone type needs telephony; notification and alarm sounds
						// are allowed without it.
						if (!hasTelephony()) {
							if (type == RingtoneManager.TYPE_RINGTONE) {
								Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
								ok = false;
							}
						}
						if (ok) {
							// Set the sound in the background
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
							this.startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();				
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
			}
		} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Maps the three RingtoneManager types used in this class to display names; any other type
	 * throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int type)
	{
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return this.getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return this.getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return this.getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}
	
	/**
	 * Asks the manager service to read the saved playlist file, giving refreshMilliSecs as the
	 * maximum age; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist
	 * receiver.
	 */
	private void loadPlaylist(long refreshMilliSecs)
	{
		// Access saved playlist asynchronously
		Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26802.PlaylistManager.action.LOAD", null, this, Audio26802_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26802_playlist.json");
		intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", refreshMilliSecs);
		this.startService(intent);
	}
	
	/**
	 * Creates the adapter on first use and afterwards hands the existing one the current playlist,
	 * then restores the scroll position saved in getPreferences, 0 and 0 when absent. Does nothing
	 * for a null listView, though the scroll restore itself uses getListView rather than the
	 * argument.
	 */
	void updateList(ListView listView)
	{
		if (listView != null) {
			if (this.getListAdapter() == null) {
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio26802);
				this.setListAdapter(listAdapter);
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)this.getListAdapter();
				if (listAdapter != null) listAdapter.setPlaylist(playlist);
			}
			
			// Restore the previous view
			SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt(Audio26802.PREF_PLAYLIST_INDEX, 0);
				int top = settings.getInt(Audio26802.PREF_LIST_TOP, 0);
				this.getListView().setSelectionFromTop(index, top);
			}
			
			// Start playing the refreshed list if a sync is pending
			if (this.pendingListSync && this.playlist != null && this.audioService != null) {
				boolean listPlaying = this.playlist.matches(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || this.audioService.isPaused() && !listPlaying) {
					this.playTrack(0);
				}
				this.pendingListSync = false;
			}
		}
	}
	
	/**
	 * Any order other than SHUFFLE shows the shuffle-off image.
	 */
	private void updateShuffleIndicator(PlayOrder playMode)
	{
		ImageView shuffleImageView = (ImageView)this.findViewById(R.id.indicator_shuffle);
		if (shuffleImageView != null) {
			switch (playMode)
			{
			case SEQUENTIAL:
				shuffleImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the order to this activity's playlist and to the service's playlist, stores it,
	 * updates the indicator and toasts statusText when non-empty. Choosing SHUFFLE reshuffles this
	 * activity's list on every call.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String statusText)
	{
		if (this.playlist != null) {
			this.playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		// Apply the mode to the service's playlist too
		AudioService service = this.audioService != null ?
				this.audioService :
				null;
		Playlist audioPlaylist = service != null ? service.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// The service's list is reshuffled only when it doesn't already have the same
				// order as this activity's list, or when this activity has no playlist.
				if (this.playlist == null || !audioPlaylist.hasSameOrder(this.playlist)) {
					audioPlaylist.shuffle();
				}
			}
		}
		// Update the shuffle indicator
		this.updateShuffleIndicator(playlistMode);
		// Save the play order
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(Audio26802.PREFERENCE_PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}
		// Show the status message
		if (statusText != null && statusText.length() > 0) {
			this.showToast(statusText);
		}
	}
	
	//
	// Repeat mode
	//

	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		// Unknown modes show the repeat-off image, matching the OFF default of getRepeatMode.
		ImageView repeatImageView = (ImageView)this.findViewById(R.id.indicator_repeat);
		if (repeatImageView != null) {
			switch (repeatMode)
			{
			case OFF:
				repeatImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the mode on the service first, then on this activity's playlist, which need not be the
	 * service's; stores it, updates the indicator and toasts a non-empty statusText. The options
	 * menu passes null, which skips the toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusText)
	{
		// Apply the mode to the service
		AudioService service = this.audioService != null ?
				this.audioService :
				null;
		if (service != null) {		
			service.setRepeatMode(repeatMode);
		}
		Playlist playlist = this.playlist;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		// Update the repeat indicator
		this.updateRepeatIndicator(repeatMode);
		// Save the play repeat mode
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(Audio26802.PREFERENCE_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		// Show the status message
		if (statusText != null && statusText.length() > 0) {
			this.showToast(statusText);
		}
	}
	
	/**
	 * Both indicators follow the stored preferences, not the playlist object.
	 */
	void updateModeIndicators()
	{
		this.updateShuffleIndicator(this.getPlaylistMode());
		this.updateRepeatIndicator(this.getRepeatMode());
	}
	
	/**
	 * Creates the Toast lazily and afterwards only replaces its text, so repeated taps reuse one
	 * toast; null or empty text shows nothing.
	 */
	private void showToast(String statusText)
	{
		if (statusText != null && statusText.length() > 0) {
			if (this.statusToast == null) {
				this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.statusToast != null) {
				this.statusToast.setText(statusText);
				this.statusToast.show();
			}
		}
	}
	
	/**
	 * Shows pause and hides play only when playing is true and this activity's playlist is the
	 * service's, so playback from another screen shows the play button. Buttons are looked up
	 * lazily and either may be missing.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean isPlaying = playing && this.isPlaylistPlaying();
		if (this.playButton == null) this.playButton = (ImageButton)this.findViewById(R.id.play);
		if (this.playButton != null) {
			if (isPlaying) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);				
			}
		}
		if (this.pauseButton == null) this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (this.pauseButton != null) {
			if (isPlaying) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path for that URI.
	 */
	boolean isCached(String uri)
	{
		return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getItemPath(uri)).exists();
	}
	
	/**
	 * Moves the playlist cursor, hands the playlist to the service with auto-play off and starts
	 * its play action with TRACK_INDEX. Needs a list adapter, since getItem is called on it
	 * directly, and does nothing while the service isn't connected or the adapter returns no item.
	 */
	void playTrack(int trackIndex)
	{
		if (this.playlist != null) this.playlist.setCurrentIndex(trackIndex);
		ListAdapter adapter = this.getListAdapter();
		AudioItem item = (AudioItem) adapter.getItem(trackIndex);
		if (item != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.setPlayerType(0);
				this.audioService.setAutoPlay(false);
				Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
				intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", trackIndex);
				this.startService(intent);
				// Let updateSeekBar() show the new track's title
				this.trackTitleView = null;
				// An unbound activity binds with the same play intent; a bound one refreshes the
				// seek bar at once.
				if (!this.serviceBound) {
					this.bindRequested = true;
					this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					this.updateSeekBar();								
				}
			}
		}
	}
	
	/**
	 * Hands newPlaylist to the service while keeping its current track and state. Callers pass the
	 * activity's playlist, so the equals check compares the service's list with the new one. A
	 * service list that differs and doesn't match belongs to another screen, and the method
	 * returns without touching the service. A matching list gets its current index carried over,
	 * then the service's player state, before setPlaylist.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (this.audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = this.audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.prepareComparison();
				if (!audioPlaylist.equals(this.playlist)) {
					if (!audioPlaylist.matches(newPlaylist)) {
						return;
					}
					// Same content: find the current track in the new playlist
					int index = audioPlaylist.getCurrentIndex();
					// The old index is trusted only when it still points at the service's current
					// item; otherwise that item is looked up in newPlaylist, then by URI. Example:
					// old index 3 holds a different item and the current item is found at 5, so 5
					// becomes the index; if neither lookup finds it, -1 fails isValidIndex and the
					// index is left as it was.
					if (index == -1 || !AudioItem.areEqual(audioPlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem chosenTrack = this.audioService.getCurrentItem();
						if (chosenTrack != null) {
							index = newPlaylist.indexOf(chosenTrack);
							if (index == -1) index = newPlaylist.indexOfUri(chosenTrack.getUri());
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(this.audioService.getPlayerState());
			}
			// Update the service's playlist
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.setPlayerType(0);
		}
	}
	
	private void setTotalTime(String hoursMinutesSeconds)
	{
		if (this.totalTimeView == null) this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
		if (this.totalTimeView != null) {
			this.totalTimeView.setText(hoursMinutesSeconds);
		}
	}
	
	void setCurrentTime(String hoursMinutesSeconds)
	{
		if (this.currentTimeView == null) this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(hoursMinutesSeconds);
		}
	}
	
	void stopProgressTimer()
	{
		// Runs only once the current-time view has been looked up, and leaves it visible whatever
		// the ticker last did to it.
		if (this.progressTimer != null && this.currentTimeView != null) {
			this.progressTimer.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void startProgressTimer()
	{
		if (this.progressTimer != null) {
			this.progressTimer.start();
		}
	}
	
	/**
	 * The service's auto-play flag, set when it connects.
	 */
	boolean getPlayMode()
	{
		return sEnabled;
	}
	
	/**
	 * A trace switch that the service connection and the progress runner read; it is off.
	 */
	boolean refreshState()
	{
		return false;
	}
	
	/**
	 * Looks up the seek bar again if onStop cleared it, then zeros both the bar and the current
	 * time.
	 */
	void resetSeekBar()
	{
		if (this.seekBar == null) this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (this.seekBar != null) this.seekBar.setProgress(0);
		this.setCurrentTime("0:00");
	}
	
	/**
	 * statusText is set even when the view can't be found, so the text is still saved and compared
	 * by the receiver.
	 */
	final void setTrackTitle(String trackTitle)
	{
		this.statusText = trackTitle;
		
		if (this.trackTitleView == null) this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(trackTitle);
		}
	}
	
	/**
	 * Builds a playlist shell with the stored modes but no tracks, publishes it through the
	 * manager's static setCurrentPlaylist and sends the resource ids of the four track arrays so
	 * the manager fills and saves it. The result comes back as PLAYLIST_EXPANDED or ERROR at the
	 * playlist receiver, which hides the spinner started here. If build returns null, a toast is
	 * shown and the list is redrawn from the current playlist.
	 */
	final void expandPlaylist()
	{
		// In a background service, expand the playlist and save it
		Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26802.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio26802_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
			.setPlaylistId("Audio26802/playlist_255271_214224_26802")
			.setExpandMode(ExpandMode.AUTOMATIC)
			// Set the repeat and shuffle modes
			.setPlayOrder(this.getPlaylistMode())
			.setRepeatMode(this.getRepeatMode())
			.setOwnerClass(this.getClass().getName())
			.build();
		if (playlist != null) {
			// Make the playlist object available to the PlaylistManager
			Audio26802_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio26802_track_files);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio26802_track_titles);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio26802_track_descriptions);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio26802_track_types);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26802_playlist.json");
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			// Start the indeterminate progress bar in the action bar
			this.showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = this.getListView();
			this.updateList(listView);
		}
	}

	/**
	 * Reads the stored mode, OFF when none is stored; valueOf throws on a stored name that isn't a
	 * RepeatMode. The playlist, service and OFF fallbacks apply only when no preferences object is
	 * returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode playlistRepeatMode = null;
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			playlistRepeatMode = RepeatMode.valueOf(settings.getString(PREFERENCE_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (playlistRepeatMode == null) {
			if (this.playlist != null) {
				playlistRepeatMode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				playlistRepeatMode = this.audioService.getRepeatMode();
			} else {
				playlistRepeatMode = RepeatMode.OFF;
			}
		}
		return playlistRepeatMode;
	}

	
	/**
	 * Same scheme as getRepeatMode, with SEQUENTIAL as the stored default.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder playlistPlayMode = null;
		SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			playlistPlayMode = PlayOrder.valueOf(settings.getString(PREFERENCE_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistPlayMode == null) {
			if (this.playlist != null) {
				playlistPlayMode = this.playlist.getPlayOrder();
			} else if (this.audioService != null) {
				playlistPlayMode = this.audioService.getPlayOrder();
			} else {
				playlistPlayMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistPlayMode;
	}
	
	/**
	 * Stores the first visible row and its top pixel offset, 0 when the list has no children, so
	 * updateList can restore the exact scroll position; also stores the playlist's player state
	 * and current index when a playlist exists.
	 */
	private void savePlaybackPosition()
	{
		final int firstVisibleItem = this.getListView().getFirstVisiblePosition();
		View firstVisView = this.getListView().getChildAt(0);
		final int topOfFirstVisibleItem = firstVisView == null ? 0 : firstVisView.getTop();
		// Save the list position and the current track
		SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(PREF_PLAYLIST_INDEX, firstVisibleItem);
				editor.putInt(PREF_LIST_TOP, topOfFirstVisibleItem);
				if (this.playlist != null) {
					editor.putString(Audio26802.PREF_PLAYER_STATE, this.playlist.getPlayerState().name());
					editor.putInt(Audio26802.PREF_CURRENT_TRACK, this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Means the service holds this activity's playlist, whatever its state; paused or stopped
	 * playback on this list still counts.
	 */
	final boolean isPlaylistPlaying()
	{
		return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
	}
	
	/**
	 * Only a device reporting PHONE_TYPE_NONE counts as lacking telephony; a missing
	 * TelephonyManager is treated as having it.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Created with the activity and reused, so bindService and unbindService receive the same
	 * connection object.
	 */
	private ServiceConnection audioServiceConnection = new LegacyPlaybackServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new LegacyCacheServiceConnection(this);

	/**
	 * Picks the share text in order: the service's now-playing text, unless it is the no-track
	 * text, plus the current item's URI when it has a link; else a description of this playlist's
	 * current item; else the app title. The service branch applies whenever the service has a
	 * current track, even one from another screen's playlist.
	 */
	private Intent createShareIntent()
	{
		String statusText = "";
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			String trackTitle = this.audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
				statusText = this.getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null && item.hasLink()) {
				if (statusText.length() > 0) statusText += " ";
				statusText += item.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			statusText = this.describeItem(this.playlist.getCurrentItem());
		}
		
		// Use the application name if no custom status is available
		if (statusText.length() == 0) {
			statusText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
		}

		// Have user select share method
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
		return shareIntent;
	}

	/**
	 * Before the options menu exists there is no refresh item, so the request is stored and
	 * replayed by onCreateOptionsMenu.
	 */
	private void showProgressIndicator()
	{
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressWhenReady = false;
		} else {
			this.progressWhenReady = true;
		}
	}

	/**
	 * Clears the deferred flag too, so a later menu creation doesn't bring the spinner back.
	 */
	final void hideProgressIndicator()
	{
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.progressWhenReady = false;
	}

	/**
	 * Enables and fills the seek bar only when this activity's playlist is the service's, and
	 * disables it otherwise. With a current track it sets the maximum from the duration, the
	 * position and both time labels, writes the title when the title view was cleared, and reposts
	 * the progress runnable; a position or duration of -1 shows 0:00. It finishes by installing a
	 * new seek listener and syncing the play and pause buttons.
	 */
	final void updateSeekBar()
	{
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService != null && this.isPlaylistPlaying()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.hasCurrentTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					if (this.trackTitleView == null) this.setTrackTitle(this.audioService.getNowPlayingText());
					int position = this.audioService.getCurrentPosition();
					if (position != -1) {
						this.seekBar.setProgress(position);
						this.setCurrentTime(TimeFormatter.format(position));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
					int duration = this.audioService.getDuration();
					if (duration != -1) {
						this.setTotalTime(TimeFormatter.format(duration));
					} else {
						this.setTotalTime("0:00");
					}
					// Removing first keeps at most one pending runnable; it is reposted only while
					// the service is playing, so a paused track stops updating.
					this.seekBar.removeCallbacks(this.progressRunnable);
					if (this.audioService.isPlaying()) this.seekBar.postDelayed(this.progressRunnable, SEEK_UPDATE_MS);					
				} else {
					this.seekBar.setProgress(0);
				}
				this.seekBar.setOnSeekBarChangeListener(new LegacySeekBarListener(this));
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the playlist through the manager's static setter before starting the save, since
	 * the intent carries only the file name; the manager's PLAYLIST_SAVED broadcast is ignored by
	 * the receiver.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26802.PlaylistManager.action.SAVE", null, this, Audio26802_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26802_playlist.json");
		Audio26802_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}
	
	//
	// Activity lifecycle
	//
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Notifies the tracker before the default back handling.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play sends the current index, or 0 without a playlist, to the service; pause and stop go to
	 * the service whatever it is playing. Previous and next act on the service only when it holds
	 * this playlist; otherwise they move this list's cursor and redraw it. The shuffle box toggles
	 * the order, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.setPlayerType(0);
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
					this.startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio26802");
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {						
					this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {						
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (this.isPlaylistPlaying()) {
					this.startService(new Intent(this.audioService.getRewindAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
				}
			} else if (id == R.id.next) {
				if (this.isPlaylistPlaying()) {
					this.startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder mode = this.getPlaylistMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
					this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = this.getRepeatMode();
				switch (mode) {
				case OFF:
					// Mode: repeat current track
					this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					// Mode: repeat all tracks
					this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is the adapter position set in onCreateContextMenu, so listOffset is added back
	 * to get the playlist index. Known groups return true even when their checks fail and nothing
	 * happens; only unknown groups and id -1 reach super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		int position = item.getItemId();
		if (position != -1) {
			position += this.listOffset;
			switch (item.getGroupId()) {
			case 11:
				// Download then play
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						// Requests go to the bound cache service, or as a DOWNLOAD intent with
						// AUTOPLAY true when it isn't bound; live streams and non-downloadable
						// items are skipped, and only a sent request is counted in analytics.
						if (audioItem.isDownloadable()) {
							if (!audioItem.getType().isLive()) {
								if (this.audioCacheService != null) {
									this.audioCacheService.requestDownload(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
									this.startService(intent);
								}
								Analytics.trackEvent("Audio", "Play", "Audio26802");
							}
						}
					}
				}
				handled = true;
				break;
			case 12:
				// Download only
				if (this.playlist != null) {
					// Same as group 11 but without auto-play and without analytics.
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isDownloadable()) {
							if (!audioItem.getType().isLive()) {
								if (this.audioCacheService != null) {
									this.audioCacheService.requestDownload(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
									this.startService(intent);
								}
							}
						}
					}
				}
				handled = true;
				break;
			case 13:
				if (this.playlist != null && this.audioCacheService != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						this.audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
			case 14:
				// Play
				this.playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio26802");
				handled = true;
				break;
			case 15:
				// Play
				this.playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio26802");
				handled = true;
				break;
			case 16:
				// Pause
				if (this.audioService != null && this.playlist != null) {
					// Pause, stop and restart act only when the service holds this playlist and
					// the chosen row is its current track.
					if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
						// User selected active track
						this.audioService.setPlayerType(0);
						this.audioService.setAutoPlay(false);
						this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
				}
				handled = true;
				break;
			case 17:
				// Stop
				if (this.audioService != null && this.playlist != null) {
					if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
						// User selected active track
						this.audioService.setPlayerType(0);
						this.audioService.setAutoPlay(false);
						this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
				}
				handled = true;
				break;
			case 18:
				// Restart
				if (this.audioService != null && this.playlist != null) {
					boolean doUpdate = false;
					if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
						// User selected active track
						this.audioService.setPlayerType(0);
						this.audioService.setAutoPlay(false);
						// The active track is also sought to 0; in both branches the item's cache
						// index is reset to 0 when the cache service is bound, and the list
						// redraws only when something changed.
						this.audioService.seekTo(0);
						if (this.audioCacheService != null) {
							this.audioCacheService.setItemIndex(this.playlist.getItemUri(position), 0);
						}
						doUpdate = true;
					} else {
						if (this.audioCacheService != null) {
							this.audioCacheService.setItemIndex(this.playlist.getItemUri(position), 0);
							doUpdate = true;
						}
					}
					if (doUpdate) {
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				handled = true;
				break;
			case 19:
				// Delete the cached file
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						// Deletes through the bound cache service, or with a DELETE intent when it
						// isn't bound.
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
							this.startService(intent);
						}							
					}
				}
				handled = true;
				break;
			case 1:
				if (this.ringtoneAllowed) {
					this.setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (this.notificationSoundAllowed) {
					this.setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (this.alarmSoundAllowed) {
					this.setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				// Share
				if (this.shareAllowed) {
					Intent shareIntent = null;
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null) {
							String statusText = this.describeItem(audioItem);
							// Use the application name if no custom status is available
							if (statusText.length() == 0) {
								statusText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
							}

							// Have user select share method
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();				
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
					}
					if (shareIntent != null) {
						this.startActivity(shareIntent);
					}						
				}
				handled = true;
				break;
			case 6:
				// Get and show item info
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getType().isLive();
						// The item is stored before showDialog because onPrepareDialog reads it to
						// start the info load.
						this.pendingTrackInfoItem = audioItem;
						this.showDialog(Audio26802.DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
			}
		}
		if (!handled) handled = super.onContextItemSelected(item);
		return handled;
	}
	
	/**
	 * Inflates the layout and the music controls, wires the buttons, sets up the action bar and
	 * context menu, restores saved dialog and title state, then chooses where the playlist comes
	 * from. If the manager is idle, an expandable list is loaded from the saved file and any other
	 * list is built at once from resource arrays. If the manager is busy, its pending broadcast
	 * supplies the list and only the spinner is restored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		
		// Manually inflate the music controls ViewStub
		ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id the inflated layout already has instead of replacing it.
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				// Apply custom font color to title text of music controls
				final TextView titleView = (TextView)inflatedView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// An IllegalArgumentException from the parser leaves the default title
						// color.
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore
					}
				}
			}
		}
		
		if (this.playButton == null) this.playButton = (ImageButton)this.findViewById(R.id.play);
		if (this.playButton != null) this.playButton.setOnClickListener(this);
		if (this.pauseButton == null) this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (this.pauseButton != null) this.pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);					
		View shuffleButton = this.findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) shuffleButton.setOnClickListener(this);
		View repeatButton = this.findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) repeatButton.setOnClickListener(this);
		
		// Initialize analytics
		Analytics.initialize(this);
		
		if (this.themeIndex == -1) this.themeIndex = ActionBarHelper.getNavigationMode(this);
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, TAB_TAG));
			ActionBarHelper.setUpNavigation(this, actionBar, this.themeIndex);
		}
		
		ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		
		// Set the background image
		this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio26802_background_image);
		}
		
		boolean dialogRestored = false;
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean(Audio26802.BUNDLE_SHOWING_TRACK_INFO);
			this.pendingTrackInfoItem = savedInstanceState.getParcelable(Audio26802.BUNDLE_GETTING_TRACK_INFO);
			// A dialog counts as restored when track info was showing or still being fetched.
			dialogRestored = this.showingTrackInfo || this.pendingTrackInfoItem != null;
			this.trackInfoTitle = savedInstanceState.getString(Audio26802.BUNDLE_TRACK_INFO_TITLE);
			this.trackInfoAlbum = savedInstanceState.getString(Audio26802.BUNDLE_TRACK_INFO_ALBUM);
			this.trackInfoArtist = savedInstanceState.getString(Audio26802.BUNDLE_TRACK_INFO_ARTIST);
			this.trackInfoYear = savedInstanceState.getString(Audio26802.BUNDLE_TRACK_INFO_YEAR);
			this.trackInfoShoutcast = savedInstanceState.getString(Audio26802.BUNDLE_TRACK_INFO_SHOUTCAST);
			this.trackInfoDescription = savedInstanceState.getString(Audio26802.BUNDLE_TRACK_INFO_DESCRIPTION);
			this.trackInfoScrollY = savedInstanceState.getInt(Audio26802.BUNDLE_SCROLL_Y, 0);
			this.statusText = savedInstanceState.getString(Audio26802.BUNDLE_STATUS_TEXT);
			// The saved title is written back at once, since the controls were inflated above.
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			this.progressWhenReady = savedInstanceState.getBoolean(Audio26802.BUNDLE_START_PROGRESS_WHEN_READY);
			this.needRefreshAction = savedInstanceState.getBoolean(Audio26802.BUNDLE_NEED_REFRESH_ACTION);
			this.playlistExpandable = savedInstanceState.getBoolean(Audio26802.BUNDLE_PLAYLIST_IS_EXPANDABLE);
		}

		this.pendingListSync = false;
		
		if (!Audio26802_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio26802_track_types, R.array.Audio26802_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// A restored dialog passes a maximum age of 0 instead of one day.
				this.loadPlaylist(!this.showingTrackInfo && !dialogRestored ? LIST_REFRESH_MILLISECS : 0);
			} else {
				// Just use the static list for the current activity
				this.playlist = new PlaylistExpander(this)
					.setPlaylistId("Audio26802/playlist_255271_214224_26802")
					.setTracks(this, R.array.Audio26802_track_files, R.array.Audio26802_track_titles, R.array.Audio26802_track_descriptions, R.array.Audio26802_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlayOrder(this.getPlaylistMode())
					.setRepeatMode(this.getRepeatMode())
					.setOwnerClass(this.getClass().getName())
					.build();
				updateList(listView);
			}
		} else {
			// On a fresh start during a running load, expandability is recomputed; after a
			// recreation the bundle values are kept.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio26802_track_types, R.array.Audio26802_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audio26802_PlaylistManager.isExpanding(this)) this.showProgressIndicator();
		}
		
		// Let the volume keys control the music stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onActivityCreated(this);
		
		ActivityInitializer.initialize(this);
		
		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) this.displayRotation = display.getRotation();
	}
	
	/**
	 * Entries use the adapter position as item id and the group as the action, matching
	 * onContextItemSelected. Nothing is added for an index outside the playlist, and the ringtone
	 * entry also needs telephony. A null item still gets a generic title and the optional entries,
	 * but no track info entry.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo iMenuInfo)
	{
		super.onCreateContextMenu(menu, view, iMenuInfo);
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) iMenuInfo;
		int trackIndex = menuInfo.position + this.listOffset;
		if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
			AudioItem item = this.playlist.getItem(trackIndex);
			// Make the song title the context menu title
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneAllowed && this.hasTelephony()) {
				menu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationSoundAllowed) {
				menu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);						
			}
			if (this.alarmSoundAllowed) {
				menu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);						
			}
			if (this.shareAllowed) {
				menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);											
			}
		}
	}

	/**
	 * Managed dialogs are built once per id and refilled by onPrepareDialog, so the track info
	 * view inflated here is reused across showings.
	 */
	@Override
	protected Dialog onCreateDialog(int whichDialog)
	{
		Dialog dialog;
		
		switch (whichDialog) {
		case Audio26802.DIALOG_INFO:
			dialog = DialogFactory.createDialog(this);
			break;
		case Audio26802.DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(this.trackInfoView)
				.setPositiveButton(android.R.string.ok, new LegacyTrackInfoOkListener(this))
				.setOnCancelListener(new LegacyTrackInfoCancelListener(this))
				.create();
			break;
		case Audio26802.DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LegacyTrackInfoProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(whichDialog);
			break;
		}
		return dialog;
	}

	/**
	 * The share intent is built now, so it describes the track current when the menu was created.
	 * The refresh item is kept only when needRefreshAction is set, stored for the spinner, and a
	 * spinner request made earlier is replayed on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (this.showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(this.createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.inflateCommonMenu(inflater, menu);

		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressWhenReady) this.showProgressIndicator();
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any running track info task, stops the ticker, drops the service reference and
	 * clears the background image drawables; unbinding and receiver cleanup happen in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.pendingTrackInfoItem = null;
		if (this.progressTimer != null) {
			this.progressTimer.stop();
		}
		this.audioService = null;
		
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	/**
	 * Adds listOffset to the tapped row; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int trackIndex = position + this.listOffset;
		if (trackIndex >= 0) {
			this.playTrack(trackIndex);
			Analytics.trackEvent("Audio", "Play", "Audio26802");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items left with handled false pass on, first to ActionBarHelper and then to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			this.savePlaybackPosition();
			this.expandPlaylist();

			// Track metrics
			Analytics.trackEvent("Audio", "Refresh", "Audio26802");
			Analytics.trackEvent("Audio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			// Have user select share method
			this.startActivity(this.createShareIntent());
			handled = true;
			break;
		// handled stays false, so ActionBarHelper.handleMenuItem and super also receive these items.
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items are ignored without a playlist and then passed on to ActionBarHelper and
			// super.
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		// Always toasts that there is no current track.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) handled = ActionBarHelper.handleMenuItem(this, item);
		if (!handled) handled = super.onOptionsItemSelected(item);
		return handled;
	}

	/**
	 * Saves the scroll position and current track each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		this.savePlaybackPosition();
		this.retainingConfig = false;
	}
	
	/**
	 * For track info, fills each section from the trackInfo strings, hiding heading, line and text
	 * when a value is null or empty. For the getting-info dialog, starts a background task for
	 * pendingTrackInfoItem: stream details for live items, asset or file details otherwise, with
	 * results going to the callbacks.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			// The dialog is filled only while showingTrackInfo is set and the view exists.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				// Set heading and body separately to make it easy for the user to
				// copy the information to the clipboard
				TextView tv = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						tv.setText(this.trackInfoTitle);
					} else {
						tv.setText(this.getString(R.string.track_has_no_title));
					}
				}
				
				View header = this.trackInfoView.findViewById(R.id.artist_heading);
				View divider = this.trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(this.trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);						
				}
				
				header = this.trackInfoView.findViewById(R.id.album_heading);
				divider = this.trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(this.trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);						
				}
				
				header = this.trackInfoView.findViewById(R.id.year_heading);
				divider = this.trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(this.trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);						
				}
				
				header = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = this.trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(this.trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);						
				}
				
				header = this.trackInfoView.findViewById(R.id.description_heading);
				divider = this.trackInfoView.findViewById(R.id.description_line);
				final TextView tv2 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (tv2 != null) {
						tv2.setText(this.trackInfoDescription);
						tv2.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Reapplies trackInfoScrollY, the offset captured in
							// onSaveInstanceState.
							scrollView.post(new Runnable() { @Override public void run()
							{
								// Scroll after the scrollview has been completely restored
								scrollView.scrollTo(0, trackInfoScrollY);
							}});
						}
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (tv2 != null) tv2.setVisibility(View.GONE);						
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = this.pendingTrackInfoItem;
			if (item != null) {
				if (item.getType().isLive()) {
					this.pendingTrackInfoItem = item;
					// Get the stream's information in the background
					LegacyMetadataCallback callback = new LegacyMetadataCallback(this, item);
					ExpandPlaylistTask streamInfoTask = new ExpandPlaylistTask(callback);
					this.trackInfoTask = streamInfoTask;
					streamInfoTask.execute(new String[] { item.getUri() });
				} else {
					this.pendingTrackInfoItem = item;
					// Asynchronous task requests here; show dialog in the callback
					LegacyTrackInfoCallback callback = new LegacyTrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask audioFileLoader = new AssetTrackInfoTask(callback);
						this.trackInfoTask = audioFileLoader;
						try
						{
							String assetName = item.getUri();
							// Is the file in a folder?
							// Until the playlist is back, the folder is this screen's own.
							String assetFolder = this.playlist != null ? this.playlist.getAudioFolder() : "Audio26802";
							if (assetFolder != null && !"".equals(assetFolder)) {
								assetName = assetFolder + "/" + assetName;
							}
							audioFileLoader.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetName) });
						}
						catch (IOException e)
						{
							// On failure the task and pending item are cleared and the error
							// notice is posted rather than run in place.
							e.printStackTrace();
							this.trackInfoTask = null;
							this.pendingTrackInfoItem = null;
							if (this.uiHandler != null) {
								this.uiHandler.post(new TrackInfoErrorNotifier(this, item));
							}
						}
					} else {
						FileInfoTask loader = new FileInfoTask(callback);
						this.trackInfoTask = loader;
						loader.execute(new String[]{ item.getUri() });
					}
				}
			} else {
				if (this.uiHandler != null) this.uiHandler.post(new TrackInfoMissingNotifier(this));
				Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_INFO) {
			DialogFactory.prepareDialog(dialog);
		}
	}
	
	/**
	 * Ticks the submenu entries matching the stored shuffle and repeat modes each time the menu is
	 * prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Set the check for the play order
		MenuItem item;
		SubMenu submenu;
		MenuItem submenuItem;
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				PlayOrder playMode = this.getPlaylistMode();
				if (playMode == PlayOrder.SEQUENTIAL) {
					submenuItem = submenu.findItem(R.id.shuffle_mode_off);
				} else {
					submenuItem = submenu.findItem(R.id.shuffle_mode_on);
				}
				if (submenuItem != null) {
					submenuItem.setChecked(true);
				}
			}
		}
		
		// Set the check for the repeat mode
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = this.getRepeatMode();
				int resourceId;
				switch (repeatMode) {
				case OFF:
					resourceId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					resourceId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					resourceId = R.id.repeat_mode_all;
					break;
				default:
					resourceId = R.id.repeat_mode_off;
					break;
				}
				submenuItem = submenu.findItem(resourceId);
				if (submenuItem != null) {
					submenuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only expandable lists react: an EXPANDED status expands again and SAVED reloads the file
	 * when it is older than a day; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			PlaylistStatus result = Audio26802_PlaylistManager.readStatus(this);
			if (result == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (result == PlaylistStatus.SAVED) {
				// Reload the saved playlist if it is out of date
				this.loadPlaylist(LIST_REFRESH_MILLISECS);
			}
		}
	}

	/**
	 * The list state is held until onResume applies and clears it, so it is applied only once.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Restore the scroll position if the list has been loaded earlier
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityTracker.onActivityResumed(this);
	}

	/**
	 * Marks a configuration change; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state, pending and showing track info, the info strings, the flags and
	 * the title. The info scroll offset is written only while the dialog is showing; otherwise the
	 * key is absent and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		this.listState = this.getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", this.listState);
		if (this.pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable(Audio26802.BUNDLE_GETTING_TRACK_INFO, this.pendingTrackInfoItem);
		}
		savedInstanceState.putBoolean(Audio26802.BUNDLE_SHOWING_TRACK_INFO, this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(Audio26802.BUNDLE_SCROLL_Y, this.trackInfoScrollY);
			}
		}
		savedInstanceState.putString(Audio26802.BUNDLE_TRACK_INFO_TITLE, this.trackInfoTitle);
		savedInstanceState.putString(Audio26802.BUNDLE_TRACK_INFO_ALBUM, this.trackInfoAlbum);
		savedInstanceState.putString(Audio26802.BUNDLE_TRACK_INFO_ARTIST, this.trackInfoArtist);
		savedInstanceState.putString(Audio26802.BUNDLE_TRACK_INFO_YEAR, this.trackInfoYear);
		savedInstanceState.putString(Audio26802.BUNDLE_TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
		savedInstanceState.putString(Audio26802.BUNDLE_TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
		savedInstanceState.putBoolean(Audio26802.BUNDLE_START_PROGRESS_WHEN_READY, this.progressWhenReady);
		savedInstanceState.putBoolean(Audio26802.BUNDLE_NEED_REFRESH_ACTION, this.needRefreshAction);
		savedInstanceState.putBoolean(Audio26802.BUNDLE_PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);
		savedInstanceState.putString(Audio26802.BUNDLE_STATUS_TEXT, this.statusText);
	}

	/**
	 * Binds the audio service with a START intent and the cache service, each only when not bound
	 * or already requested, then registers the three receivers and refreshes the seek bar with
	 * whatever audioService is already set.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityTracker.onActivityStarted(this);
		
		ActionBarHelper.applyNavigationMode(this.getSupportActionBar(), this.themeIndex);

		// Bind to the audio service
		this.playerType = PodcastPreferences.getPlayerType(this);
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
			this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE); 
		}
		
		// Bind to the cache service, which LegacyCacheServiceConnection points at this screen's
		// cache file
		if (!this.serviceReady && !this.cacheBindRequested) {
			this.cacheBindRequested = true;
			this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (this.audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio26802$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, intentFilter);
			}
		}
		
		if (this.setRingtoneReceiver == null) {
			// Subscribe to SetRingtoneService broadcasts
			IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Audio26802$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				this.registerReceiver(this.setRingtoneReceiver, intentFilter);
			}
		}
		
		if (this.playlistManagerReceiver == null) {
			// Subscribe to PlaylistManager broadcasts
			IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.Audio26802.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26802.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26802.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26802.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26802.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Audio26802$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, intentFilter);
			}
		}
		
		// Without a service reference yet, this only disables the seek bar.
		this.updateSeekBar();
		
		Analytics.startSession(this, "Audio");
	}
	
	/**
	 * Undoes onStart: queues a playlist save unless the manager is already saving or expanding,
	 * unbinds both services, unregisters the receivers and clears cached views so they are looked
	 * up again. The audioService reference itself is kept until onDestroy.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (this.playlistExpandable) {
			if (!Audio26802_PlaylistManager.isSavingOrExpanding(this)) {
				// Queue up a save of the current playlist
				this.savePlaylist();
			}
		}

		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		
		// A bind that hasn't connected yet is unbound too, since bindService was already called
		// for it.
		if (this.serviceBound || this.bindRequested) {
			this.unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		
		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		
		if (this.cacheBindRequested) {
			this.unbindService(this.cacheServiceConnection);
			this.serviceReady = false;
			this.cacheBindRequested = false;
		}
		
		this.trackTitleView = null;
		this.seekBar = null;
		
		// Also clears the deferred spinner flag.
		hideProgressIndicator();
		ActivityTracker.onActivityStopped(this);
		Analytics.endSession(this);
	}
	
	@Override  
	protected void onUserLeaveHint()
	{
	}
}
