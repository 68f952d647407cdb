/*
 * Runs a queued worker service that loads a playlist from a stored file, expands the current
 * playlist with tracks from string-array resources, and saves it, announcing every outcome by
 * broadcast. onHandleIntent handles one intent at a time on the IntentService worker thread, while
 * onStartCommand sees each request first on the main thread and handles cancel there by setting a
 * flag and cancelling the active store or expander. A static field holds the playlist from the
 * last successful load or expand, and expand and save read it, so they depend on a prior load or
 * setCurrentPlaylist. Status is kept in a field and mirrored into SharedPreferences, letting other
 * components poll it through the static helpers, and it travels in broadcasts as EXTRA_STATUS.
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

public class Audio26793_PlaylistManager extends IntentService
{
    /**
     * Preferences file used by getStatus and setStatus; STATUS_PREF is the one key this class
     * writes there, so the last status is readable from any context even with no running instance.
     */
    public static final String PREFS_NAME = "com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager";
    public static final String STATUS_PREF = "STATUS";

    /**
     * onHandleIntent dispatches on these actions; CANCEL is handled sooner, in onStartCommand, so
     * it is not stuck behind queued work.
     */
    public static final String ACTION_CANCEL = "com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.action.CANCEL";
    public static final String ACTION_LOAD = "com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.action.SAVE";

    /**
     * Broadcast actions, each sent with CATEGORY_DEFAULT; they include this class's own name
     * segment, as the actions do.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.ERROR";

    /**
     * Unlike the actions and broadcasts, these extra keys have no class-specific segment.
     */
    public static final String EXTRA_FILENAME = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Being static, the playlist outlives single intents and service instances within the process;
     * load and expand set it, expand and save read it.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    static boolean isExpanding(ContextWrapper context)
    {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }
    /**
     * These read the persisted status, not the instance field, so a plain context is enough to
     * call them.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains(STATUS_PREF))
        {
            // Enum.valueOf throws IllegalArgumentException on a string that is not a constant
            // name, so the entry must come only from setStatus, which writes newStatus.name().
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private static Playlist currentPlaylist = null;

    /**
     * These fields are volatile because onStartCommand and onDestroy touch them on the main thread
     * while onHandleIntent uses them on the worker thread; broadcasts read status from here.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the store from the latest load or save, so cancellation reaches the one currently in
     * use.
     */
    private volatile PlaylistStore cache = null;
    private volatile PlaylistExpander expander = null;
    /**
     * Nothing in this class resets the flag, so after one cancel every later load or expand on
     * this instance ends as cancelled.
     */
    private volatile boolean cancelled = false;

    public Audio26793_PlaylistManager()
    {
        super("Audio26793_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A store is marked cancelled here only when status is not SAVING and the store is still
        // pending or running, so a save in progress is left to finish.
        if(status != PlaylistStatus.SAVING) // if not saving, then it's either loading or expanding
        {
            if(cache != null && (cache.isPending() || cache.isRunning()))
                cache.state = TaskState.CANCELLED;
        }
        // The expander is cancelled no matter what the status is.
        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Intents arrive here one at a time in queue order; a null intent or an unknown action does
     * nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is persisted before the file is touched, so isLoadingOrExpanding is true
                // for the entire load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives 86400000 ms (24 hours); passing zero or less disables the
                // age check in loadPlaylist.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename skips loading and ends as ERROR_LOADING, sent through
                // BROADCAST_ERROR.
                if(filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is tested before the result, so a playlist read just before a
                    // cancel is thrown away and currentPlaylist keeps its old value; the expander
                    // test also catches a cancelled expander left over from an earlier expand on
                    // this instance.
                    if(cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        // the service was cancelled while loading
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if(playlist != null)
                    {
                        if(playlist != null)
                        {
                            Intent rspIntent = new Intent();
                            rspIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            rspIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status stays FRESH as set in loadPlaylist; publishing the playlist
                            // before sendBroadcast means receivers calling getCurrentPlaylist
                            // already get it.
                            currentPlaylist = playlist;
                            rspIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(rspIntent);
                        }
                    }
                    else
                    {
                        // A null playlist without cancellation reports why in EXTRA_STATUS: STALE,
                        // NOT_FOUND, ERROR_LOADING, or LOADING when the store failed without an
                        // exception.
                        Intent rspIntent = new Intent();
                        rspIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        rspIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        rspIntent.putExtra(EXTRA_STATUS, status.name());
                        rspIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(rspIntent);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                boolean wantSave = false;
                Playlist playlist = null;
                String playlistId = null;
                // This local snapshot shadows the static field, so the expansion is not affected
                // if setCurrentPlaylist runs meanwhile.
                Playlist currentPlaylist = Audio26793_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null)
                {
                    playlistId = currentPlaylist.getId();
                    // Missing ids fall back to 0, which is not a resource, so all four array ids
                    // must be supplied; the arrays are passed to addTracks as a group.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename disables saving; a null filename still reads
                    // EXTRA_SAVE_AFTER_EXPANDING, and after a successful expand savePlaylist turns
                    // it into ERROR_SAVING.
                    wantSave = (!"".equals(filename)) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

                    if(cancelled)
                    {
                        // if this service was already cancelled first before it even began
                        // expanding then skip the expansion and leave the playlist null
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    }
                    else if (currentPlaylist != null)
                    {
                        Resources res = this.getResources();
                        if (res != null)
                        {
                            // The expander goes into the field before building, so a cancel from
                            // onStartCommand or onDestroy can reach it while the tracks are added.
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                            if(expander != null)
                            {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(typesResId);
                                // The builder copies the current playlist's id, expand mode, owner
                                // class, version and language, so the built playlist has the id
                                // that the EXPANDED broadcast sends.
                                playlist = expander.setPlaylistId(currentPlaylist.getId())
                                        .setExpandMode(currentPlaylist.getExpandMode())
                                        .setOwnerClass(currentPlaylist.getOwnerClass())
                                        .setVersion(currentPlaylist.getVersion())
                                        .setLanguage(currentPlaylist.getLanguage())
                                        .addTracks(files, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }

                    // Because playlistId was taken before building, error broadcasts identify the
                    // playlist even when nothing was built.
                    if(cancelled || (expander != null && expander.isCancelled()))
                    {
                        // the expansion was cancelled while it was running
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        // EXPANDED is persisted first; an optional save then moves status through
                        // SAVING to SAVED or ERROR_SAVING, so listeners can receive an EXPANDED
                        // broadcast and then a SAVED or ERROR one for the same intent.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null)
                        {
                            Intent rspIntent = new Intent();
                            rspIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            rspIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio26793_PlaylistManager.currentPlaylist = playlist;
                            rspIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(rspIntent);
                        }
                        if (wantSave)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // Without a current playlist there is nothing to expand, so the error names
                    // neither a file nor a playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // The shared current playlist is saved; a null playlist or a missing filename
                // results in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Called on the main thread for each start request before the intent joins the worker queue,
     * so a cancel applies while earlier intents are still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                // Setting the flag first means the worker notices the cancel at its next check
                // even when no store or expander exists yet.
                cancelled = true;
                if(cache != null)
                    cache.state = TaskState.CANCELLED;
                if(expander != null)
                    expander.cancel();
                this.stopSelf();
            }
        }
        // super receives every intent, cancel included, and it queues the intent and returns the
        // start mode.
        int result = super.onStartCommand(intent, flags, startId);
        return result;
    }

    /**
     * A playlist is returned only when the store opens and its timestamp falls within maxAge;
     * otherwise the result is null and status records the reason.
     */
    private Playlist loadPlaylist(String file, long maxAge)
    {
        Playlist playlist = null;
        // The store is assigned to the field before open, so a cancel during open can mark it.
        cache = new PlaylistStore();
        if(cache != null)
        {
            try
            {
                // Reading the clock before open keeps the opening time out of the computed age.
                long now = System.currentTimeMillis();
                cache.open(this, file);
                if(cache.isCancelled() || cache.isFailed())
                {
                    // do nothing
                }
                else
                {
                    long age = now - cache.timestamp;
                    // Example: with maxAge 86400000, a timestamp 3600000 ms old has age 3600000
                    // and is FRESH; one 90000000 ms old is STALE and is never read; a future
                    // timestamp makes the age negative, which is STALE too.
                    if(maxAge <= 0 || (age >= 0 && age <= maxAge))
                    {
                        // FRESH is set only once readPlaylist returns; if it throws an
                        // IOException, control goes to the catch instead.
                        playlist = cache.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch(FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException and is caught first, so a
                // missing file reports NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Ends with a SAVED or an error broadcast and does not touch currentPlaylist.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if(playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            // The new store replaces the cache field, so a later cancel or onDestroy targets it;
            // onDestroy leaves it alone while status is SAVING.
            cache = new PlaylistStore(playlist);
            if(cache != null)
            {
                try
                {
                    cache.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent rspIntent = new Intent();
                    rspIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    rspIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    rspIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(rspIntent);
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    private void setStatus(PlaylistStatus newStatus)
    {
        // Updating the field first lets broadcasts built right after this call report the new
        // status.
        status = newStatus;
        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putString(STATUS_PREF, newStatus.name());
                // commit is synchronous, so the stored value is visible to getStatus before the
                // caller broadcasts.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent rspIntent = new Intent();
        rspIntent.setAction(BROADCAST_ERROR);
        rspIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS carries the status set just before the call; filename and id extras appear
        // only when non-null, so receivers must handle their absence.
        rspIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
            rspIntent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)
            rspIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(rspIntent);
    }
}
