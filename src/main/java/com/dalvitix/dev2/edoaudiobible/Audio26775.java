/*
 * One audio screen. It shows a playlist of tracks in a list, plays them through AudioService, and
 * caches them through AudioCacheService, binding both services in onStart and unbinding them in
 * onStop. The playlist is either built straight from resource arrays or, when it is expandable,
 * loaded, expanded and saved by Audio26775_PlaylistManager, with the results coming back as
 * broadcasts. The activity's playlist and the service's playlist are separate objects. canSeek is
 * true only when they match, and most playback controls act on the service only in that case. Play
 * order and repeat mode are kept in shared preferences and take precedence over the values a
 * playlist carries.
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

public class Audio26775 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so every instance of this screen sees one value; isAutoPlayEnabled reads it.
     */
    private static boolean autoPlayEnabled = true;
    private static ActionBarHelper2 sThemeHelper = new ActionBarHelper2();
    private Audio26775$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog's description. It is saved as "TrackInfoScrollY" and
     * reset through resetTrackInfoScrollY.
     */
    int infoScrollY;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    /**
     * Saved under the "TrackInfoYear" key and shown in the dialog's year row.
     */
    String infoGenre;
    /**
     * Saved under the "TrackInfoShoutcast" key and shown in the dialog's shoutcast row.
     */
    String infoDetails;
    String infoDescription;
    /**
     * The track whose info dialog 3 is fetching. It is saved as "GettingTrackInfo", and onCreate
     * treats a restored non-null value as the info dialog being shown.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata task (ExpandPlaylistTask, AssetTrackInfoTask or FileInfoTask).
     * onDestroy cancels it.
     */
    ExpandTask trackInfoTask;
    /**
     * True when the playlist comes through the playlist manager. Only then does onStop save it and
     * onRestart reload it.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshListAdapter that sees both a playlist and a service may start
     * track 0, and then clears the flag.
     */
    boolean startOnConnect;
    private boolean retainingInstance;
    private Parcelable savedListState;
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner was asked for before the refresh menu item existed; onCreateOptionsMenu
     * shows it once the item is there.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item or removes it.
     */
    private boolean needRefreshAction;
    boolean trackInfoShown;
    /**
     * Added to list positions to get playlist indexes. This class never assigns it, so the two
     * stay equal.
     */
    private int playlistOffset;
    /**
     * The activity's own copy of the playlist, separate from audioService.getPlaylist(); canSeek
     * compares the two.
     */
    Playlist playlist;
    PendingTask pendingLoader;
    SeekBar seekBar;
    TextView blinkView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    String statusText;
    AudioService audioService;
    private Audio26775$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    AudioCacheService cacheService;
    private Audio26775$SetRingtoneReceiver setRingtoneReceiver;
    private Audio26775$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Set by onStart when it binds the cache service, and cleared by onStop after unbinding.
     */
    private boolean cacheBindRequested = false;
    /**
     * This screen's entry in ActionBarHelper's navigation list; it stays -1 until onCreate looks
     * it up.
     */
    int themeIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast is reused, so quick toggles replace the text shown instead of queueing more
     * toasts.
     */
    private Toast statusToast = null;
    /**
     * audioServiceBound and bindRequested together stop onStart and playTrack from binding twice.
     * onStop clears both after unbinding.
     */
    boolean audioServiceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection playerConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    /**
     * Drives BlinkRunnable. startPositionTimer starts it only once blinkView has been found.
     */
    ProgressTicker blinkTimer = new ProgressTicker(new BlinkRunnable(this));
    /**
     * Posted on the seek bar one second after the controls are set while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater(this);

    /**
     * Lets other classes in the package format times the same way as this screen.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the share text for an item. With a non-empty title, the text is the title followed by
     * a bracket of title, album and artist, skipping empty parts; for example, title "A" and album
     * "B" with no artist give "A (A, B)". The uri is appended after a space when the item has a
     * link. With an empty title the text is just the uri. A null item gives "". The text is always
     * wrapped in R.string.listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";

        if (item != null) {
            text = item.getTitle();

            if (text != null && text.length() > 0) {
                String title = item.getTitle();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean symbol;
                boolean symbol1;
                boolean symbol2;

                // Always true in this branch, because text is the same non-empty title.
                if (title != null && title.length() > 0) {
                    symbol = true;
                } else {
                    symbol = false;
                }

                if (album != null && album.length() > 0) {
                    symbol1 = true;
                } else {
                    symbol1 = false;
                }

                if (artist != null && artist.length() > 0) {
                    symbol2 = true;
                } else {
                    symbol2 = false;
                }

                if (symbol || symbol1 || symbol2) {
                    text = text + " (";
                    if (symbol) {
                        text = text + title;

                        if (symbol1) {
                            text = text + ", " + album;
                        }

                        if (symbol2) {
                            text = text + ", " + artist;
                        }
                    } else if (symbol1) {
                        text = text + album;

                        if (symbol2) {
                            text = text + ", " + artist;
                        }
                    } else if (symbol2) {
                        text = text + artist;
                    }

                    text = text + ")";
                }

                if (item.hasLink()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }

                    text = text + item.getUri();
                }
            } else {
                String title = item.getUri();

                if (title != null && title.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * ringtoneType is 1 (ringtone), 2 (notification) or 4 (alarm), the values getRingtoneTypeName
     * accepts. The method checks that external storage is mounted, that a playlist exists and that
     * the index is valid. It refuses live streams, and refuses ringtones on a device with no phone
     * radio. It then hands the item, its folder and the type to SetRingtoneService; the outcome
     * comes back to setRingtoneReceiver.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }

                if (item != null) {
                    if (item.getType().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasPhoneService() && ringtoneType == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                            intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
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
     * Asks the playlist manager to load the stored JSON if it is no older than maxAgeMillis.
     * Callers pass one day (86400000) or 0. The answer comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.example.dev2.edoaudiobible.Audio26775.PlaylistManager.action.LOAD", null, this, Audio26775_PlaylistManager.class);
        intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26775_playlist.json");
        intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist. It then scrolls
     * back to the row and pixel offset that saveListPosition stored in this activity's own
     * preferences.
     */
    private void refreshListAdapter(ListView list) {
        if (list != null) {
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio26775);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // One-time auto-play. Track 0 starts when the service always auto-plays, or when it
            // auto-plays new playlists and its playlist differs from this one. The flag is cleared
            // only once both a playlist and a service were present.
            if (startOnConnect && playlist != null && audioService != null) {
                boolean playlistLoaded = playlist.matches(audioService.getPlaylist());
                if ((audioService.shouldAutoPlay()) || (audioService.shouldAutoPlayNewPlaylist() && !playlistLoaded)) {
                    playTrack(0);
                }
                startOnConnect = false;
            }
        }
    }

    /**
     * Lets the receivers and helper classes refresh the list without reaching the private method.
     */
    static void updateListAdapter(Audio26775 audio, ListView list) {
        audio.refreshListAdapter(list);
    }

    private void updateShuffleIcon(PlayOrder playOrder) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch (playOrder) {
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                case SEQUENTIAL:
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist, reshuffling it when the order is SHUFFLE, and
     * then to the service's playlist.
     */
    private void setPlayOrder(PlayOrder playOrder, String toastText) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // The service's playlist is reshuffled only when it does not already have the
                // activity playlist's order, or when there is no activity playlist.
                if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(playOrder);

        // Written to the same shared file and key that getPlayOrder reads, so the choice holds
        // across screens and restarts.
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                // Stored by enum name and read back with valueOf in getPlayOrder, so renaming a
                // PlayOrder constant breaks saved values.
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (repeatMode) {
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case OFF:
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Same pattern as setPlayOrder, for repeat: service, activity playlist, icon, preference,
     * then the optional toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Ignores null or empty text, so callers can pass null to change a mode silently.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Playback of some other playlist counts as not playing here. That keeps the play button
        // shown when this screen's playlist is not the one in the service.
        playing = playing ? canSeek() : false;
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

    /**
     * False while the cache service is unbound or the uri is empty; otherwise it checks whether
     * the file exists at the cache service's path for that uri.
     */
    static boolean isCached(Audio26775 audio, String uri) {
        return audio.cacheService != null && uri != null && uri.length() > 0
                && new File(audio.cacheService.getItemPath(uri)).exists();
    }

    /**
     * Precondition: the list adapter is set, because the item is read from it. The playlist index
     * goes to the service in the play intent. The service is bound here when audioServiceBound is still
     * false.
     */
    private void playTrack(int pos) {
        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }

        // The item is read from the adapter, which wraps the same playlist; with an offset of 0,
        // pos is both the list row and the playlist index.
        AudioItem item = (AudioItem) getListAdapter().getItem(pos);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(0);
                // Turns off the service's auto-play, so the track the user chose is not replaced
                // by an automatic start.
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", pos);
                startService(intent);
                // Cleared so that onAudioServiceBound looks the view up again and fills it with
                // the service's now-playing text.
                trackTitleView = null;

                if (!audioServiceBound) {
                    bindRequested = true;
                    // Binds with the same play intent. bindRequested stops onStart from issuing a
                    // second bind before the connection arrives.
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    onAudioServiceBound();
                }
            }
        }
    }

    /**
     * Reconciles a new playlist with the service. When the service's playlist is a different
     * object that does not match, the method returns and leaves the service alone. When it
     * matches, the service's current track is carried over and so is its player state. The new
     * playlist is then installed in the service. A service with no playlist simply receives the
     * new one.
     */
    static void applyPlaylist(Audio26775 audio, Playlist playlist) {
        if (audio.audioService != null && playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.equals(audio.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }

                    int currentTrack = servicePlaylist.getCurrentIndex();
                    // Keeps the service's index when the item there is still the one playing. For
                    // example, index 3 holding the current item stays 3. Otherwise the playing
                    // item is looked up in the new playlist, first as an item and then by uri; if
                    // it is found at 5 the index becomes 5, and if it is not found the result is
                    // -1 and the current index stays as it was.
                    if (currentTrack == -1 || !AudioItem.areEqual(servicePlaylist.getItem(currentTrack), audio.audioService.getCurrentItem())) {
                        AudioItem serviceItem = audio.audioService.getCurrentItem();
                        if (serviceItem != null) {
                            currentTrack = playlist.indexOf(serviceItem);
                            if (currentTrack == -1) {
                                currentTrack = playlist.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    if (playlist.isValidIndex(currentTrack)) {
                        playlist.setCurrentIndex(currentTrack);
                    }
                }

                // Copied for both the same object and a matching playlist, so the new playlist
                // knows whether playback is running or paused.
                playlist.setPlayerState(audio.audioService.getPlayerState());
            }

            audio.audioService.setPlaylist(playlist);
            audio.audioService.setPlayerType(0);
        }
    }

    static void showPlayingState(Audio26775 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    private void setTimeTotal(String timeText) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotalView != null) {
            timeTotalView.setText(timeText);
        }
    }

    /**
     * Any value other than 1, 2 or 4 throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);

            case 2:
                name = getString(R.string.notification_sound);
                break;

            case 1:
                name = getString(R.string.ringtone);
                break;

            case 4:
                name = getString(R.string.alarm_sound);
                break;
        }

        return name;
    }

    /**
     * blinkView doubles as the cache for the current-time view, which the position timer also
     * uses.
     */
    private void setTimeCurrent(String timeText) {
        if (blinkView == null) {
            blinkView = (TextView) findViewById(R.id.time_current);
        }

        if (blinkView != null) {
            blinkView.setText(timeText);
        }
    }

    /**
     * Always returns null after clearing the field.
     */
    static AudioItem clearPendingTrackItem(Audio26775 audio) {
        audio.pendingTrackItem = null;
        return null;
    }

    /**
     * Kept in statusText so onSaveInstanceState can bring the title back after a restart.
     */
    final void setStatusText(String status) {
        statusText = status;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }

    static int resetTrackInfoScrollY(Audio26775 audio) {
        audio.infoScrollY = 0;
        return 0;
    }

    /**
     * Builds a playlist holding only its id, modes and owner, and parks it as the manager's
     * current playlist. It then asks the manager to expand it from the resource arrays and save it
     * afterwards, and shows the spinner; the result comes back as PLAYLIST_EXPANDED or ERROR. When
     * nothing could be built, the old playlist is shown again.
     */
    final void expandPlaylist() {
        Intent intent;

        intent = new Intent("com.example.dev2.edoaudiobible.Audio26775.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio26775_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistExpander(this).setPlaylistId("Audio26775/playlist_255271_214224_26775").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlayOrder()).
                setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();

        if (newPlaylist != null) {
            Audio26775_PlaylistManager.setCurrentPlaylist(newPlaylist);

            intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio26775_track_files);
            intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio26775_track_titles);
            intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio26775_track_descriptions);
            intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio26775_track_types);
            intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26775_playlist.json");
            intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    static ExpandTask clearTrackInfoTask(Audio26775 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * Preferences win. Because the default is OFF's name, the result is non-null whenever the
     * preferences exist, and the fallbacks to the playlist or the service run only without
     * preferences.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            String value = null;
            value = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());

            // valueOf throws IllegalArgumentException when the stored name matches no constant.
            repeatMode = RepeatMode.valueOf(value);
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

    final PlayOrder getPlayOrder() {
        PlayOrder playOrder = null;

        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            String value = null;
            value = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());

            // Same as in getRepeatMode: the default SEQUENTIAL keeps the preference path non-null,
            // and an unknown stored name throws.
            playOrder = PlayOrder.valueOf(value);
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

    /**
     * Stores the first visible row and that row's pixel offset from the top, with 0 when no row is
     * drawn, for refreshListAdapter to restore. When a playlist exists, it also stores the player
     * state and the current track.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);

        int top = view == null ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());

                    int trackIndex = playlist.getCurrentIndex();

                    editor.putInt("currentTrack", trackIndex);
                }

                editor.commit();
            }
        }
    }

    static void showCurrentTime(Audio26775 audio, String timeText) {
        audio.setTimeCurrent(timeText);
    }

    /**
     * True only when the service holds this screen's playlist; the playback controls check it
     * before sending actions to the service.
     */
    final boolean canSeek() {
        boolean playingPlaylist = false;
        if (audioService != null && playlist != null) {
            playingPlaylist = playlist.matches(audioService.getPlaylist());
        }

        return playingPlaylist;
    }

    /**
     * Without the time view nothing is started, since there is nothing to blink.
     */
    static void startPositionTimer(Audio26775 audio) {
        if (audio.blinkTimer != null && audio.blinkView != null) {
            audio.blinkTimer.start();
        }
    }

    /**
     * Devices that return no TelephonyManager count as having phone service; PHONE_TYPE_NONE
     * counts as having none.
     */
    private boolean hasPhoneService() {
        boolean hasPhoneService = true;
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            hasPhoneService = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return hasPhoneService;
    }

    /**
     * Prefers the service's now-playing text, skipping the no_track placeholder, and adds the uri
     * for linked items. Without a current service track it uses the activity playlist's current
     * item. Failing both, it shares "listening to" this screen's navigation title.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();

            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, trackTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasLink()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }

                nowPlayingText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            nowPlayingText = buildNowPlayingText(item);
        }

        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return shareIntent;
    }

    /**
     * The options menu can be built after onCreate asks for the spinner. In that case only
     * refreshInProgress is set, and onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Looks the seek bar up when it is missing, then shows position 0 and "0:00".
     */
    static void resetSeekBar(Audio26775 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }

        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }

        audio.setTimeCurrent("0:00");
    }

    /**
     * Clears the pending flag too, so a later menu build does not show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshInProgress = false;
    }

    /**
     * Syncs the controls with the service. The seek bar is enabled only when canSeek holds; its
     * range is the track's duration, and a position or duration of -1 shows "0:00". Listeners and
     * buttons are set up again on each call.
     */
    final void onAudioServiceBound() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && canSeek()) {
                seekBar.setEnabled(true);

                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // Set only after playTrack or onStop cleared trackTitleView, so a title
                    // restored from the saved state is not overwritten on every call.
                    if (trackTitleView == null) {
                        setStatusText(audioService.getNowPlayingText());
                    }

                    int position = audioService.getCurrentPosition();

                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");

                    }

                    int duration = audioService.getDuration();

                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }

                    // Removes any earlier post first, so at most one progress update is ever
                    // pending.
                    seekBar.removeCallbacks(progressUpdater);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The current playlist is set before the service starts, because the SAVE action takes the
     * playlist from the manager's static slot, not from the intent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.example.dev2.edoaudiobible.Audio26775.PlaylistManager.action.SAVE", null, this, Audio26775_PlaylistManager.class);
        intent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26775_playlist.json");
        Audio26775_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stops the blinking and leaves the current time shown.
     */
    static void stopPositionTimer(Audio26775 audio) {
        // blinkView may still be mid-blink and hidden, so it is made visible again.
        if (audio.blinkTimer != null) {
            audio.blinkTimer.stop();
        }

        if (audio.blinkView != null) {
            audio.blinkView.setVisibility(View.VISIBLE);
        }
    }

    static boolean isPositionTraceOn() {
        return false;
    }

    /**
     * The service's auto-play flag, set when it connects.
     */
    static boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    /**
     * Redraws both indicators from the saved preferences, which may differ from the modes a
     * freshly loaded playlist carried.
     */
    static void refreshIcons(Audio26775 audio) {
        audio.updateShuffleIcon(audio.getPlayOrder());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    /**
     * Runs a new CacheSyncTask over the playlist, in place of one still running.
     */
    final void syncCache() {
        if (cacheSyncTask != null) {
            // cancel(true) also interrupts the old task, so its result cannot arrive after the new
            // one.
            cacheSyncTask.cancel(true);
        }

        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.audio = this;
        cacheSyncTask.execute();
    }

    static void playFirstTrack(Audio26775 audio) {
        audio.playTrack(0);
    }

    /**
     * Always returns false after clearing startOnConnect.
     */
    static boolean clearListRefresh(Audio26775 audio) {
        audio.startOnConnect = false;
        return false;
    }

    static PendingTask clearPendingLoader(Audio26775 audio) {
        audio.pendingLoader = null;
        return null;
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

    /**
     * Transport buttons act on the service. Prev and next go to the service only when canSeek
     * holds; otherwise they move the activity's own playlist and redraw the list. Shuffle toggles
     * between the two orders, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each
     * with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist the service is asked for index 0.
                    intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio26775");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (canSeek()) {
                    startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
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
            } else if (id == R.id.next) {
                if (canSeek()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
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
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();

                switch (repeatMode) {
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
     * The item id is the list position, -1 for none, and the group id is the action. Groups 16 and
     * 17 pause or stop only when this playlist is in the service and pos is its current track.
     * Group 18 seeks to 0 and resets the cached position. Groups 19, 13, 12 and 11 delete, cancel,
     * download, or download and play through the cache service. Group 6 opens the info dialog, and
     * groups 1 to 3 set ringtone types 1, 2 and 4. onCreateContextMenu adds groups 6, 1, 2, 3 and
     * 4.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean selected = false;

        int pos = item.getItemId();

        if (pos != -1) {
            pos = playlistOffset + pos;

            switch (item.getGroupId()) {
                case 16:
                    if (audioService != null) {
                        boolean playlistLoaded = false;
                        if (playlist != null) {
                            playlistLoaded = playlist.matches(audioService.getPlaylist());

                            if (playlistLoaded) {
                                playlistLoaded = playlist.isCurrentIndex(pos);
                            }
                        }

                        if (playlistLoaded) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    selected = true;
                    break;

                case 17:
                    if (audioService != null) {
                        boolean playlistLoaded = false;
                        if (playlist != null) {
                            playlistLoaded = playlist.matches(audioService.getPlaylist());

                            if (playlistLoaded) {
                                playlistLoaded = playlist.isCurrentIndex(pos);
                            }
                        }

                        if (playlistLoaded) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    selected = true;
                    break;

                case 14:
                    playTrack(pos);
                    Analytics.trackEvent("Audio", "Play", "Audio26775");
                    selected = true;
                    break;

                case 15:
                    playTrack(pos);
                    Analytics.trackEvent("Audio", "Play", "Audio26775");
                    selected = true;
                    break;

                case 18:
                    boolean needsRefresh = false;

                    if (audioService != null && playlist != null) {
                        boolean playlistLoaded = playlist.matches(audioService.getPlaylist());
                        if (playlistLoaded) {
                            playlistLoaded = playlist.isCurrentIndex(pos);
                        }

                        if (playlistLoaded) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (cacheService != null) {
                                cacheService.setItemIndex(playlist.getItemUri(pos), 0);
                            }

                            needsRefresh = true;
                        } else if (cacheService != null) {
                            // The cached position is reset even when the track is not the one in
                            // the service.
                            cacheService.setItemIndex(playlist.getItemUri(pos), 0);
                            needsRefresh = true;
                        }
                    }

                    if (needsRefresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    selected = true;
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(pos);

                            if (item2 != null) {
                                String nowPlayingText = buildNowPlayingText(item2);

                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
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
                    selected = true;
                    break;

                case 19:
                    AudioItem audioItem = null;

                    if (playlist != null) {
                        audioItem = playlist.getItem(pos);

                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                // Without a bound cache service the same request goes out as an
                                // intent to AudioCacheService.
                                Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    selected = true;
                    break;

                case 13:
                    if (playlist != null && cacheService != null) {
                        audioItem = playlist.getItem(pos);

                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    selected = true;
                    break;

                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(pos);

                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getType().isLive()) {
                                if (cacheService != null) {
                                    cacheService.requestDownload(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    selected = true;
                    break;

                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(pos);

                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getType().isLive()) {
                                if (cacheService != null) {
                                    cacheService.requestDownload(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
                                    startService(intent);
                                }

                                Analytics.trackEvent("Audio", "Play", "Audio26775");
                            }
                        }
                    }
                    selected = true;
                    break;

                case 6:
                    if (playlist != null) {
                        audioItem = playlist.getItem(pos);

                        if (audioItem != null) {
                            audioItem.getType().isLive();
                            // The fetch itself starts in onPrepareDialog for dialog 3, which reads
                            // this field.
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    selected = true;
                    break;

                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(pos, 1);
                    }

                    selected = true;
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(pos, 2);
                    }

                    selected = true;
                    break;

                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(pos, 4);
                    }

                    selected = true;
                    break;
            }
        }

        if (!selected) {
            selected = super.onContextItemSelected(item);
        }

        return selected;
    }

    /**
     * Inflates the controls stub, wires the buttons and sets up the navigation list. It then
     * restores the dialog and refresh state from the bundle and chooses where the playlist comes
     * from: a manager load when it is expandable, or a direct build from the resource arrays
     * otherwise. Services and receivers wait until onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        View controlsView;
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated controls' own ids, which the findViewById calls below rely
            // on.
            stub.setInflatedId(View.NO_ID);
            controlsView = stub.inflate();

            if (controlsView != null) {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);

                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);

        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);

        if (button != null) {
            button.setOnClickListener(this);
        }

        controlsView = findViewById(R.id.indicator_shuffle_box);

        if (controlsView != null) {
            controlsView.setOnClickListener(this);
        }

        controlsView = findViewById(R.id.indicator_repeat_box);

        if (controlsView != null) {
            controlsView.setOnClickListener(this);
        }

        Analytics.initialize(this);

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getNavigationMode(this);
        }

        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setUpNavigation(this, bar, themeIndex);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio26775_background_image);
        }

        // The local also becomes true when a track-info fetch was pending, which tells the load to
        // ignore the stored copy's age.
        boolean trackInfoShown = false;
        if (savedInstanceState != null) {
            this.trackInfoShown = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoShown = this.trackInfoShown;
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                trackInfoShown = true;
            }
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoGenre = savedInstanceState.getString("TrackInfoYear");
            infoDetails = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setStatusText(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        startOnConnect = false;

        // A load or expansion already in progress is not started again; its broadcast reaches the
        // receiver registered in onStart.
        if (!Audio26775_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio26775_track_types, R.array.Audio26775_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age is one day normally and 0 when the track-info dialog was showing or
                // being fetched.
                startPlaylistLoad((!(this.trackInfoShown || trackInfoShown)) ? 86400000L : 0L);
            } else {
                playlist = new PlaylistExpander(this).setPlaylistId("Audio26775/playlist_255271_214224_26775").setTracks(this, R.array.Audio26775_track_files, R.array.Audio26775_track_titles, R.array.Audio26775_track_descriptions,
                        R.array.Audio26775_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();

                refreshListAdapter(list);
            }
        } else {
            // After a restore these flags already came from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio26775_track_types, R.array.Audio26775_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio26775_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this);
        ActivityInitializer.initialize(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Items are added with the list position as their id, and onContextItemSelected adds
     * playlistOffset back. The ringtone item also requires phone service.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position + playlistOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhoneService()) {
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
    }

    /**
     * Dialog 0 comes from DialogFactory, 2 is track info and 3 is the progress dialog shown while
     * info is fetched. Each is built once, and onPrepareDialog fills it in every time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;

            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new DismissListener(this)).
                        setOnCancelListener(new CancelListener(this)).create();
                break;

            case 3:
                dialog = new ProgressDialog(this);
                ProgressDialog progressDialog = (ProgressDialog) dialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Gives the share provider a history file and the current share intent. The refresh item is
     * kept only when needRefreshAction is set, and a spinner that was asked for earlier is shown
     * now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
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
        ActivityTracker.onActivityDestroyed(this);

        super.onDestroy();

        // Cancelled so a late result cannot reach a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        // The reference is dropped; the binding itself is released in onStop.
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View v, int position, long id) {
        // Always at least 0 while the offset is 0, so each click plays the tapped row.
        int pos = position + playlistOffset;

        if (pos >= 0) {
            playTrack(pos);
            Analytics.trackEvent("Audio", "Play", "Audio26775");
        }

        super.onListItemClick(list, v, position, id);
    }

    /**
     * Items this screen handles set selected. Anything left passes to
     * ActionBarHelper.handleMenuItem (Up, email, about) and then to super. The repeat items count
     * as handled only when there is a playlist. goto_current_track only shows a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                selected = true;
                break;

            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio26775");
                Analytics.trackEvent("Audio", "Refresh", null);
                selected = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                selected = true;
                break;

            // The shuffle items leave selected false, so they also pass to
            // ActionBarHelper.handleMenuItem and super.
            case R.id.shuffle_mode_off:
                setPlayOrder(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setPlayOrder(PlayOrder.SHUFFLE, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    selected = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    selected = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    selected = true;
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                selected = true;
                break;
        }

        if (!selected) {
            if (ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
                selected = true;
            }
        }

        return selected;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);

        super.onPause();
        // Saved here so refreshListAdapter can put the list back at the same row.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 fills each info row, hiding its heading, line and text when the value is empty, and
     * scrolls the description back through ScrollToRunnable. Dialog 3 starts the fetch:
     * ExpandPlaylistTask for live streams, AssetTrackInfoTask for bundled tracks and FileInfoTask
     * otherwise. Results arrive through the callbacks that hold this activity.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (trackInfoShown && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null) {
                    String value = infoTitle;
                    if (value != null && value.length() > 0) {
                        textView.setText(value);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(infoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(infoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (infoGenre != null && infoGenre.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(infoGenre);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (infoDetails != null && infoDetails.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(infoDetails);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(infoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            if (pendingTrackItem != null) {
                AudioItem item = pendingTrackItem;

                // Live items are asked for their stream details by uri instead of reading file
                // tags.
                if (item.getType().isLive()) {
                    pendingTrackItem = item;
                    StreamInfoCallback callback = new StreamInfoCallback(this, item);
                    trackInfoTask = new ExpandPlaylistTask(callback);
                    ((ExpandPlaylistTask) trackInfoTask).execute(item.getUri());
                } else {
                    pendingTrackItem = item;
                    TrackMetadataCallback callback = new TrackMetadataCallback(this, item);

                    if (item.isAsset()) {
                        trackInfoTask = new AssetTrackInfoTask(callback);

                        try {
                            String fullName;
                            String trackName = item.getUri();
                            // Until the playlist is back, the folder is this screen's own.
                            String folderName = playlist != null ? playlist.getAudioFolder() : "Audio26775";

                            if (folderName == null || "".equals(folderName)) {
                                fullName = trackName;
                            } else {
                                // For example, folder "Audio26775" and uri "a.mp3" open the asset
                                // "Audio26775/a.mp3".
                                fullName = folderName + '/' + trackName;
                            }

                            // AssetTrackInfoTask closes this descriptor when it finishes.
                            AssetFileDescriptor afd = getAssets().openFd(fullName);
                            ((AssetTrackInfoTask) trackInfoTask).execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            if (mainHandler != null) {
                                // Posted rather than run inline, because onPrepareDialog is still
                                // preparing the dialog.
                                mainHandler.post(new ErrorInfoRunnable(this, item));
                            }
                        }
                    } else {
                        trackInfoTask = new FileInfoTask(callback);
                        ((FileInfoTask) trackInfoTask).execute(item.getUri());
                    }
                }
            } else {
                // With no item the dialog has nothing to fetch, so an error is posted and logged.
                if (mainHandler != null) {
                    mainHandler.post(new UnableToGetInfoRunnable(this));
                }

                Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Checks the submenu items that match the saved order and repeat mode each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mi = menu.findItem(R.id.shuffle_mode);

        if (mi != null) {
            SubMenu subMenu = mi.getSubMenu();

            if (subMenu != null) {
                int id = R.id.shuffle_mode_off;
                if (getPlayOrder() != PlayOrder.SEQUENTIAL) {
                    id = R.id.shuffle_mode_on;
                }

                mi = subMenu.findItem(id);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }

        mi = menu.findItem(R.id.repeat_mode);
        if (mi != null) {
            SubMenu subMenu = mi.getSubMenu();

            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id = 0;

                switch (repeatMode) {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;

                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;

                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;

                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }

                mi = subMenu.findItem(id);

                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for an expandable playlist. A stored EXPANDED status runs the expansion again, SAVED
     * reloads the file with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();

            PlaylistStatus status = Audio26775_PlaylistManager.getStoredStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, which applies it to the list and then clears it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Cleared again in onPause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores the list state, the pending info item and the dialog texts. The dialog's scroll
     * offset is stored only while the dialog is shown and its view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putBoolean("ShowingTrackInfo", trackInfoShown);

        if (trackInfoShown && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);

            if (view != null) {
                infoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoGenre);
        outState.putString("TrackInfoShoutcast", infoDetails);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player and cache services and registers the four receivers. Each receiver is
     * registered only while its field is null, and onStop unregisters it and nulls the field, so
     * registrations stay paired. onAudioServiceBound runs at the end as well, so the controls are
     * set even before any connection arrives.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onActivityStarted(this);

        ActionBarHelper.applyNavigationMode(getSupportActionBar(), themeIndex);

        // Read from preferences on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        // audioServiceBound covers a completed bind and bindRequested a pending one, so a restart does
        // not bind twice.
        if (!audioServiceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            audioServiceReceiver = new Audio26775$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Audio26775$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.example.dev2.edoaudiobible.Audio26775.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.example.dev2.edoaudiobible.Audio26775.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.example.dev2.edoaudiobible.Audio26775.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.example.dev2.edoaudiobible.Audio26775.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.example.dev2.edoaudiobible.Audio26775.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio26775$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
            filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio26775$AudioCacheServiceReceiver(this);
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        // The service may not be bound yet. In that case canSeek is false and the seek bar is
        // disabled until the connection calls this again.
        onAudioServiceBound();

        Analytics.startSession(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist unless the manager is already saving or expanding it, which
        // would write the file anyway.
        if (playlistExpandable) {
            if (!Audio26775_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds for a pending bind as well as a completed one, matching the two flags checked in
        // onStart.
        if (audioServiceBound || bindRequested) {
            unbindService(playerConnection);
            audioServiceBound = false;
            bindRequested = false;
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

        if (cacheBindRequested) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
        }

        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Cleared so the next onStart looks the views up again; with trackTitleView null, the
        // title is also refilled from the service.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onActivityStopped(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
