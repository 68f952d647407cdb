/*
 * Loads a stored playlist, expands the current playlist with tracks taken from string-array
 * resources, and saves it, handling one queued intent at a time on the IntentService worker
 * thread. Each step records a PlaylistStatus in the volatile field and also in private
 * SharedPreferences, so the static helpers such as readStatus and isExpanding can report progress
 * from any ContextWrapper without a service instance. Results go out as broadcasts (loaded, not
 * loaded, expanded, saved, error), and a loaded or expanded playlist is kept in a static field
 * read through getCurrentPlaylist. A CANCEL intent is acted on in onStartCommand on the main
 * thread: it sets the cancelled flag and cancels any PlaylistStore or PlaylistExpander in flight
 * while onHandleIntent may still be running.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio33280_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives this service instance for as long as the process lives; it is
     * replaced only after a successful load or expand, and an EXPAND or SAVE reads it as input.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy touch these fields on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never reset, so once it is true, any later LOAD or EXPAND
     * handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value given to setStatus; it feeds the STATUS extra of error broadcasts and
     * decides in onDestroy whether a store operation may be cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio33280_PlaylistManager() {
        super("Radio33280_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null and leaves status at LOADING when the store reports cancelled or failed after
     * open; otherwise the store timestamp is aged against a clock reading taken before open. A
     * maxAgeMilliSecs of zero or less turns the age check off. Example with the default
     * 86,400,000: a file written 25 hours ago has age 90,000,000, which exceeds the limit, so
     * status becomes STALE and null is returned without reading it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        playlistFile = new PlaylistStore();

        if(playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                playlistFile.open(this, filename);

                // Was loading cancelled or did it fail before the playlist file was read?
                if(playlistFile.isCancelled() || playlistFile.isFailed()) {
                    // playlist remains null.
                } else {
                    long playlistAge = now - playlistFile.timestamp;
                    // A negative age means the stored timestamp lies ahead of the clock; such a
                    // file is also treated as stale.
                    if(maxAgeMilliSecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first;
                // swapping the two catch blocks would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever persisted. valueOf throws IllegalArgumentException
     * if the stored string is not the name of a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences appPrefs = context.getSharedPreferences("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager", MODE_PRIVATE);
        if(appPrefs != null && appPrefs.contains("STATUS")) {
            readStatus = PlaylistStatus.valueOf(appPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return readStatus;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, ends as ERROR_SAVING with an error broadcast.
     * Otherwise status moves SAVING then SAVED with a PLAYLIST_SAVED broadcast carrying the
     * filename, or to ERROR_SAVING with an error broadcast if the store throws IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStore(playlist);
            if(playlistFile == null) {
                // Nothing to save with.
            } else {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                } catch(IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
                return;
            }
        }
    }

    /**
     * commit writes synchronously, so a readStatus call from another component sees the new value
     * as soon as this method returns.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;

        // Persist the status so it can be read through readStatus.
        SharedPreferences appPrefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager", MODE_PRIVATE);
        if(appPrefs != null) {
            SharedPreferences.Editor editor = appPrefs.edit();
            if(editor != null) {
                editor.putString("STATUS", value.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is copied from the status field, so callers set the failing status before
     * calling this; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) {
            broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistId != null) {
            broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }


    /**
     * These static helpers see only the last status persisted by setStatus, which may have been
     * written by an earlier instance of the service.
     */
    static boolean isExpanding(ContextWrapper c) {
        return readStatus(c) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store operation is left running while saving, so a save is not interrupted by
        // destruction; any other pending or running load is marked CANCELLED.
        if(status != PlaylistStatus.SAVING) {
            if(playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
                // ie, if a save or load is in progress
                playlistFile.state = TaskState.CANCELLED;
            }
        }

        if(expander != null) {
            if(expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread for each queued intent; a null intent or an unknown action does
     * nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                // The default works out to 86,400,000 ms, which fits in an int before widening to
                // long.
                final long maxAgeMilliSecs = intent.getLongExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);    // Default 1 day.

                // Check filename
                if (filename == null || "".equals(filename)) {
                    // A missing extra yields null, which is rejected here before any file access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Attempt to deserialize playlist file.
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Were playlist expansion or another loading attempt cancelled?
                    if((cancelled || (playlistFile != null && playlistFile.isCancelled())) || (expander != null && expander.isCancelled())) {
                        // Cancellation is checked before the null result, so a cancelled load
                        // reports CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if(playlist == null) {
                        // Status still holds the reason left by loadPlaylist: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the store was cancelled or failed.
                        Intent broadcastError = new Intent();
                        broadcastError.setAction("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastError.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
                        broadcastError.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastError);
                    } else if(playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is replaced before the broadcast goes out, so a
                        // receiver calling getCurrentPlaylist sees the new one; status stays FRESH
                        // as set in loadPlaylist.
                        setCurrentPlaylist(playlist);
                        broadcast.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                }

            } else if ("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = playlist.getId();

                    // A missing resource-id extra yields 0, and Resources.getStringArray with id 0
                    // throws Resources.NotFoundException, which this method does not catch.
                    int titlesRes = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int urlsRes = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                    int descriptionsRes = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesRes = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test because "".equals(null) is false;
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;
                    // Checked before any resource work, so a cancellation that arrived earlier
                    // skips the build entirely.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if(playlist != null) {
                        Resources res = getResources();
                        if(res != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if(expander != null) {
                                String[] titles = res.getStringArray(titlesRes);
                                String[] urls = res.getStringArray(urlsRes);
                                String[] descriptions = res.getStringArray(descriptionsRes);
                                String[] types = res.getStringArray(typesRes);

                                // The builder starts from the current playlist's description,
                                // tracks, timestamp and image URL, then appends the tracks read
                                // from the four resource arrays.
                                expandedPlaylist = expander
                                        .setDescription(playlist.getDescription())
                                        .setTracks(playlist.getTracks())
                                        .setTimestamp(playlist.getTimestamp())
                                        .setImageUrl(playlist.getImageUrl())
                                        .addTracks(urls, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }

                    // Cancellation takes precedence over a null build result, so a cancelled
                    // expansion reports CANCELLED_EXPANDING, not ERROR_EXPANDING.
                    if(cancelled || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if(expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcast.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcast);
                        }
                        // Saving happens only after the EXPANDED broadcast, so the persisted
                        // status moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                        if(save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                }

            } else if ("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.action.SAVE".equals(action)) {
                // If there is no current playlist, savePlaylist at once overwrites this with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                savePlaylist(getCurrentPlaylist(), filename);

            } else if ("com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so cancellation reaches work
        // already in progress; the CANCEL intent is still handed to super and queued, where
        // onHandleIntent ignores it.
        if (intent != null && "com.dalvitix.dev2.edoaudiobible.Radio33280.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
