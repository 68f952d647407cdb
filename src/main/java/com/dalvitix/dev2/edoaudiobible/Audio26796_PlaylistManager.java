/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. A load action reads
 * a stored playlist and checks its age. An expand action appends tracks from string-array
 * resources to the current playlist, and a save action writes the current playlist to a file.
 * Results leave the service only as broadcasts carrying a filename, playlist id or status name, so
 * receivers read the playlist itself through getCurrentPlaylist. Each step records its
 * PlaylistStatus in a volatile field and in private SharedPreferences, which other components poll
 * through getStatus. A cancel intent is caught on the main thread in onStartCommand, which sets a
 * shared flag and cancels the live store or expander.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles background processes related to a {@link Playlist} object: Loading, Saving, and Expanding.
 * Broadcasts are used to allow access, external to this {@link IntentService}, to resulting data
 * or error status. In addition, {@link SharedPreferences} is used to keep track of this
 * service's state.
 * Maintains any prior {@link Playlist} loaded or created by this {@link IntentService}
 * in its static {@link Audio26796_PlaylistManager#currentPlaylist}
 */
public class Audio26796_PlaylistManager extends IntentService {

    /**
     * This {@link Playlist} object is kept static so it can be read from outside,
     * since the broadcasts only carry its filename or id.
     */
    private static Playlist currentPlaylist;
    /**
     * Shared by every instance and thread. A successful load and broadcastPlaylistExpanded replace
     * it, and save and expand read it, so a caller that sets it before sending a save or expand
     * intent chooses what those actions work on.
     */
    static Playlist getCurrentPlaylist(){ return currentPlaylist; }
    static void setCurrentPlaylist(Playlist playlist){ currentPlaylist = playlist; }
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread. These fields hold the store or expander of the most recent task,
     * so the main thread can reach and cancel it.
     */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a cancel intent and never cleared within this instance. Once true, later expand
     * intents are skipped, and later loads still run but are reported as CANCELLED_LOADING.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus. Broadcasts copy its name, and onDestroy reads it
     * to spare a save in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Name of the SharedPreferences file that holds the status under the key STATUS. getStatus
     * must use the same name and key to read what setStatus writes.
     */
    private static final String PLAYLIST_MANAGER = "com.exampledev.dev2.edoaudiobible.Audio26796.PlaylistManager";
    private static final String STATUS = "STATUS";

    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECONDS = 86400000L;

    /**
     * Intent actions handled by onHandleIntent. ACTION_CANCEL is acted on earlier, in
     * onStartCommand.
     */
    private static final String ACTION_LOAD = "com.dalvitix.dev2.edoaudiobible.Audio26796.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.dalvitix.dev2.edoaudiobible.Audio26796.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.dalvitix.dev2.edoaudiobible.Audio26796.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.dalvitix.dev2.edoaudiobible.Audio26796.PlaylistManager.action.CANCEL";

    /**
     * Extra keys read from incoming intents and written into outgoing broadcasts. The four
     * resource-id extras must name string-array resources for expansion.
     */
    private static final String EXTRA_FILENAME = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS";

    /**
     * Broadcast actions, all sent with CATEGORY_DEFAULT. Receivers learn the outcome from them,
     * then read getCurrentPlaylist for the data.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.dalvitix.dev2.edoaudiobible.Audio26796.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dalvitix.dev2.edoaudiobible.Audio26796.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.dalvitix.dev2.edoaudiobible.Audio26796.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.dalvitix.dev2.edoaudiobible.Audio26796.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.dalvitix.dev2.edoaudiobible.Audio26796.PlaylistManager.broadcast.ERROR";

    /**
     * IntentService takes a name for its worker thread through this constructor.
     */
    public Audio26796_PlaylistManager() {
        super("Audio26796_PlaylistManager");
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        // If Saving is in progress, allow it to finish; otherwise, cancel the store's task
        if(status != PlaylistStatus.SAVING) {
            // Only a store that is still pending or running is marked cancelled; a finished one is
            // left as it is.
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
                playlistFile.state = TaskState.CANCELLED;
        }
        // An active expansion is always cancelled
        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        // Called last, so the IntentService base class quits its worker looper only after the
        // tasks above have been flagged.
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, before it waits in the worker
        // queue. This is how a cancel can reach a task already running in onHandleIntent.
        if(intent != null){
            final String action = intent.getAction();
            if(ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(playlistFile != null) playlistFile.state = TaskState.CANCELLED;
                if(expander != null) expander.cancel();
                // stopSelf with no start id stops the service whatever intents are still queued.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, which is why onHandleIntent has an
        // empty branch for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Load path: status moves to LOADING, then to FRESH, STALE, NOT_FOUND or ERROR_LOADING
            // inside loadPlaylist, and to CANCELLED_LOADING if a cancel is seen afterwards. A null
            // or empty filename fails at once with ERROR_LOADING.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECONDS);
                if(filename == null || "".equals(filename)){
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Once loadPlaylist returns, a cancel from any source wins over the result. A
                // playlist read just before the cancel is dropped, and currentPlaylist keeps its
                // old value.
                final Playlist result = loadPlaylist(filename, maxAge);
                // If loading or expanding was cancelled, report the cancellation
                if(cancelled ||
                        (playlistFile != null && playlistFile.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }else //  Otherwise set result
                if(result != null){
                    // Only a successful, uncancelled load replaces currentPlaylist. A stale or
                    // missing file leaves the previous playlist in place, and the NOT_LOADED
                    // broadcast carries the status that tells why.
                    currentPlaylist = result;
                    broadcastPlaylistLoaded(filename);
                }else
                    broadcastPlaylistNotLoaded(filename);
            } else
            if (ACTION_EXPAND.equals(action)) {
                // Expansion works on whatever currentPlaylist holds when this intent is handled,
                // for example the result of an earlier load on the same queue.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist initialPlaylist = currentPlaylist;
                Playlist result = null;
                if(initialPlaylist == null){
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }else {
                    final String playlistId = initialPlaylist.getId();
                    // A missing resource-id extra defaults to 0, which is not a valid resource id,
                    // so getStringArray in expandPlaylist throws Resources.NotFoundException for
                    // it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test. With the flag set,
                    // savePlaylist is then called, rejects the null, and broadcasts ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this intent was reached skips expansion and
                    // returns after reporting CANCELLED_EXPANDING with the playlist id.
                    if (!cancelled) {
                        result = expandPlaylist(initialPlaylist,
                                filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    }else{
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, initialPlaylist.getId());
                        result = null;
                        return;
                    }
                    // Report cancellation, the expanded playlist or an error;
                    //  save the expanded playlist afterwards if requested to do so
                    if(cancelled || (expander != null && expander.isCancelled())){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }else
                    if(result != null){
                        // broadcastPlaylistExpanded also stores result in currentPlaylist, so the
                        // save that follows, and any later save or expand, use the expanded
                        // playlist.
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastPlaylistExpanded(result);
                        if(saveAfterExpanding)
                            savePlaylist(result, filename);
                    }else{
                        // Here a null result means getResources returned null or build returned
                        // null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else
            if (ACTION_SAVE.equals(action)) {
                // Saves currentPlaylist as it stands now; with no playlist or no filename,
                // savePlaylist reports ERROR_SAVING. Setting SAVING first also keeps onDestroy
                // from cancelling the store.
                setStatus(PlaylistStatus.SAVING);
                final Playlist initialPlaylist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(initialPlaylist, filename);
            } else
            if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Calls readPlaylist only when the file's timestamp is fresh enough. With the one-day default,
     * a file stamped 2 hours ago gives ageMs 7,200,000, which is within 86,400,000, so it is read
     * and marked FRESH. One stamped 25 hours ago gives 90,000,000, becomes STALE and returns null.
     * A timestamp later than now gives a negative age and counts as stale unless maxAgeMs is 0 or
     * less.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs){
        Playlist result = null;
        // Kept in the field rather than a local, so onDestroy or a cancel intent on the main
        // thread can mark this store cancelled while open or readPlaylist runs.
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // The time is taken before open, so time spent opening does not add to the file's
                // age.
                final long currentTimeMs = System.currentTimeMillis();
                playlistFile.open(this, filename);
                if(!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    final long date = playlistFile.timestamp;
                    final long ageMs = currentTimeMs - date;
                    if (maxAgeMs <= 0 || (ageMs >= 0 && ageMs <= maxAgeMs)) {
                        result = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException because it is a subclass. Its
                // own NOT_FOUND status lets receivers tell a missing file from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    /**
     * Any failure, including a null playlist, a null or empty filename, or an IOException from
     * save, falls through to ERROR_SAVING and an error broadcast naming the file. Success returns
     * early after the SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename){
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so onDestroy can see it; while the status is SAVING, onDestroy
            // leaves it alone.
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null) try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename,null);
    }
    /**
     * Seeds a PlaylistExpander with the given playlist's id, title, tracks, owner class, category,
     * description and image URL. It then appends tracks built from four string arrays and returns
     * what build produces. The arrays are read in the order files, titles, descriptions, track
     * types, and passed to addTracks in that same order.
     */
    private Playlist expandPlaylist(Playlist playlist,
                            int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId){
        Playlist finalPlaylist = null;
        if(playlist != null){
            final Resources resources = getResources();
            if(resources != null){
                // Assigned to the field so a cancel on the main thread can reach the expander
                // while the arrays load or build runs.
                if((expander = new PlaylistExpander(playlist.getId(), playlist.getTitle())) != null){
                    final String[] files = resources.getStringArray(filesResId);
                    final String[] titles = resources.getStringArray(titlesResId);
                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                    finalPlaylist = expander
                            .setTracks(playlist.getTracks())
                            .setOwnerClass(playlist.getOwnerClass())
                            .setCategory(playlist.getCategory())
                            .setDescription(playlist.getDescription())
                            .setImageUrl(playlist.getImageUrl())
                            .addTracks(files, titles, descriptions, trackTypes)
                            .build();
                }
            }
        }
        return finalPlaylist;
    }
    /**
     * Updates the in-memory status and persists its enum name. commit writes synchronously on the
     * calling thread, so getStatus called after this returns already sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus){
        status = newStatus;
        final SharedPreferences sharedPreferences =
                getSharedPreferences(Audio26796_PlaylistManager.PLAYLIST_MANAGER, MODE_PRIVATE);
        if(sharedPreferences != null){
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null) {
                editor.putString(STATUS, newStatus.name());
                editor.commit();
            }
        }
    }
    /**
     * Reads the status from any context and returns UNKNOWN when nothing has been saved yet. A
     * stored name that matches no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context){
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(Audio26796_PlaylistManager.PLAYLIST_MANAGER, MODE_PRIVATE);
        if(sharedPreferences != null && sharedPreferences.contains(STATUS))
            result =
                    PlaylistStatus.valueOf(sharedPreferences
                            .getString(STATUS,PlaylistStatus.UNKNOWN.name()));
        return result;
    }
    /**
     * Carries only the filename. currentPlaylist is already set before this is sent, so receivers
     * can read the loaded playlist at once.
     */
    private void broadcastPlaylistLoaded(String filename){
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME,filename);
        sendBroadcast(intent);
    }
    /**
     * Includes the status name so receivers can tell why nothing was loaded, for example STALE or
     * NOT_FOUND.
     */
    private void broadcastPlaylistNotLoaded(String filename){
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }
    /**
     * Sets currentPlaylist before sending, so a receiver reacting to the broadcast reads the
     * expanded playlist. The playlist must not be null, since getId is called on it.
     */
    private void broadcastPlaylistExpanded(Playlist playlist){
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
        sendBroadcast(intent);
    }
    /**
     * Sent only after save returned without an IOException.
     */
    private void broadcastPlaylistSaved(String filename){
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }
    /**
     * Every error and cancellation is reported here. The status name gives the cause; filename and
     * playlist id are added only when known, so receivers must allow either extra to be absent.
     */
    private void broadcastError(String filename, String playlistId){
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }
    /**
     * These helpers read the persisted status, so they report the last step recorded, which stays
     * stored after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context){
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper context){
        final PlaylistStatus statusResult = getStatus(context);
        return statusResult == PlaylistStatus.LOADING || statusResult == PlaylistStatus.EXPANDING;
    }
    /**
     * An expand with saving requested moves from EXPANDING through EXPANDED to SAVING, so this
     * reads false briefly between those two steps.
     */
    static boolean isSavingOrExpanding(ContextWrapper context){
        final PlaylistStatus statusResult = getStatus(context);
        return statusResult == PlaylistStatus.SAVING || statusResult == PlaylistStatus.EXPANDING;
    }
}
