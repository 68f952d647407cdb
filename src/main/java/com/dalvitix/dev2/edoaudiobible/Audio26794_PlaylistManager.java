/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a broadcast. A LOAD reads a stored playlist through PlaylistStore,
 * rejects it when its timestamp is older than the allowed age, and publishes it in the static
 * currentPlaylist. An EXPAND rebuilds that current playlist with tracks from four string-array
 * resources and can then save it. Each step records its PlaylistStatus both in a field and in
 * private SharedPreferences, so other components can poll progress through the static is...()
 * helpers. CANCEL is handled in onStartCommand on the main thread, which sets volatile flags that
 * the worker checks after each long step.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * One instance handles every intent queued while it is alive, so the instance fields below carry
 * over from one request to the next until the service is destroyed.
 */
public class Audio26794_PlaylistManager extends IntentService {

    // Configuration
    public static final String ACTION_CANCEL = "com.dalvitix.dev2.edoaudiobible.Audio26794.PlaylistManager.action.CANCEL";
    /**
     * Action and broadcast names carry the Audio26794 prefix, while the extra keys below do not.
     * The same extra keys are therefore read by both playlist managers, but receivers must match
     * this class's own broadcast actions.
     */
    public static final String ACTION_LOAD = "com.dalvitix.dev2.edoaudiobible.Audio26794.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.dalvitix.dev2.edoaudiobible.Audio26794.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.dalvitix.dev2.edoaudiobible.Audio26794.PlaylistManager.action.EXPAND";

    public static final String EXTRA_FILENAME = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPAND = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String BROADCAST_PLAYLIST_LOADED = "com.dalvitix.dev2.edoaudiobible.Audio26794.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dalvitix.dev2.edoaudiobible.Audio26794.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.dalvitix.dev2.edoaudiobible.Audio26794.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.dalvitix.dev2.edoaudiobible.Audio26794.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.dalvitix.dev2.edoaudiobible.Audio26794.PlaylistManager.broadcast.ERROR";

    /**
     * Applied when a LOAD intent has no EXTRA_MAX_AGE. An explicit value of 0 or less turns the
     * age check in loadPlaylist off entirely.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // 1 full day

    /**
     * Name of the SharedPreferences file that holds the last status under the key "STATUS".
     * readStatus and setStatus must both use this same name.
     */
    public static final String LAST_KNOWN_STATUS = "com.dalvitix.dev2.edoaudiobible.Audio26794.PlaylistManager";

    // State
    private static Playlist currentPlaylist = null;
    /**
     * The task of the request being handled, or of the last one, is kept here so that
     * onStartCommand and onDestroy, running on the main thread, can cancel it. volatile makes the
     * worker thread's writes visible to them.
     */
    private volatile PlaylistExpander playlistExpander = null;
    private volatile PlaylistStore playlistStore = null;
    /**
     * Only ever set to true, never reset. Once a CANCEL arrives, every later LOAD or EXPAND
     * handled by this instance ends in a cancelled status.
     */
    private volatile boolean cancelled = false;
    /**
     * Mirrors the last setStatus call. broadcastError and the NOT_LOADED broadcast read this field
     * rather than the preferences.
     */
    private volatile PlaylistStatus status =  PlaylistStatus.UNKNOWN;

    /**
     * currentPlaylist is static, so it outlives any single service instance. It is separate from
     * the one in Audio26795_PlaylistManager.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns a playlist only when the store opens without being cancelled or failed and the data
     * is fresh enough. Otherwise it returns null with the status set to STALE, NOT_FOUND or
     * ERROR_LOADING, or left at LOADING when the store reports cancelled or failed without
     * throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // now is taken before open, so the time spent opening the store is not counted in
                // the playlist's age.
                long now = System.currentTimeMillis();
                playlistStore.open(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Example: with the default maxAge of 86,400,000 and a stored timestamp
                    // 90,000,000 ms before now, age is 90,000,000, which is greater than maxAge,
                    // so the result is STALE and null is returned.
                    long age = now - playlistStore.timestamp;
                    // A negative age means the stored timestamp lies after now, and it is treated
                    // as stale as well.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // ahead of the general one or it would never be reached.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing has been saved yet. valueOf throws IllegalArgumentException if
     * the stored string names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences(LAST_KNOWN_STATUS,
                Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Stores the reference exactly as given, replacing the playlist for every caller of
     * getCurrentPlaylist.
     */
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING plus an error
     * broadcast. A successful save broadcasts SAVED with the filename, and an IOException falls
     * through to the error tail.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set again here because the EXPAND path calls this method directly.
            // onDestroy relies on this status to leave a running save alone.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
                // Returning here keeps the success path from reaching the ERROR_SAVING tail below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // if execution reaches here there was an error
        setStatus(PlaylistStatus.ERROR_SAVING);
        // filename may be null here, and broadcastError simply omits null extras.
        broadcastError(filename, null);
    }

    /**
     * Sets the field first and the preferences second. commit() writes synchronously, so
     * readStatus sees the new value as soon as this returns. Callers must call setStatus before
     * broadcastError because the broadcast copies the field.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences(LAST_KNOWN_STATUS,
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        // broadcast the error
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status the caller set just before, such as CANCELLED_LOADING or
        // ERROR_EXPANDING, so receivers can tell the failures apart.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * These helpers read the persisted status, not the field, so any ContextWrapper can query them
     * without a service instance. The value stays as written until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        boolean isExpanding = (status == PlaylistStatus.EXPANDING);
        return isExpanding;
    }

    /**
     * A status of LOADING or EXPANDING gives true, and any other status, including UNKNOWN, gives
     * false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        boolean isLoadingOrExpanding = (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
        return isLoadingOrExpanding;
    }

    /**
     * Same persisted lookup as above, but true for SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        boolean isSavingOrExpanding = (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
        return isSavingOrExpanding;
    }

    public Audio26794_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio26794_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A store that is running or pending is marked cancelled unless the status is SAVING, so a
     * save in progress is allowed to finish. A pending or running expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && playlistStore != null
                && (playlistStore.isRunning() || playlistStore.isPending())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending()
                || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread with one queued intent at a time. CANCEL intents also arrive
     * here, but they were already acted on in onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so even a request that is
                // rejected passes through LOADING first.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE,
                        DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after loading, so a cancel that arrives during the load wins even if
                    // a playlist was read. playlistExpander may still be set by an earlier EXPAND
                    // in this same instance.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast goes out, so
                            // receivers that call getCurrentPlaylist get the new one.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The status extra tells receivers why nothing loaded: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the store failed without an exception.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // if execution reaches here there was an error
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // Reached when the filename extra is null or empty. A null filename is left
                    // out of the error broadcast.
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist;
                if ((playlist = getCurrentPlaylist()) != null) {
                    // The id is captured before playlist is replaced, so error broadcasts still
                    // name the playlist that was being expanded.
                    String playlistId = playlist.getId();
                    // Each resource id defaults to 0 when its extra is absent.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename (null) passes this test, and savePlaylist then rejects it
                    // with ERROR_SAVING. An empty filename turns the save off here.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPAND, false);
                    // This check runs before any resource work and returns at once, so a CANCEL
                    // that came first stops the expansion without building anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The new expander is stored in the field before it is used, so
                            // onStartCommand can cancel it while addTracks and build run. Title,
                            // owner class, image URL, description and author are copied from the
                            // current playlist, and the tracks come from the four resource arrays.
                            playlistExpander = new PlaylistExpander(
                                    playlist.getId(), playlist.getTitle());
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                Playlist expanded = playlistExpander
                                        .setTitle(playlist.getTitle())
                                        .setOwnerClass(playlist.getOwnerClass())
                                        .setImageUrl(playlist.getImageUrl())
                                        .setDescription(playlist.getDescription())
                                        .setAuthor(playlist.getAuthor())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                                playlist = expanded;
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // Checked again after the build, because a cancel can land while the expander
                    // is running.
                    if (cancelled || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast,
                            // so receivers read the expanded version.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so the persisted status ends
                        // as SAVED or ERROR_SAVING rather than EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // if execution reaches here there was an error
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No current playlist exists, for example because no LOAD has succeeded yet,
                    // so there is no id to report.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE does not check cancelled. It saves whatever getCurrentPlaylist returns at
                // this moment.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // onStartCommand(intent) manages the CANCEL action itself, and
                // does it even before onHandleIntent() gets called
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before the intent is queued. This lets
     * CANCEL set its flags while the worker is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy. The CANCEL intent is still passed to
                // super below, so it is also queued for onHandleIntent.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
