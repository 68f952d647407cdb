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
 * Loads a playlist from internal storage file, or expands an incomplete playlist,
 * and then persists the expanded playlist to internal storage. Runs as a service
 * and broadcasts any success/failure result.
 */
public class Audio26782_PlaylistManager extends IntentService {

    /**
     * Currently loaded Playlist object.  Static so that it can stay set while Playlist Manager is running as a background service.
     */
    private static Playlist currentPlaylist;

    /**
     * Helper object for reading/writing playlists to internal storage.
     */
    private volatile PlaylistStore fileStore;

    /**
     * Helper object for performing a playlist expansion.
     */
    private volatile PlaylistExpander expander;

    /**
     * Set to true when a CANCEL request is received, so this background service
     * can know that it was stopped.
     */
    private volatile boolean cancelled;

    /**
     * Current status of the PlaylistManager service
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Creates an Audio26782_PlaylistManager.
     */
    public Audio26782_PlaylistManager() {
        // Used to name the worker thread: important only for debugging.
        super("Audio26782_PlaylistManager");
    }

    /**
     * Returns the current playlist
     * @return The currently loaded or expanded Playlist object.
     */
    static Playlist getCurrentPlaylist() {
        // currentPlaylist is static, so every instance of this class shares it, and it lasts past
        // a stopped service while the process lives. It is null until a LOAD or EXPAND succeeds or
        // setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**
     * Loads a playlist
     *
     * @param fileName Name of the playlist file to load from internal storage
     * @param maxAgeMillis Maximum age (in milliseconds) to allow of playlist loaded
     * @return The loaded playlist, or null if nothing loaded
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        long startTimeMillis;
        long loadDuration;
        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                startTimeMillis = System.currentTimeMillis();
                fileStore.open(this, fileName);
                // If the store reports cancellation or failure without throwing, the status stays
                // as the caller left it (LOADING) and null is returned.
                if (fileStore.isCancelled() || fileStore.isFailed()) {
                    // Cancelled or failed: nothing to return.
                } else {
                    // Successful read: create the playlist from the buffer...
                    loadDuration = startTimeMillis - fileStore.timestamp;
                    // Age runs from the file's saved time to the start of this load. With the
                    // default 86,400,000 ms, a file saved 25 hours earlier is 90,000,000 ms old
                    // and is STALE. A negative age (saved time later than now) is rejected too,
                    // unless maxAgeMillis is 0 or less, which accepts any age.
                    if (maxAgeMillis <= 0L || (loadDuration >= 0L && loadDuration <= maxAgeMillis)) {
                        playlist = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // A stale file is never turned into a playlist. Null is returned, and the
                        // caller broadcasts PLAYLIST_NOT_LOADED with status STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first.
                // With the order swapped, this catch would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Read status setting SharedPreferences for this class, getting the status last stored.
     *
     * @param ctx Current context, used to get shared preferences
     * @return The PlaylistStatus as read from SharedPreferences, or UNKNOWN otherwise
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        // This preferences file belongs to this class alone, so each manager class keeps its own
        // status.
        SharedPreferences sp = ctx.getSharedPreferences("com.dalvitix.dev2.edoaudiobible.Audio26782.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            // Only names written by setStatus are expected here. A stored string that matches no
            // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
            stat = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return stat;
    }

    /**
     * Sets the current Playlist.
     *
     * @param playlist The new current Playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // The playlist set here is the one a later EXPAND or SAVE works on. Null makes those
        // requests report ERROR_EXPANDING or ERROR_SAVING.
        currentPlaylist = playlist;
    }

    /**
     * Saves the play list to internal storage under the designated name.
     *
     * @param playlist Playlist to be saved.  If null, saving fails with an error.
     * @param fileName Name of the file to be saved.  If null or "", saving fails with an error.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // An empty name gets the same ERROR_SAVING broadcast as a null one. The FILENAME extra is
        // only added when the name is non-null.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            // SAVING is set before the store is created, so onDestroy leaves this store alone
            // while it writes.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStore(playlist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                // Let the UI know that the playlist was saved!
                Intent intentPlaylistSaved = new Intent();
                // Actions include this class's name, but the extra keys use a prefix shared with
                // Audio26783_PlaylistManager. Receivers must filter by action to tell the two
                // managers apart.
                intentPlaylistSaved.setAction("com.dalvitix.dev2.edoaudiobible.Audio26782.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intentPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
                intentPlaylistSaved.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(intentPlaylistSaved);
                // Returning here keeps the error status and broadcast below for the IOException
                // path only.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // Fall through to the error handling if an exception is thrown...
            }
            // If there was an exception writing the file, then we're here...
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Sets the current status and places it in SharedPreferences so that callers
     * can read it with readStatus().
     *
     * @param expansionState The new state of PlaylistStatus for this class
     */
    private void setStatus(PlaylistStatus expansionState) {
        // The field feeds broadcastError and onDestroy. The stored copy is what the static helpers
        // read.
        this.status = expansionState;
        SharedPreferences sp = this.getSharedPreferences("com.dalvitix.dev2.edoaudiobible.Audio26782.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("STATUS", expansionState.name());
                // commit() writes synchronously, so a readStatus call made after setStatus returns
                // sees the new value.
                ed.commit();
            }
        }
    }

    /**
     * Broadcasts an error together with the current status.
     *
     * @param fileName The file being used in the saving or loading, or null.
     * @param playlistId ID of the playlist concerned, or null.
     */
    private void broadcastError(String fileName, String playlistId) {
        // Callers set the status before calling this, because its name is sent in the STATUS
        // extra.
        Intent intentError = new Intent();
        intentError.setAction("com.dalvitix.dev2.edoaudiobible.Audio26782.PlaylistManager.broadcast.ERROR");
        intentError.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as the name of the enum value.
        intentError.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            intentError.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intentError.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intentError);
    }

    /**
     * Checks if the expansion task is running.
     *
     * @param ctx Used to pass to getSharedPreferences
     * @return True if expanding, false if not expanding
     */
    static boolean isExpanding(ContextWrapper ctx) {
        // This reads the persisted status, not the worker, so it reports the last status written,
        // whether or not a request is running.
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * Convenience method used to determine if a load or expansion might be in progress.
     * @param ctx The context for accessing shared preferences.
     * @return True if the status is loading or expanding, false if not
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus s = readStatus(ctx);
        return (s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING);
    }

    /**
     * Convenience method used to determine if a save or expansion might be in progress.
     * @param ctx The context for accessing shared preferences.
     * @return True if the status is saving or expanding, false if not
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus s = readStatus(ctx);
        return (s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called by the framework just before this service is destroyed.
     */
    @Override
    public void onDestroy() {
        // Cancel a pending or running load, unless a save is in progress.
        if (status != PlaylistStatus.SAVING
                && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }
        // Cancel a pending or running expansion.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads a play list, expands the current play list, or saves it to internal storage,
     * depending on the intent's action.
     *
     * @param intent The request to handle
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests run here one at a time on a single worker thread. CANCEL is acted on in
        // onStartCommand instead, on another thread, which is why the fields it touches are
        // volatile.
        long maxAgeMilliseconds; // Max age in milliseconds; accept any age if <= 0 ms.

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dalvitix.dev2.edoaudiobible.Audio26782.PlaylistManager.action.LOAD".equals(action)) {
                Playlist playlist;
                setStatus(PlaylistStatus.LOADING);
                // Get the name of the file to read.
                String fileName = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                // Get the max age in milliseconds for the item to be loaded; 24 hours default.
                maxAgeMilliseconds = intent.getLongExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);
                // The max age defaults to 86,400,000 ms (24 hours). A value of 0 or less accepts a
                // file of any age.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    playlist = loadPlaylist(fileName, maxAgeMilliseconds);
                    // If cancel request received while in loadPlaylist() method, we're done now!!
                    if (cancelled
                            || (fileStore != null && fileStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // Any cancellation seen after the load, whether by flag, store or
                        // expander, is reported even when a playlist was read. In that case
                        // currentPlaylist is left unchanged.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        // If the play list was created successfully...
                        if (playlist != null) {
                            // Let the UI know that the playlist was loaded!
                            if (playlist != null) {
                                Intent intentPlaylistLoaded = new Intent();
                                intentPlaylistLoaded.setAction("com.dalvitix.dev2.edoaudiobible.Audio26782.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set the static reference to the current play list so it can be written
                                // if persisting the expanded play list afterward.
                                currentPlaylist = playlist;
                                intentPlaylistLoaded.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", fileName);
                                // The broadcast goes out only after currentPlaylist is assigned,
                                // so a receiver calling getCurrentPlaylist gets the loaded
                                // playlist.
                                sendBroadcast(intentPlaylistLoaded);
                            }
                        } else {
                            // LOAD FAILED!!!
                            Intent intentPlaylistNotLoad = new Intent();
                            intentPlaylistNotLoad.setAction("com.dalvitix.dev2.edoaudiobible.Audio26782.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentPlaylistNotLoad.addCategory(Intent.CATEGORY_DEFAULT);
                            // STATUS tells receivers why nothing was loaded: STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING when the store failed without throwing.
                            intentPlaylistNotLoad.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
                            intentPlaylistNotLoad.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(intentPlaylistNotLoad);
                        }
                    }
                }
            } else if ("com.dalvitix.dev2.edoaudiobible.Audio26782.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist;
                // Get the play list that was previously loaded when running LOAD...
                playlist = currentPlaylist;
                // EXPAND reads no file. It works on whatever the last LOAD or EXPAND, or
                // setCurrentPlaylist, left in the static field.
                if (playlist == null) {
                    // No playlist loaded!!!
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = playlist.getId();
                    // A missing resource-id extra leaves 0, which names no resource, so
                    // getStringArray below throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    // A missing FILENAME extra gives null, which passes the "" test below when
                    // SAVE_AFTER_EXPANDING is true. savePlaylist then reports ERROR_SAVING.
                    String fileNameToPersist = intent.getStringExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");

                    // Persist the expanded play list afterwards only if requested
                    // and a file name other than "" was supplied.
                    boolean persistExpandedPlaylist = !"".equals(fileNameToPersist)
                            && intent.getBooleanExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // This is set to an expanded play list if the expansion is successful.
                    Playlist expandedPlaylist;

                    // If a cancel request has been received, we're done now!!
                    if (cancelled) {
                        expandedPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(
                                    playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypeCodes = res.getStringArray(trackTypesResId);
                                expandedPlaylist = expander
                                        .setDescription(playlist.getDescription())
                                        .setOwnerClass(playlist.getOwnerClass())
                                        .setLanguage(playlist.getLanguage())
                                        .setVersion(playlist.getVersion())
                                        .setCopyright(playlist.getCopyright())
                                        .addTracks(files, titles, descriptions, trackTypeCodes)
                                        .build();
                            } else { // if expander == null
                                expandedPlaylist = null;
                            }
                        } else { // if res == null
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }

                    // Check whether the expansion was cancelled.
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        // This catches a CANCEL that arrived during the expansion. It is checked
                        // before the result so a cancelled run is never reported as expanded.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent intentPlaylistExpanded = new Intent();
                            intentPlaylistExpanded.setAction("com.dalvitix.dev2.edoaudiobible.Audio26782.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set the static reference to the current play list so it can be written.
                            currentPlaylist = expandedPlaylist;
                            intentPlaylistExpanded.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            // The expanded playlist replaces currentPlaylist before the broadcast,
                            // so a following SAVE writes the expanded version.
                            sendBroadcast(intentPlaylistExpanded);
                        }
                        // Saving runs after the EXPANDED broadcast, so receivers see
                        // PLAYLIST_EXPANDED first, then PLAYLIST_SAVED or ERROR.
                        if (persistExpandedPlaylist) {
                            // Persist the expanded playlist!
                            savePlaylist(expandedPlaylist, fileNameToPersist);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if ("com.dalvitix.dev2.edoaudiobible.Audio26782.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(
                        "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                // SAVE writes the shared currentPlaylist. With nothing loaded or expanded in this
                // process, it reports ERROR_SAVING.
                savePlaylist(currentPlaylist, fileName);
            } else if ("com.dalvitix.dev2.edoaudiobible.Audio26782.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing to do here...
            }
        }
    }

    /**
     * Handles a CANCEL request as soon as it arrives, before it is queued for onHandleIntent.
     *
     * @param intent The request
     * @param flags Additional data about the start request
     * @param startId A unique integer representing this start request
     * @return One of {@link #START_STICKY}, {@link #START_NOT_STICKY},
     * {@link #START_REDELIVER_INTENT}, or {@link #START_STICKY_COMPATIBILITY}.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs as each request arrives, not on the worker thread, so CANCEL reaches a task
        // that is already running.
        if (intent != null) {
            if ("com.dalvitix.dev2.edoaudiobible.Audio26782.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                // Stop! Stop! Stop!
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel(); // Cancel the expansion
                }
                // stopSelf() ends the service. The flags set above let the worker see the cancel
                // when its current step returns.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on for queuing. If onHandleIntent reaches it, nothing
        // is done.
        return super.onStartCommand(intent, flags, startId);
    }

}
