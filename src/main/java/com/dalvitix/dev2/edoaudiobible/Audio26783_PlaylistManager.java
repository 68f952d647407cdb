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
public class Audio26783_PlaylistManager extends IntentService {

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
     * Creates an Audio26783_PlaylistManager.
     */
    public Audio26783_PlaylistManager() {
        // Used to name the worker thread: important only for debugging.
        super("Audio26783_PlaylistManager");
    }

    /**
     * Returns the current playlist
     *
     * @return The currently loaded or expanded Playlist object.
     */
    static Playlist getCurrentPlaylist() {
        // The static field is shared by all instances of this class and stays set while the
        // process lives. It is null until a LOAD or EXPAND succeeds or setCurrentPlaylist is
        // called.
        return currentPlaylist;
    }

    /**
     * Loads a playlist
     *
     * @param fileName     Name of the playlist file to load from internal storage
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
                // A store that reports cancellation or failure without throwing leaves the status
                // as LOADING and returns null.
                if (fileStore.isCancelled() || fileStore.isFailed()) {
                    // Cancelled or failed: nothing to return.
                } else {
                    // Successful read: create the playlist from the buffer...
                    loadDuration = startTimeMillis - fileStore.timestamp;
                    // Age is measured from the file's saved time to the start of this load. Under
                    // the 86,400,000 ms default, a file saved 30 hours earlier is 108,000,000 ms
                    // old and is STALE. A negative age is also rejected unless maxAgeMillis is 0
                    // or less, which accepts any age.
                    if (maxAgeMillis <= 0L || (loadDuration >= 0L && loadDuration <= maxAgeMillis)) {
                        playlist = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Nothing is built from a stale file. The caller then broadcasts
                        // PLAYLIST_NOT_LOADED with status STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException extends IOException, so this catch must come first or the
                // code will not compile.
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
        // The preferences name is specific to this class, so its status is kept apart from
        // Audio26782_PlaylistManager's.
        SharedPreferences sp =
                ctx.getSharedPreferences(
                        "com.dalvitix.dev2.edoaudiobible.Audio26783.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a stored string that is not the name of
            // a PlaylistStatus constant.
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
        // A later EXPAND or SAVE request uses the playlist set here. Null makes those requests
        // report errors.
        currentPlaylist = playlist;
    }

    /**
     * Saves the play list to internal storage under the designated name.
     *
     * @param playlist Playlist to be saved.  If null, saving fails with an error.
     * @param fileName Name of the file to be saved.  If null or "", saving fails with an error.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // Null and empty names both end in ERROR_SAVING. FILENAME is only sent when the name is
        // non-null.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            // The status must read SAVING before the store exists, so that onDestroy does not
            // cancel this store mid-write.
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
                // Actions carry this class's name, but the extra keys share a prefix with the
                // other manager, so receivers must filter by action.
                intentPlaylistSaved.setAction("com.dalvitix.dev2.edoaudiobible.Audio26783.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intentPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
                intentPlaylistSaved.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(intentPlaylistSaved);
                // The early return keeps the error handling below for the IOException path only.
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
        // The field is read by broadcastError and onDestroy. The persisted copy is what the static
        // helpers see.
        this.status = expansionState;
        SharedPreferences sp =
                this.getSharedPreferences(
                        "com.dalvitix.dev2.edoaudiobible.Audio26783.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("STATUS", expansionState.name());
                // commit() is synchronous, so readStatus sees the new value as soon as setStatus
                // returns.
                ed.commit();
            }
        }
    }

    /**
     * Broadcasts an error together with the current status.
     *
     * @param fileName The file being used in the saving or loading, or null.
     * @param playlistName ID of the playlist concerned, or null.
     */
    private void broadcastError(String fileName, String playlistName) {
        // The current status name goes in the STATUS extra, so callers set the status first.
        Intent intentError = new Intent();
        intentError.setAction("com.dalvitix.dev2.edoaudiobible.Audio26783.PlaylistManager.broadcast.ERROR");
        intentError.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as the name of the enum value.
        intentError.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            intentError.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistName != null) {
            // Callers pass the playlist ID here, and it is sent under the PLAYLIST_ID extra.
            intentError.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistName);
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
        // This reports the last status persisted, not whether the worker is busy.
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * Convenience method used to determine if a load or expansion might be in progress.
     *
     * @param ctx The context for accessing shared preferences.
     * @return True if the status is loading or expanding, false if not
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus s = readStatus(ctx);
        return (s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING);
    }

    /**
     * Convenience method used to determine if a save or expansion might be in progress.
     *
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
        // Only one request runs here at a time, on the worker thread. CANCEL is handled in
        // onStartCommand on another thread, hence the volatile fields.
        long maxAgeMilliseconds; // Max age in milliseconds; accept any age if <= 0 ms.

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dalvitix.dev2.edoaudiobible.Audio26783.PlaylistManager.action.LOAD".equals(action)) {
                Playlist playlist;
                setStatus(PlaylistStatus.LOADING);
                // Get the name of the file to read.
                String fileName = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                // Get the max age in milliseconds for the item to be loaded; 24 hours default.
                maxAgeMilliseconds = intent.getLongExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);
                // The default max age is 24 × 60 × 60 × 1000 = 86,400,000 ms. Passing 0 or less
                // accepts any age.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    playlist = loadPlaylist(fileName, maxAgeMilliseconds);
                    // If cancel request received while in loadPlaylist() method, we're done now!!
                    if (cancelled
                            || (fileStore != null && fileStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // A cancellation seen by flag, store or expander wins over the load
                        // result. currentPlaylist keeps its old value.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        // If the play list was created successfully...
                        if (playlist != null) {
                            // Let the UI know that the playlist was loaded!
                            if (playlist != null) {
                                Intent intentPlaylistLoaded = new Intent();
                                intentPlaylistLoaded.setAction("com.dalvitix.dev2.edoaudiobible.Audio26783.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set the static reference to the current play list so it can be written
                                // if persisting the expanded play list afterward.
                                currentPlaylist = playlist;
                                intentPlaylistLoaded.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", fileName);
                                // currentPlaylist is assigned before this broadcast, so receivers
                                // calling getCurrentPlaylist get the new playlist.
                                sendBroadcast(intentPlaylistLoaded);
                            }
                        } else {
                            // LOAD FAILED!!!
                            Intent intentPlaylistNotLoad = new Intent();
                            intentPlaylistNotLoad.setAction("com.dalvitix.dev2.edoaudiobible.Audio26783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentPlaylistNotLoad.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status explains the failure: STALE, NOT_FOUND, ERROR_LOADING, or
                            // LOADING if the store failed without an exception.
                            intentPlaylistNotLoad.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
                            intentPlaylistNotLoad.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(intentPlaylistNotLoad);
                        }
                    }
                }
            } else if ("com.dalvitix.dev2.edoaudiobible.Audio26783.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist;
                // Get the play list that was previously loaded when running LOAD...
                playlist = currentPlaylist;
                // EXPAND never loads a file. It uses the playlist left in the static field by
                // LOAD, EXPAND or setCurrentPlaylist.
                if (playlist == null) {
                    // No playlist loaded!!!
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = playlist.getId();
                    // An absent resource-id extra defaults to 0, which is no resource, so
                    // getStringArray throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    // A null FILENAME passes the "" test below. If SAVE_AFTER_EXPANDING is true,
                    // savePlaylist then reports ERROR_SAVING.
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
                        // This catches a CANCEL that arrived during the expansion. It is tested
                        // before the result so a cancelled run is not reported as EXPANDED.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent intentPlaylistExpanded = new Intent();
                            intentPlaylistExpanded.setAction("com.dalvitix.dev2.edoaudiobible.Audio26783.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set the static reference to the current play list so it can be written.
                            currentPlaylist = expandedPlaylist;
                            intentPlaylistExpanded.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            // The expanded playlist is stored in currentPlaylist first, so a later
                            // SAVE request writes it.
                            sendBroadcast(intentPlaylistExpanded);
                        }
                        // The save follows the EXPANDED broadcast, so receivers see
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
                        if (persistExpandedPlaylist) {
                            // Persist the expanded playlist!
                            savePlaylist(expandedPlaylist, fileNameToPersist);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if ("com.dalvitix.dev2.edoaudiobible.Audio26783.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(
                        "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                // This saves the shared currentPlaylist. If none has been loaded or expanded in
                // this process, the result is ERROR_SAVING.
                savePlaylist(currentPlaylist, fileName);
            } else if ("com.dalvitix.dev2.edoaudiobible.Audio26783.PlaylistManager.action.CANCEL".equals(action)) {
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
        // This is called as each request arrives, outside the worker thread, so CANCEL can reach a
        // task that is already running.
        if (intent != null) {
            if ("com.dalvitix.dev2.edoaudiobible.Audio26783.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                // Stop! Stop! Stop!
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel(); // Cancel the expansion
                }
                // stopSelf() ends the service. The worker notices the flags set above once its
                // current step returns.
                stopSelf();
            }
        }
        // CANCEL is still handed on for queuing. onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
