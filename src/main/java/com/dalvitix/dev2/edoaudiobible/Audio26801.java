/*
 * Screen that lists one fixed audio playlist and drives its playback through a bound AudioService,
 * with a second bound AudioCacheService for downloads and cached files. The playlist is either
 * built directly from the track resource arrays or, when it is expandable, loaded, expanded and
 * saved by the playlist manager service, whose results arrive as broadcasts. onStart binds both
 * services and registers four receivers, and onStop saves, unbinds and unregisters them, so the
 * service fields are checked for null before use. Repeat and shuffle choices live in a shared
 * preferences file and are applied to both the local playlist and the service's copy. The list
 * scroll position lives in the activity's own preferences.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Audio26801 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sDebug = true;

	/**
	 * -1 means not read yet. onCreate fills it from ActionBarHelper.getNavigationMode, and the
	 * value is then passed to the action bar and title helpers.
	 */
	private int colorTheme = -1;

	/**
	 * Each syncCache call cancels the previous task and replaces it here; onStop cancels it and
	 * drops the reference.
	 */
	private CacheSyncTask5 loadTask;
	/**
	 * The playlist shown in the list. It can be null until the playlist manager delivers one, so
	 * its uses check it first.
	 */
	Playlist playlist;
	/**
	 * True when the track resources call for expansion. Only then is the playlist loaded, saved
	 * and expanded through the manager service, and only then do onRestart and onStop act on it.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, populateList starts track 0 at most once, after both the playlist and the service
	 * are present. onCreate resets it to false.
	 */
	boolean playlistPending;
    /**
     * Display rotation read at the end of onCreate. It stays -1 when no display is returned.
     */
    private int displayRotation = -1;
    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state from the saved bundle or the last save. onResume applies it once and then
     * drops it.
     */
    private Parcelable listState;
	/**
	 * The refresh action item. It is null before the menu is built, or when needRefreshAction
	 * caused the item to be removed.
	 */
	private MenuItem refreshItem;
    /**
     * A pending request to show the refresh spinner. It is kept while refreshItem is null,
     * honoured when onCreateOptionsMenu finds the item, and saved as StartProgressWhenActionReady.
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps the refresh item. It is set true for expandable playlists.
     */
    private boolean needRefreshAction;
    private View trackInfoView;
    /**
     * The track-info fields fill dialog 2 and survive recreation through onSaveInstanceState.
     * trackInfoScrollY holds the dialog's scroll offset.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast shared by setRepeatMode and showToast, so a new message replaces the text of the
     * same toast.
     */
    private Toast toast = null;
	/**
	 * serviceBound reflects the live binding. bindRequested stops onStart from calling bindService
	 * again while a bind is still pending. onStop clears both when a binding exists or was requested.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags gate both the context-menu entries and their handlers for ringtone, notification
	 * sound, alarm sound and sharing.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareAction = true;
	boolean autoRefresh = false;
	/**
	 * Bound to the thread that constructs the activity. onPrepareDialog posts its error runnables
	 * through it, so they run after the dialog preparation returns.
	 */
	private final Handler handler = new Handler();
	
    /**
     * Started when playback pauses and stopped for the other states; onDestroy stops it too.
     */
    ProgressTicker progressTimer = new ProgressTicker(new VisibilityToggleRunner(this));
    /**
     * updateSeekBar posts this on the seek bar 1000 ms ahead while the service plays, removing any
     * earlier copy first.
     */
    Runnable progressRunnable = new PlaybackProgressRunner(this);
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing. It is saved
	 * across recreation, and the audio service receiver compares it with the no_track string.
	 */
	String statusText;
	
	/**
	 * The item that dialog 3 fetches information for. It is saved as GettingTrackInfo and cleared
	 * when the fetch cannot start or the activity is destroyed.
	 */
	AudioItem pendingItem;
	/**
	 * The running info fetch for dialog 3, held as one of three task types; onDestroy cancels it.
	 */
	ExpandTask infoTask;

	private static ActionBarHelper2 sHelper = new ActionBarHelper2();
	
	/**
	 * Null while unbound and after onDestroy. Handlers check it before sending intents to the
	 * service.
	 */
	AudioService audioService;
	private ServiceConnection audioConnection = new PlaybackServiceConnection4(this);
    private Audio26801$AudioServiceReceiver serviceReceiver;
    private Audio26801$PlaylistManagerReceiver playlistReceiver;

    /**
     * Null while unbound. The download and delete context actions then fall back to startService
     * intents.
     */
    AudioCacheService cacheService;
    boolean cacheBound = false;
    private boolean cacheBindRequested = false;
    private ServiceConnection cacheConnection = new CacheServiceConnection12(this);
    private Audio26801$AudioCacheServiceReceiver cacheReceiver;
    
    private Audio26801$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Added to list row positions to turn them into playlist indices in row clicks and the context
     * menu.
     */
    private int listOffset;
    PendingTask expandTask;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches control-bar clicks by view id. Play, pause and stop reach the audio service only
	 * when it is bound. Prev and next steer the service when it plays this playlist and otherwise
	 * only move the local current index.
	 */
	@Override
	public void onClick(View v) {
		if(v != null) {
			int id = v.getId();
			if(id == R.id.play) {
				if(audioService != null) {
					// The playlist and player type are set before the play intent, so TRACK_INDEX
					// is read against this playlist. With no playlist the index sent is 0.
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					Intent intent = new Intent(audioService.getPlayAction(), (Uri) null, this, audioService.getClass());
		    		intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
		    		intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", (int) 0);
			        startService(intent);
					
					Analytics.trackEvent("Audio", "Play", "Audio26801");
				}
			} else if(id == R.id.pause) {
				if(audioService != null) {
					startService(new Intent(audioService.getPauseAction(), (Uri) null, this, audioService.getClass()));
				}
			} else if(id == R.id.stop) {
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), (Uri) null, this, audioService.getClass()));
				}
			} else if(id == R.id.prev) {
				// When the service is on another playlist, only the local index moves and the list
				// is redrawn to mark the new current row; nothing plays.
				if(isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getRewindAction(), (Uri) null, this, audioService.getClass()));
				} else if(playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.next) {
				if(isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getSkipAction(), (Uri) null, this, audioService.getClass()));
				} else if(playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders. Any order other than SEQUENTIAL counts as on, so
				// the click turns shuffle off.
				if(getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if(id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. setRepeatMode persists
				// and announces each step.
				switch(repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * Handles context-menu picks: the item id carries the row position and the group id carries
	 * the action. For example, row 2 with listOffset 0 and group 14 plays playlist index 2. Known
	 * groups return true, unknown groups go straight to the superclass, and an id of -1 is passed
	 * on unhandled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
	    int index = item.getItemId();
	    if(index != -1) {
	    	index += listOffset;
	    	int type = item.getGroupId();
            switch (type) {
	            // Groups 1 to 3 act only while the matching permission flag holds. setAsRingtone
	            // then checks storage, the index and the item type.
	            case 1:
	            	if(ringtoneAllowed)
	            		setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
	    	        break;
	            case 2:
	            	if(notificationAllowed)
	            		setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	    	        break;
	            case 3:
	            	if(alarmAllowed)
	            		setAsRingtone(index, RingtoneManager.TYPE_ALARM);
	            	break;
	    	    case 4:
	    	    	// Builds a plain-text ACTION_SEND for the chosen item. When the built text is
	    	    	// empty, the listening_to string is filled with the action-bar title instead.
	    	    	// A missing playlist or item shows an error toast and sends nothing.
	    	    	if(shareAllowed) {
	    	    		Intent intent = null;
						if(playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if(audioItem != null) {
								String listeningToText = "";
								String text = buildNowPlayingText(audioItem);
								if(text == null || text.length() == 0) {
									text = ActionBarHelper.getTitle(this, colorTheme);
									listeningToText = getString(R.string.listening_to, text);
								} else {
									listeningToText = text;
								}
								intent = new Intent(Intent.ACTION_SEND);
				                intent.setType("text/plain");
				                intent.putExtra(Intent.EXTRA_TEXT, listeningToText);
							} else {
	    	        			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    	        		}
	    	        	} else {
	    	        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	        	}
	    	    		if(intent != null)
				        	startActivity(intent);
	    	    	}
	    	    	break;
	    	    case 6:
	    	    	AudioItem audioItem = null;
	    	    	if(playlist != null) {
						audioItem = playlist.getItem(index);
						if(audioItem != null) {
							audioItem.getType().isLive();
							// Stored so that onPrepareDialog for dialog 3 knows which item to
							// fetch. showDialog(3) then triggers that preparation.
							pendingItem = audioItem;
							showDialog(3);
						}
	    	    	}
	    	    	break;
	    	   case 11:
	    	    	audioItem = null;
	    	    	if(playlist != null) {
						audioItem = playlist.getItem(index);
						if(audioItem != null && audioItem.isDownloadable()) {
							MediaType type2 = audioItem.getType();
							// Items for which getType().isLive() holds are skipped; setAsRingtone uses the
							// same test before refusing an item.
							if(type2.isLive())
								break;
							// A bound cache service takes the request directly. Otherwise an
							// intent starts the service with the same URI and an AUTOPLAY extra of
							// true, the same value as the third argument above.
							if(cacheService != null) {
								cacheService.requestDownload(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", (Uri)null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Audio", "Play", "Audio26801");
	    	    		}
	    	    	}
	    	    	break;
	    	    case 12:
	    	    	audioItem = null;
	    	    	if(playlist != null) {
						audioItem = playlist.getItem(index);
						if(audioItem != null && audioItem.isDownloadable()) {
							MediaType type2 = audioItem.getType();
							if(type2.isLive())
								break;
							// Same path as group 11, with false where group 11 passes true.
							if(cacheService != null) {
								cacheService.requestDownload(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", (Uri)null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
								startService(intent);
							}
	    	    		}
	    	    	}
	    	    	break;
	    	    case 13:
	    	    	// Cancelling needs a bound cache service; without one this pick does nothing.
	    	    	if(playlist != null && cacheService != null) {
		    	    	audioItem = playlist.getItem(index);
		    	    	if(audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
	    	        	}
	    	    	}
	    	    	break;
	    	    // Groups 14 and 15 both play the chosen row through playTrack and log the same
	    	    // event.
	    	    case 14:
	                playTrack(index);
	    	    	Analytics.trackEvent("Audio", "Play", "Audio26801");
                	break;
	    	    case 15:
	    	    	playTrack(index);
	    	    	Analytics.trackEvent("Audio", "Play", "Audio26801");
                	break;
	    	    case 16:
	    	    	if(audioService != null && playlist != null) {
	    	    		// Acts only when the service is on this playlist and playlist.isCurrentIndex(index)
	    	    		// holds for the chosen row.
	    	    		if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
		    	    		audioService.setPlayerType(0);
		    	    		audioService.setAutoPlay(false);
		    	    		startService(new Intent(audioService.getPauseAction(), (Uri)null, this, audioService.getClass()));
	    	    		}
	    	    	}
		    	    break;
	    	    case 17:
	    	    	// Group 17 sends stop instead of pause, under the same test as group 16.
	    	    	if(audioService != null && playlist != null) {
	    	    		if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
		    	    		audioService.setPlayerType(0);
		    	    		audioService.setAutoPlay(false);
		    	    		startService(new Intent(audioService.getStopAction(), (Uri)null, this, audioService.getClass()));
	    	    		}
	    	    	}
		    	    break;
	    	    case 18:
	    	    	// Rewinds the chosen item to 0. If it is the current item of this playlist in
	    	    	// the service, the service also seeks to 0. With a bound cache service, any
	    	    	// item gets its cache position set to 0. The list is redrawn only if something
	    	    	// changed.
	    	    	if(audioService != null && playlist != null) {
	    	    		boolean playlistChanged = false;
	    	    		boolean cacheChanged = false;
	    	    		if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
	    	    			playlistChanged = true;
		    	    		audioService.setPlayerType(0);
	    	    			audioService.setAutoPlay(false);
	    	    			audioService.seekTo(0);
		    	    		if(cacheService != null) {
			    		    	cacheService.setItemIndex(playlist.getItemUri(index), 0);
			    		    	cacheChanged = true;
		    	    		}
	    	    		} else if(cacheService != null) {
		    		    	cacheService.setItemIndex(playlist.getItemUri(index), 0);
		    		    	cacheChanged = true;
	    	    		}
	    	    		if(playlistChanged || cacheChanged) {
	    	                BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    	                if(adapter != null)
	    	                	adapter.notifyDataSetChanged();
	    	    		}
	    	    	}
		    	    break;
	    	    case 19:
	    	    	if(playlist != null) {
	    	    		audioItem = playlist.getItem(index);
	    		    	if(audioItem != null) {
	    		    		// Deletes the cached file directly through a bound service, or through
	    		    		// a DELETE intent that starts the cache service.
	    		    		if(cacheService != null) {
	    		    			cacheService.deleteItem(audioItem.getUri());
	    		    		} else {
	    		    			Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE", (Uri)null, getApplicationContext(), AudioCacheService.class);
	    		    			intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
	    		    			startService(intent);
	    		    		}
		    	    	}
	    	    	}
	    	    	break;
	    	    default:
	    	        // Returns here so that unknown groups skip the result = true below.
	    	        return super.onContextItemSelected(item);
	    	}
	    	result = true;
	    } else {
	    	result = super.onContextItemSelected(item);
	    }
	    return result;
	}

    /**
     * Builds the screen: inflates the control bar into its stub, wires the buttons, sets up the
     * action bar and restores saved dialog and title state. It then either starts loading the
     * saved playlist or builds the playlist straight from the resource arrays. Service binding
     * waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if(stub != null) {
	        stub.setLayoutResource(R.layout.music_controls);
	        // With no inflated id the inflated controls keep the id given in their own layout.
	        stub.setInflatedId(View.NO_ID);
	        View inflated = stub.inflate();
	        // With no inflated view the stub is hidden. Later lookups of the control views then
	        // return null, which the setters check for.
	        if(inflated == null) {
	        	stub.setVisibility(View.GONE);
	        } else {
	        	TextView view = (TextView) inflated.findViewById(R.id.track_title);
	            if(view != null) {
	            	// ColorParser.parse can throw IllegalArgumentException; the layout's own color
	            	// then stays.
	            	try {
						view.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Do nothing
					}
	            }
	        }
        }
        
        // Buttons are looked up only when not already held; updatePlayPauseButtons uses the same
        // lazy lookup.
        if(playButton == null)
        	playButton = (ImageButton) findViewById(R.id.play);
        if(playButton != null)
        	playButton.setOnClickListener(this);
        if(pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if(pauseButton != null)
        	pauseButton.setOnClickListener(this);
        
    	ImageButton button = (ImageButton) findViewById(R.id.prev);
        if(button != null)
        	button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.next);
        if(button != null)
        	button.setOnClickListener(this);
        
        View view = (View) findViewById(R.id.indicator_shuffle_box);
        if(view != null)
        	view.setOnClickListener(this);
        	
        view = (View) findViewById(R.id.indicator_repeat_box);
        if(view != null)
        	view.setOnClickListener(this);
        
        Analytics.initialize((Context) this);
        
        if(colorTheme == -1) {
        	colorTheme = ActionBarHelper.getNavigationMode(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
	        ActionBarHelper.setupActionBar(actionBar, false, sHelper.shouldUseHomeAsUp(this, "list"));
	        ActionBarHelper.setUpNavigation(this, actionBar, colorTheme);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
    	if(backgroundImage != null) {
    		ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio26801_background_image);
    	}
    	
    	// True when dialog 3 was fetching (a pendingItem was saved) or dialog 2 was showing. It
    	// shortens the playlist load below.
    	boolean showingTrackInfoOrGettingTrackInfo = false;
        if(savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    		showingTrackInfoOrGettingTrackInfo = pendingItem != null || showingTrackInfo;
    		
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		
    		// The last status text goes back into the title before any broadcast arrives.
    		statusText = savedInstanceState.getString("StatusText");
    		if(statusText != null) 
    			setTrackTitle(statusText);
    		
    		refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
    	// Cleared on every create, so a pending auto-start never carries over.
    	playlistPending = false;
        // Branches on whether the manager service is already busy. If not, the playlist is loaded
        // from its file or built from resources. If it is busy, its result arrives as a broadcast,
        // and only the flags and the spinner are restored here.
        if(!Audio26801_PlaylistManager.isLoadingOrExpanding(this)) {
    		playlistExpandable = Playlist.isExpandable(this, R.array.Audio26801_track_types, R.array.Audio26801_track_files);
    		if(playlistExpandable) {
    			needRefreshAction = true;
    			
    			// DateUtils.DAY_IN_MILLIS is 86,400,000 ms, so the MAX_AGE extra allows a file up
    			// to one day old. The value becomes 0 while track info is involved.
    			long maxAgeMillisecs = DateUtils.DAY_IN_MILLIS;
    			// Maximum age 0 while the track info is shown or being fetched
    			if(showingTrackInfo || showingTrackInfoOrGettingTrackInfo)
    				maxAgeMillisecs = 0;
    			
    			startPlaylistLoad(maxAgeMillisecs);
    		} else {
        		// A non-expandable playlist is built from all four resource arrays at once and
        		// shown immediately, using repeat mode and order from the preferences. The manager
        		// service is not used.
        		playlist = new PlaylistExpander(this).setPlaylistId("Audio26801/playlist_255271_214224_26801")
        				.setTracks(this, R.array.Audio26801_track_files, R.array.Audio26801_track_titles, R.array.Audio26801_track_descriptions, R.array.Audio26801_track_types)
        				.setExpandMode(ExpandMode.AUTOMATIC)
        				.setPlayOrder(getPlaylistMode())
        				.setRepeatMode(getRepeatMode())
        				.setOwnerClass(getClass().getName())
        				.build();
        		populateList(listView);
    		}
        } else {
			// On a fresh start the flags are computed here; after recreation the values restored
			// above stand.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio26801_track_types, R.array.Audio26801_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Audio26801_PlaylistManager.isExpanding(this)) {
				// An expansion already under way gets its spinner back. If the menu is not built
				// yet, this is deferred through the refreshing flag.
				showRefreshProgress();
			}
        }
        
        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onActivityCreated(this);
        ActivityInitializer.initialize(this);
        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null)
        	displayRotation = display.getRotation(); 
    }

    /**
     * Each entry's id is the row position, not the playlist index; onContextItemSelected adds
     * listOffset back. The header uses the item's title, and the track-info entry (group 6) is
     * added only for a non-null item. The ringtone entry also needs canSetRingtone().
     */
    @Override 
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if(playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if(item != null) {
            	menu.setHeaderTitle(item.getTitle());
            	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
            	menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneAllowed) {
            	if(canSetRingtone())
            		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if(notificationAllowed)
            	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmAllowed)
            	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareAllowed)
        		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

	/**
	 * Dialog 0 comes from DialogFactory. Dialog 2 shows track info in a freshly inflated view,
	 * kept in trackInfoView for onPrepareDialog. Dialog 3 is an indeterminate progress dialog
	 * shown while info is fetched. Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 0:
			return DialogFactory.createDialog(this);
		
		case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            
            return new AlertDialog.Builder(this)
        			.setTitle(R.string.track_info_dialog_title)
        			.setView(trackInfoView)
        			.setPositiveButton(android.R.string.ok, new InfoDialogClickListener(this))
					.setOnCancelListener(new InfoDialogCancelListener(this))
        			.create();
    
		case 3:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new MetadataDialogCancelListener(this));
            return dialog;
		}
        return super.onCreateDialog(id);
    }

	/**
	 * Share is wired to a ShareActionProvider that keeps its history in share_history.xml and
	 * starts with the current share text. The refresh item exists only when needRefreshAction
	 * holds. A spinner request held in refreshing is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareAction) {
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
		
		if(needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if(refreshing)
				showRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info fetch, stops the ticker and drops the service and background image
	 * references. Unbinding and receiver removal already happen in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onActivityDestroyed(this);
		super.onDestroy();
		
		if(infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		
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
	
	/**
	 * Plays the tapped row; with listOffset 0, tapping position 3 plays index 3. A negative index
	 * is ignored.
	 */
	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) {
		int index = listOffset + position;
		if(index >= 0) {
	        playTrack(index);
	    	Analytics.trackEvent("Audio", "Play", "Audio26801");
	    }
	    super.onListItemClick(list, v, position, id);
	}

	/**
	 * Items this screen handles set result. Any other item goes first to the shared action-bar
	 * handler and then to the superclass. The shuffle items leave result false, so they also reach
	 * those handlers after the mode is set.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if(audioService != null) {
				startService(new Intent(audioService.getStopAction(), (Uri)null, this, audioService.getClass()));
			}
			result = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first, so populateList can restore it when the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio26801");
			// The event is logged twice, once with this screen's label and once without one.
			Analytics.trackEvent("Audio", "Refresh", null);
			result = true;
			break;
			
		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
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
				result = true;
			}
			break;
		
		case R.id.repeat_mode_single:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
			
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		
		if(!result) {
			result = ActionBarHelper.handleMenuItem(this, item);
			
			if(!result) {
				result = super.onOptionsItemSelected(item);
			}
		}
		
		return result;
	}

	/**
	 * Saves the scroll position, player state and current track to the activity preferences on
	 * every pause.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onActivityPaused(this);
		super.onPause();
		
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Fills a dialog each time it is shown. Dialog 2 copies the track-info fields into its view,
	 * and dialog 3 starts the background fetch for pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch(id) {
		case 0:
			DialogFactory.prepareDialog(dialog);
			break;

		case 2:
			// After the title, each of the five sections follows one rule: heading, line and text
			// are visible when the value is non-empty and GONE otherwise. An empty title shows
			// track_has_no_title instead.
			if(showingTrackInfo && trackInfoView != null) {
	    		TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
	            if(text != null) {
	            	if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
	    				text.setText(trackInfoTitle);
	    			} else {
	    				text.setText(getString(R.string.track_has_no_title));
	    			}
	            }
	    		View separator = (View) trackInfoView.findViewById(R.id.artist_heading);
	            View line = (View) trackInfoView.findViewById(R.id.artist_line);
	    		text = (TextView) trackInfoView.findViewById(R.id.artist_text);
	    		if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
	    			if(separator != null)
	    				separator.setVisibility(View.VISIBLE);
	    			if(line != null)
	    				line.setVisibility(View.VISIBLE);
	            	if(text != null) {
	            		text.setText(trackInfoArtist);
	            		text.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	if(separator != null)
	            		separator.setVisibility(View.GONE);
	            	if(line != null)
	            		line.setVisibility(View.GONE);
	            	if(text != null)
	            		text.setVisibility(View.GONE);
	            }
	            separator = (View) trackInfoView.findViewById(R.id.album_heading);
	            line = (View) trackInfoView.findViewById(R.id.album_line);
	    		text = (TextView) trackInfoView.findViewById(R.id.album_text);
	    		if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	    			if(separator != null)
	    				separator.setVisibility(View.VISIBLE);
	    			if(line != null)
	    				line.setVisibility(View.VISIBLE);
	            	if(text != null) {
	            		text.setText(trackInfoAlbum);
	            		text.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	if(separator != null)
	            		separator.setVisibility(View.GONE);
	            	if(line != null)
	            		line.setVisibility(View.GONE);
	            	if(text != null)
	            		text.setVisibility(View.GONE);
	            }
	            separator = (View) trackInfoView.findViewById(R.id.year_heading);
	            line = (View) trackInfoView.findViewById(R.id.year_line);
	    		text = (TextView) trackInfoView.findViewById(R.id.year_text);
	    		if(trackInfoYear != null && trackInfoYear.length() > 0) {
	    			if(separator != null)
	    				separator.setVisibility(View.VISIBLE);
	    			if(line != null)
	    				line.setVisibility(View.VISIBLE);
	            	if(text != null) {
	            		text.setText(trackInfoYear);
	            		text.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	if(separator != null)
	            		separator.setVisibility(View.GONE);
	            	if(line != null)
	            		line.setVisibility(View.GONE);
	            	if(text != null)
	            		text.setVisibility(View.GONE);
	            }
	    		separator = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
	            line = (View) trackInfoView.findViewById(R.id.shoutcast_line);
	    		text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	    		if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	    			if(separator != null)
	    				separator.setVisibility(View.VISIBLE);
	    			if(line != null)
	    				line.setVisibility(View.VISIBLE);
	            	if(text != null) {
	            		text.setText(trackInfoShoutcast);
	            		text.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	if(separator != null)
	            		separator.setVisibility(View.GONE);
	            	if(line != null)
	            		line.setVisibility(View.GONE);
	            	if(text != null)
	            		text.setVisibility(View.GONE);
	            }
	    		separator = (View) trackInfoView.findViewById(R.id.description_heading);
	            line = (View) trackInfoView.findViewById(R.id.description_line);
	    		text = (TextView) trackInfoView.findViewById(R.id.description_text);
	    		if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
	    			if(separator != null)
	    				separator.setVisibility(View.VISIBLE);
	    			if(line != null)
	    				line.setVisibility(View.VISIBLE);
	            	if(text != null) {
	            		text.setText(trackInfoDescription);
	            		text.setVisibility(View.VISIBLE);
		            	// The scroll offset is applied by a posted runnable, so it runs after this
		            	// method returns and the dialog content is in place.
		            	ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		            	if(scrollview != null) {
		            		scrollview.post(new ScrollToPositionRunner(this, scrollview));
		            	}
	            	}
	            } else {
	            	if(separator != null)
	            		separator.setVisibility(View.GONE);
	            	if(line != null)
	            		line.setVisibility(View.GONE);
	            	if(text != null)
	            		text.setVisibility(View.GONE);
	            }
	        }
			
			break;
		
		case 3:
			// Without a pendingItem, dialog 3 posts a runnable through the handler instead of
			// fetching and logs the failure.
			if(pendingItem != null) {
        		MediaType type = pendingItem.getType();
        		// Items for which getType().isLive() holds are looked up from item.getUri() with
        		// ExpandPlaylistTask; others are read from an asset or a file.
        		if(type.isLive()) {
        			AudioItem item = pendingItem;
        			pendingItem = item;
        			MediaTrackInfoListener listener = new MediaTrackInfoListener(this, item);
        			infoTask = new ExpandPlaylistTask(listener);
        			((ExpandPlaylistTask) infoTask).execute(item.getUri());
        		} else {
        			AudioItem item = pendingItem;
        			pendingItem = item;
        			TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
                	// Assets are opened as file descriptors on this thread. An IOException cancels
                	// the fetch, clears pendingItem and posts TrackInfoErrorRunner for the item.
                	if(item.isAsset()) {
                		infoTask = new AssetTrackInfoTask(callback);
                		try {
                			String fileUri = item.getUri();
                			// A non-empty playlist folder is prefixed to the asset path, e.g.
                			// folder Audio26801 and file a.mp3 give Audio26801/a.mp3.
                			// Until the playlist is back, the folder is this screen's own.
                			String folder = playlist != null ? playlist.getAudioFolder() : "Audio26801";
                			if(folder != null && !"".equals(folder))
                				fileUri = folder + "/" + fileUri;
							((AssetTrackInfoTask) infoTask).execute(getAssets().openFd(fileUri));
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if(handler != null)
								handler.post(new TrackInfoErrorRunner(this, item));
						}
                	} else {
                		infoTask = new FileInfoTask(callback);
                		((FileInfoTask) infoTask).execute(item.getUri());
                	}
        		}
        	} else {
        		if(handler != null)
    				handler.post(new UnableToGetInfoToast2(this));
        		Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");        		
        	}
			
			break;
		}
	}

	/**
	 * Checks the submenu entries matching the current order and repeat mode each time the menu
	 * opens. An unknown repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
        if(item != null) {
        	SubMenu submenu = item.getSubMenu();
            if(submenu != null) {
        		PlayOrder playOrder = getPlaylistMode();
        		item = submenu.findItem(playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        		if(item != null) {
	        		item.setChecked(true);
	            }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if(item != null) {
        	SubMenu submenu = item.getSubMenu();
            if(submenu != null) {
            	int m = R.id.repeat_mode_off;
            	RepeatMode repeatMode = getRepeatMode();
				switch(repeatMode) {
					case OFF:
						m =  R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						m =  R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						m =  R.id.repeat_mode_all;
						break;
					default:
						m =  R.id.repeat_mode_off;
						break;
				}
            	item = submenu.findItem(m);
        		if(item != null) {
	        		item.setChecked(true);
	            }
        	}
        }
        
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are refreshed on restart. Statuses other than EXPANDED and
		// SAVED do nothing.
		if(playlistExpandable) {
			ActivityTracker.onActivityRestarted();
			// Expand again or reload the saved playlist, depending on the manager's last status
			PlaylistStatus playlistStatus = Audio26801_PlaylistManager.readStatus(this);
			if(playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(playlistStatus == PlaylistStatus.SAVED) {
				startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * The list state is kept until onResume, which applies it once and drops it.
	 */
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);  
        
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
	protected void onResume() {
        super.onResume();
		
        if(listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        } 
        
        ActivityTracker.onActivityResumed(this);
	}

	/**
	 * Set when the system retains state for recreation; the next onPause clears it.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes every key that onCreate reads back, plus listState for onRestoreInstanceState.
	 * TrackInfoScrollY is written only while dialog 2 shows, taken from the view's current offset;
	 * otherwise onCreate falls back to 0.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The state is also kept in listState, so a resume without recreation applies the state
        // just taken.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if(pendingItem != null)
        	outState.putParcelable("GettingTrackInfo", pendingItem);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services and registers the four receivers. Each step is guarded,
     * so a second onStart before onStop does not bind or register twice. Both binds use
     * BIND_AUTO_CREATE, so the services start if they are not running. updateSeekBar runs last and
     * disables the seek bar while the audio service is not yet connected.
     */
    @Override
	protected void onStart() {
	    super.onStart();
	    
	    ActivityTracker.onActivityStarted(this);
	    
	    ActionBarHelper.applyNavigationMode(getSupportActionBar(), colorTheme);
	    
	    // Read again on every start, so a preference change made elsewhere applies when the screen
	    // returns.
	    playerType = PodcastPreferences.getPlayerType(this);
		
		if(!serviceBound && !bindRequested) {
			bindRequested = true;
	    	// The bind intent carries the START action and player type 0. If no binding exists,
	    	// playTrack binds later with its own play intent.
	    	Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START", (Uri)null, this, AudioService.class);
	        intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", (int) 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		
		if(!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		
		if(serviceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        serviceReceiver = new Audio26801$AudioServiceReceiver(this);
	        if(serviceReceiver != null)
	        	registerReceiver(serviceReceiver, intentFilter);
		}
	    
		if(ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio26801$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentFilter);
		}
		
		if(playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio26801$PlaylistManagerReceiver(this);
			if(playlistReceiver != null)
				registerReceiver(playlistReceiver, intentFilter);
		}
		
		if(cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio26801$AudioCacheServiceReceiver();
			// This receiver gets the activity through its field rather than its constructor, so
			// the field is set before registration.
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, intentFilter);
		}
		
		updateSeekBar();
	    
		Analytics.startSession(this, "Audio");
	}

	/**
	 * Undoes onStart in the same pairs. An expandable playlist is saved, the cache sync is
	 * cancelled, both services are unbound and every receiver is unregistered. The title and seek
	 * bar references are dropped so the next start looks them up again, and the refresh spinner is
	 * hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Skipped while the manager is saving or expanding, so no second save request overlaps a
		// running one.
		if(playlistExpandable && !Audio26801_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if(loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
				
		if(serviceBound || bindRequested) {
			unbindService(audioConnection);
		    serviceBound = false;
		    bindRequested = false;
		}
		
	    if(serviceReceiver != null) {
	        unregisterReceiver(serviceReceiver);
	        serviceReceiver = null;
	    }
	    
	    if(ringtoneReceiver != null) {
	        unregisterReceiver(ringtoneReceiver);
	        ringtoneReceiver = null;
	    }
	    
		if(playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// The cache binding is released only when a bind was requested; cacheBound alone does not
		// trigger it.
		if(cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
		}
		
		if(cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;
        
        hideRefreshProgress();
        ActivityTracker.onActivityStopped(this);
        Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

    /**
     * Read by the service connection and the progress runner, which ignore the value.
     */
    boolean refreshState() {
    	return false;
    }
    
    /**
     * The service's auto-play flag, set when it connects.
     */
    boolean getPlayMode() {
    	return sDebug;
    }
    
    /**
     * Runs a new CacheSyncTask5 over the playlist, in place of one still running.
     */
    final void syncCache() {
    	if(loadTask != null) {
    		loadTask.cancel(true);
    	}
    	loadTask = new CacheSyncTask5();
    	// The task reads the activity through this field, so it is set before execute().
    	loadTask.activity = this;
    	loadTask.execute();
    }
    
    /**
     * Hands the current playlist to the playlist manager service to be saved.
     */
    final void savePlaylist() {
    	Intent intent = new Intent("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.action.SAVE", null, this, Audio26801_PlaylistManager.class);
    	intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26801_playlist.json");
    	// The playlist reaches the manager through its static current playlist; the intent carries
    	// only the file name.
    	Audio26801_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
    }

    /**
     * Asks the playlist manager service to expand the playlist from the track
     * resources and save it afterwards.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio26801_PlaylistManager.class);
    	
    	// Built with id, modes and owner but without tracks. The track files, titles, descriptions
    	// and types travel as resource ids in the intent, and SAVE_AFTER_EXPANDING asks for the
    	// result to be saved under the same file name.
    	Playlist currentPlaylist = new PlaylistExpander(this).setPlaylistId("Audio26801/playlist_255271_214224_26801")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
    	if(currentPlaylist != null) {
    		Audio26801_PlaylistManager.setCurrentPlaylist(currentPlaylist);
    		intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio26801_track_files);
    		intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio26801_track_titles);
    		intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio26801_track_descriptions);
    		intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio26801_track_types);
    		intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26801_playlist.json");
    		intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
    	
    		showRefreshProgress();
    	} else {
    		// A null build shows an error and redraws the list with the current playlist.
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		populateList(getListView());
    	}
    }
    
    /**
     * Asks the playlist manager service to load the saved playlist. The result
     * arrives as a broadcast picked up by the playlist manager receiver.
     * 
     * @param maxPlaylistAgeMillisecs	Max age allowed for the playlist file.
     */
    private void startPlaylistLoad(long maxPlaylistAgeMillisecs) {
    	// A PLAYLIST_NOT_LOADED reply makes the receiver call expandPlaylist, so an unusable file
    	// leads to expansion.
    	Intent intent = new Intent("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.action.LOAD", null, this, Audio26801_PlaylistManager.class);
    	intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26801_playlist.json");
    	intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAgeMillisecs);
    	startService(intent);
    }
    
    /**
     * Shows the playlist in the list and restores the saved list position.
     * 
     * @param listView	Displays the Playlist as a ListView.
     */
    void populateList(final ListView listView) {
    	if(listView != null) {
	    	// The adapter is created once and afterwards only given the new playlist, so the same
	    	// adapter stays in place for notifyDataSetChanged callers.
	    	if(getListAdapter() == null) {
	        	setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio26801));
	        } else {
	        	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	        	if(adapter != null) {
	        		adapter.setPlaylist(playlist);
	        	}
	        }
	        
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    	if(settings != null) {
	    		// Restores the position written by saveListPosition. For example, listIndex 5 and
	    		// listTop -30 put row 5's top 30 px above the list's top edge.
	    		int listIndex = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
	    		getListView().setSelectionFromTop(listIndex, top);
			}
	    	
	    	// playlistPending starts track 0 at most once. It does so only when the service's shouldAutoPlay()
	    	// holds, or when shouldAutoPlayNewPlaylist() holds while the service is on another playlist.
	    	if(playlistPending && playlist != null && audioService != null) {
	    		boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if(audioService.shouldAutoPlay() || (audioService.shouldAutoPlayNewPlaylist() && !isPlayingThisPlaylist))
					playTrack(0);
				playlistPending = false;
			}
    	}
    }

    /**
     * Passes the given playlist to the audio service, carrying over the
     * service's current track and player state.
     * 
     * @param newPlaylist
     */
    void updateServicePlaylist(Playlist newPlaylist) {
    	if(audioService != null && newPlaylist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if(servicePlaylist != null) {
    			Playlist.prepareComparison();
    			// When the service already holds this activity's playlist, the index search is
    			// skipped and only the player state is copied. Otherwise a service playlist that
    			// does not match newPlaylist is left alone, and the method returns without handing
    			// anything over.
    			if(!servicePlaylist.equals((Object) playlist)) {
    				if(!servicePlaylist.matches(newPlaylist))
    					return;
    				// Picks the index to carry over: the service playlist's own index, unless it
    				// is -1 or no longer matches the service's item. In that case the item is
    				// looked up in the new playlist, first by item and then by its getUri() value,
    				// giving -1 when absent.
    				int trackIndex = servicePlaylist.getCurrentIndex();
    				// For example, service index 4 that still holds the service's current item
    				// carries over 4. Index -1, with that item at position 7 of newPlaylist,
    				// carries over 7.
    				if(trackIndex == -1 || !AudioItem.areEqual(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
    					AudioItem item = audioService.getCurrentItem();
    					if(item != null) {
    						trackIndex = newPlaylist.indexOf(item);
    						if(trackIndex == -1) {
    							trackIndex = newPlaylist.indexOfUri(item.getUri());
    						}
    					} else {
    						trackIndex = -1;
    					}
    				}
    				// The index is applied only when newPlaylist.isValidIndex accepts it.
    				if(newPlaylist.isValidIndex(trackIndex)) {
    					newPlaylist.setCurrentIndex(trackIndex);
    				}
    			}
    			// The service's player state is copied even when the service already held this
    			// activity's playlist.
    			newPlaylist.setPlayerState(audioService.getPlayerState());
    		}
    		// Also reached when the service has no playlist yet; newPlaylist is then handed over
    		// without index or state changes.
    		audioService.setPlaylist(newPlaylist);
    		audioService.setPlayerType(0);
    	}
    }
	
	/**
	 * Start playing the selected song.
	 * 
	 * @param index
	 */
	void playTrack(int index) {
		// playlist.setCurrentIndex(index) runs before the adapter lookup. Nothing is sent to the service unless
		// the adapter has an item at index.
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}
				
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		// The service gets the whole playlist with auto-play off, then a play intent for the
		// index. Clearing trackTitleView makes the next updateSeekBar reload the title from the
		// service.
		if(item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(0);
			audioService.setAutoPlay(false);
    		Intent intent = new Intent(audioService.getPlayAction(), (Uri)null, this, audioService.getClass());
    		intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", index);
	        startService(intent);
	        trackTitleView = null;
	        
	        // Without a binding, the play intent itself is used to bind, and bindRequested stops
	        // onStart from binding again. With a binding, the seek bar updates right away.
	        if(!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else { 
		        updateSeekBar();
			}
		}
	}
	
    /**
     * Shows the total time of the current track.
     * 
     * @param time
     */
    private void setTotalTime(String time) {
    	// Looked up lazily and kept. A missing view makes the call do nothing; setCurrentTime and
    	// setTrackTitle follow the same pattern.
    	if(timeTotal == null) {
    		timeTotal = (TextView) findViewById(R.id.time_total);
    	}
    	if(timeTotal != null) {
    		timeTotal.setText(time);
    	}
    }
	
    /**
     * Shows the elapsed time of the current track.
     * 
     * @param time
     */
    void setCurrentTime(String time) {
    	if(timeCurrent == null) {
    		timeCurrent = (TextView) findViewById(R.id.time_current);
    	}
    	if(timeCurrent != null) {
    		timeCurrent.setText(time);
    	}
    }
    
    /**
     * Shows the given status text in the track title view.
     * 
     * @param text
     */
    final void setTrackTitle(String text) {
		// statusText is stored first, so the text survives even when the view is missing and
		// onSaveInstanceState can keep it.
		this.statusText = text;
		if(trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
		if(trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

    /**
     * Shows the spinner in the refresh item if it exists; otherwise it records the request in
     * refreshing for onCreateOptionsMenu.
     */
    private void showRefreshProgress() { 
        if(refreshItem != null) {  
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);  
            refreshing = false;  
        } else {
        	refreshing = true;
        }  
    }  

    /**
     * Also clears any pending request, so a spinner asked for before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() { 
        if(refreshItem != null) {  
            refreshItem.setActionView(null); 
        }
        refreshing = false;  
    } 
    
    /**
     * Updates the seekbar.
     */
    final void updateSeekBar() {
		// Looked up on every call, because onStop nulls seekBar. The bar is enabled only while the
		// service plays this playlist; otherwise it is disabled and left as it is.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if(seekBar != null) {
			if(audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if(audioService.hasCurrentTrack()) {
					// The maximum is the service's duration, in the same units as the positions
					// used for progress.
					seekBar.setMax(audioService.getDuration());
					// The title is reloaded from the service only when its view reference was
					// dropped, by onStop or by playTrack.
					if(trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPostion = audioService.getCurrentPosition();
					// -1 stands for an unknown position and shows as progress 0 and 0:00.
					if(currentPostion != -1) {
						seekBar.setProgress(currentPostion);
						setCurrentTime(TimeFormatter.format(currentPostion));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if(totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					// Removing first keeps at most one progress runnable pending on the bar,
					// however often this method runs.
					seekBar.removeCallbacks(progressRunnable);
					if(audioService.isPlaying()) {
						// While isPlaying() holds, progressRunnable is scheduled 1000 ms later.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call while the service plays this playlist.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener7(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
    }
	
    /**
     * Update the repeat indicator for the given RepeatMode.
     * 
     * @param repeatMode
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
		if(image != null) {
			// Any mode outside the three known ones shows the off icon.
			switch(repeatMode) {
				case OFF:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
    
    /**
     * Update the state of the repeat button and persist the desired
     * RepeatMode.
     * 
     * @param repeatMode
     * @param msg		Message to show, if not empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
		// Applies the mode to the service and to the local playlist, which can be different
		// objects. It then persists the mode's name under REPEAT_MODE, the key getRepeatMode
		// reads.
		if(audioService != null)
			audioService.setRepeatMode(repeatMode);
    	if(playlist != null)
    		playlist.setRepeatMode(repeatMode);
    	
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences settings = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit() writes synchronously, so the value is stored before the toast is shown.
				editor.commit();
			}
		}
		
		if(msg != null && msg.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}
	
    /**
     * Get the RepeatMode stored in the preferences, falling back to the
     * playlist's, the service's or OFF.
     * 
     * @return the current RepeatMode.
     */
    final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if(settings != null) {
			// RepeatMode.valueOf throws IllegalArgumentException for a stored name that is not a
			// constant. A missing key yields OFF, so the fallbacks below run only when no
			// preferences object is returned.
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if(repeatMode == null) {
			if(playlist != null) 
				repeatMode = playlist.getRepeatMode();
			else if(audioService != null) 
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}
	
	/**
     * Update the shuffle indicator for the given PlayOrder.
     * 
     * @param playOrder
     */
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
		if(image != null) {
			switch (playOrder) {
				case SEQUENTIAL:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
    /**
     * Update the state of the shuffle button and persist the
     * desired PlayOrder.
     * 
     * @param playOrder
     * @param msg		Message to show, if not empty.
     */
	private void setPlaylistMode(PlayOrder playOrder, String msg) {
		if(playlist != null) {
			// The local and the service playlist are updated separately, so both follow the new
			// order even when they are different objects.
			playlist.setPlayOrder(playOrder);

			// Reshuffle the playlist when going into shuffle
			if(playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}

		}
		Playlist audioPlaylist = null;
		if(audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if(audioPlaylist != null) {
			
			// Set the audio service playlist PlayOrder
			audioPlaylist.setPlayOrder(playOrder);
			
			// Reshuffle the audio service playlist when going into shuffle
			if(playOrder == PlayOrder.SHUFFLE) {
				if(playlist != null) {
					// The service playlist is reshuffled unless audioPlaylist.hasSameOrder(playlist) holds.
					// With no local playlist it is always reshuffled.
					if(!audioPlaylist.hasSameOrder(playlist))
						audioPlaylist.shuffle();
				} else {
					audioPlaylist.shuffle();
				}
			}
			
		}
		
		// Set the icon indicators on the bottom of the screen
		updateShuffleIndicator(playOrder);
		
		SharedPreferences settings = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				// Stored under PLAYLIST_MODE, the key getPlaylistMode reads back.
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		
		if(msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
    /**
     * Get the PlayOrder stored in the preferences, falling back to the
     * playlist's, the service's or SEQUENTIAL.
     * 
     * @return the current PlayOrder.
     */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences settings = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if(settings != null) {
			// Same pattern as getRepeatMode: a missing key gives SEQUENTIAL, and an unknown name
			// throws IllegalArgumentException.
			playOrder = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if(playOrder == null) {
			if(playlist != null) 
				playOrder = playlist.getPlayOrder();
			else if(audioService != null) 
				playOrder = audioService.getPlayOrder();
			else
				playOrder = PlayOrder.SEQUENTIAL;
		}
		
		return playOrder;
	}
	
	/**
	 * Show the specified message (if it's not empty) in a Toast
	 * on the bottom of the screen.
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		if(msg != null && msg.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
     * Show the pause button while this playlist is playing and the
     * play button otherwise.
     * 
     * @param isPlaying
     */
    void updatePlayPauseButtons(boolean isPlaying) {
    	// When both views exist, exactly one of them is visible. For example, isPlaying true while
    	// the service plays another playlist still shows the play button.
    	boolean displayAsPlaying = isPlaying && isPlayingThisPlaylist();
    	if(playButton == null){
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
		if(playButton != null) {
			if(displayAsPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null){
			pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
		if(pauseButton != null) {
			if(displayAsPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
     * Starts SetRingtoneService to set the selected AudioItem as ringtone,
     * notification sound or alarm sound.
     * 
     * @param index
     * @param type
     */
	private void setAsRingtone(int index, int type) {
     	// The checks run in order: external storage mounted, a playlist, a valid index, a non-live
     	// item, and for ringtones canSetRingtone(). Each failure shows its own toast. Only after
     	// all pass are the item, the audio folder and the type sent to SetRingtoneService.
     	String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)) {
	        if(playlist != null) {
	        	AudioItem audioItem = null;
				if(playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if(audioItem != null) {
		 			if(audioItem.getType().isLive()) {
		 				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		 	        } else if(!canSetRingtone() && type == RingtoneManager.TYPE_RINGTONE) {
		 				// Reached only for TYPE_RINGTONE when canSetRingtone() fails; notification
		 				// and alarm sounds skip this test.
		 				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		 			} else {
				        Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", (Parcelable) audioItem);
						intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
				        intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
				        startService(intent);
		 			}
				} else {
	        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	        	}
	        } else {
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
        } else {
 			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
 		}
     }

	/**
	 * The gate for most playback UI. It is false without a playlist or a bound service, and
	 * otherwise tells whether the service's playlist matches this one.
	 */
	final boolean isPlayingThisPlaylist() {
		return playlist != null && audioService != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Maps the three RingtoneManager types to display names for the toasts. The calls here pass
	 * only those three; any other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String msg = "";
		switch(type) {
 			case RingtoneManager.TYPE_RINGTONE:
 				msg = getString(R.string.ringtone);
 				break;
 			case RingtoneManager.TYPE_NOTIFICATION:
 				msg = getString(R.string.notification_sound);
 				break;
 			case RingtoneManager.TYPE_ALARM:
 				msg = getString(R.string.alarm_sound);
 				break;
 			default:
 				throw new IllegalArgumentException("Invalid type: " + type);
 		}
		return msg;
	}

	private void saveListPosition() {
		// Stores the first visible row and its top offset in pixels. For example, row 5 scrolled
		// 30 px out of view gives listIndex 5 and listTop -30; with no child view the top stored
		// is 0.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = view == null ? 0 : view.getTop();
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if(playlist != null) {
					// name() is called on getPlayerState(), so the playlist must report a non-null
					// state here.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
    	}
	}

	/**
	 * Builds the "listening to" text for the given item from its title,
	 * artist, album and year.
	 * 
	 * @param audioItem
	 * @return the formatted text
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlayingText = "";
		if(audioItem != null) {
			nowPlayingText = audioItem.getTitle();
			
			// A missing title falls back to the item's getUri() value, or to an empty string, with no
			// details added.
			if(nowPlayingText == null || nowPlayingText.length() <= 0) {
				String id = audioItem.getUri();
				if(id != null && id.length() > 0) {
					nowPlayingText = audioItem.getUri();
				} else {
					nowPlayingText = "";
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Details are joined in the order artist, album, year, comma separated inside
				// parentheses. For example, title T with album B and year Y but no artist gives T
				// (B, Y).
				if(hasArtist || hasAlbum || hasYear) {
					nowPlayingText += " (";
					if(hasArtist) {
						nowPlayingText += artist;
						if(hasAlbum) {
							nowPlayingText += ", " + album;
							if(hasYear) {
								nowPlayingText += ", " + year;
							}
						} else if(hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if(hasAlbum) {
						nowPlayingText += album;
						if(hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if(hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				
				// When hasLink() holds, getUri() is appended after a space.
				if(audioItem.hasLink()) {
					if(nowPlayingText.length() > 0)
						nowPlayingText += " ";
					nowPlayingText += audioItem.getUri();
				}	
			}
		}
		// Every path, a null item included, ends wrapped in the listening_to string.
		String listeningToText = getString(R.string.listening_to, nowPlayingText);
		return listeningToText;
	}

	/**
	 * Builds the share text from the service's current track when it has one, else from the
	 * playlist's current item, else from the action-bar title, each inside the listening_to
	 * string. The result is a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String nowPlayingText = "";
		// While the service reports hasCurrentTrack(), its title is used, except the no_track placeholder.
		// Otherwise the playlist's current item, when one is set, fills the text.
		if(audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if(trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, trackTitle);
			}
			
			// A linked item's URI is appended even when the title was skipped; the text is then
			// the URI alone.
			AudioItem audioItem = audioService.getCurrentItem();
			if(audioItem != null && audioItem.hasLink()) {
				if(nowPlayingText.length() > 0)
					nowPlayingText += " ";
				nowPlayingText += audioItem.getUri();
			}
		} else {
			if(playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				nowPlayingText = buildNowPlayingText(audioItem);
			}
		}
		if(nowPlayingText.length() == 0) {
			String title = ActionBarHelper.getTitle(this, colorTheme);
			nowPlayingText = getString(R.string.listening_to, title);
		}
		
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return intent;
	}
	
	/**
	 * True unless a telephony manager reports PHONE_TYPE_NONE; with no manager at all it also
	 * returns true.
	 */
	private boolean canSetRingtone() {
		TelephonyManager tMan = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tMan == null || tMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE; 
	}

	/**
	 * Returns whether the cache service has a local file for the given URI.
	 * 
	 * @param uri
	 */
	boolean isCached(String uri) {
		// False without a bound cache service or for a null or empty URI. Otherwise it checks
		// whether the file at cacheService.getItemPath(uri) exists.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getItemPath(uri)).exists();
	}
}
