/*
 * Carries out playlist jobs as an IntentService: onHandleIntent takes LOAD, EXPAND and SAVE
 * intents one by one on its worker thread and announces each result by broadcast. The current
 * playlist lives in a static field that other code reads through getPlaylist. Every status change
 * is stored in this class's own SharedPreferences, so static helpers such as getStatus and
 * isLoading can report progress from any context. onStartCommand handles CANCEL on the main thread
 * by setting a flag, cancelling the active store or expander and stopping the service, after which
 * the running job reports a cancelled status.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// This service does the following:
//
// 1) Loads a playlist from a file identified by a filename
//    (MSG: com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME)
//    if its age is less than a specified number of milliseconds
//    (MSG: com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS)
// 2) Expands the loaded playlist by adding tracks not provided in the original
//    file.
// 3) Saves either a loaded playlist or an expanded playlist to a file
//    identified by a filename
//    (MSG: com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME)
// 4) Cancels (stops) an ongoing operation.
//
public class Audio26781_PlaylistManager extends IntentService {
	// Constants
	private static final String SHARED_PREF_NAMESPACE =
			"com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager";

	/**
	 * Preference key holding the status name; setStatus writes it and getStatus reads it.
	 */
	private static final String PREF_ID = "STATUS";

	/**
	 * Compared with equals in onHandleIntent; an unknown or missing action does nothing there.
	 */
	private static final String ACTION_LOAD =
			"com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			"com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			"com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.action.CANCEL";

	// Public constants
	public static final String EXTRA_PREFIX =
			"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.";

	public static final String ACTION_PREFIX =
			"com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.";
	/**
	 * Each broadcast action below is this prefix plus an event name, for example ACTION_PREFIX +
	 * "broadcast.PLAYLIST_SAVED"; each is sent with category DEFAULT.
	 */
	public static final String BROADCAST_ACTION_PREFIX =
			ACTION_PREFIX+"broadcast.";

	/**
	 * Carries EXTRA_FILENAME; sent once a load has put a new playlist in currentPlaylist.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED =
			BROADCAST_ACTION_PREFIX+"PLAYLIST_LOADED";
	/**
	 * Carries EXTRA_FILENAME and EXTRA_STATUS when a load ends with no playlist and no
	 * cancellation; the status, such as STALE or NOT_FOUND, gives the reason.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			BROADCAST_ACTION_PREFIX+"PLAYLIST_NOT_LOADED";
	/**
	 * The expanded playlist's id travels in EXTRA_PLAYLIST_ID.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			BROADCAST_ACTION_PREFIX+"PLAYLIST_EXPANDED";
	/**
	 * The written file's name travels in EXTRA_FILENAME.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED =
			BROADCAST_ACTION_PREFIX+"PLAYLIST_SAVED";
	/**
	 * broadcastError sends this for both cancellations and failures; EXTRA_STATUS says which.
	 */
	public static final String BROADCAST_ERROR =
			BROADCAST_ACTION_PREFIX+"ERROR";

	/**
	 * These four resource-id extras pick the string arrays used by EXPAND; any absent one reads as
	 * 0, so all four must be supplied.
	 */
	public static final String EXTRA_FILES_RES_ID =
			EXTRA_PREFIX+"FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
			EXTRA_PREFIX+"TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			EXTRA_PREFIX+"TRACK_TYPES_RES_ID";
	/**
	 * Consulted only when the EXPAND filename is not the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILENAME =
			EXTRA_PREFIX+"FILENAME";
	/**
	 * Read as a long; zero or a negative value disables the age check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_IN_MILLISECS =
			EXTRA_PREFIX+"MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS =
			EXTRA_PREFIX+"STATUS";
	public static final String EXTRA_PLAYLIST_ID =
			EXTRA_PREFIX+"PLAYLIST_ID";

	// The current loaded or expanded playlist.
	private static Playlist currentPlaylist = null;

	/**
	 * Returns the playlist from the last successful load or expansion, or from setPlaylist; null
	 * before any of these. Being static, it is shared across instances and callers in the process.
	 */
	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Store for the load or save in progress; each call replaces it, so onDestroy and
	 * onStartCommand cancel the current one.
	 */
	private volatile PlaylistStore storage;
	/**
	 * Expander of the latest EXPAND, held so a CANCEL can interrupt a long build.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Volatile since the main thread sets it in onStartCommand while the worker thread reads it in
	 * onHandleIntent.
	 */
	private volatile boolean         cancelled;
	/**
	 * Last status given to setStatus, held in memory; broadcastError and onDestroy read it instead
	 * of the preferences.
	 */
	private volatile PlaylistStatus  status = PlaylistStatus.UNKNOWN;

	/**
	 * Opens the store for filename and reads the playlist only if the file is recent enough;
	 * otherwise it returns null and records why in the status.
	 */
	private Playlist loadPlaylist(
			String filename, long maxAgeInMilliSeconds) {
		Playlist playlist = null;
		this.storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Captured before open, so opening time is not added to the file's age.
				long millis = System.currentTimeMillis();
				storage.open(this, filename);
				// When the store is cancelled or reports an error, no status is set here and the status
				// stays LOADING.
				if (!(storage.isCancelled() || storage.isFailed())) {
					long diff = millis - storage.timestamp;
					// A negative diff, meaning a timestamp in the future, is stale as well. For
					// instance, with a maximum of 3600000 and a file stamped 5000000 ms ago, diff
					// is over the limit, so STALE is set and nothing is read; with a maximum of 0
					// any age is read.
					if (maxAgeInMilliSeconds > 0
							&&(diff < 0 || diff > maxAgeInMilliSeconds))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = storage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// Must precede the IOException catch, as FileNotFoundException extends it; a
				// missing file thus gets its own status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the stored status from any context, even with the service stopped; UNKNOWN if nothing
	 * is stored. valueOf throws on a string that is not a PlaylistStatus name, so this key should
	 * only be written by setStatus.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus current = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				SHARED_PREF_NAMESPACE, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_ID))
			current = PlaylistStatus.valueOf(prefs.getString(PREF_ID,
					PlaylistStatus.UNKNOWN.name()));
		return current;
	}

	/**
	 * Replaces the shared playlist from outside, for instance before sending EXPAND or SAVE, since
	 * both take currentPlaylist.
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves playlist to filename and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty
	 * filename, or an IOException each lead to ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null&& !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			// Put in the field so onDestroy can see a save is running; with status SAVING it does
			// not cancel this store.
			this.storage = new PlaylistStore(playlist);
			if (storage == null) return;
			try {
				storage.save(this, filename);
				this.setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		// Reached after bad input or the catch, since the success path returns earlier.
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Changes the field and the stored preference together, keeping the service and outside
	 * readers in step.
	 */
	private void setStatus(PlaylistStatus newstatus) {
		this.status = newstatus;
		SharedPreferences sharedPref =
				this.getSharedPreferences(SHARED_PREF_NAMESPACE, MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor prefEdit = sharedPref.edit();
			if (prefEdit != null) {
				prefEdit.putString(PREF_ID, newstatus.name());
				// commit applies the edit before returning, so a later getStatus already reads the
				// new value.
				prefEdit.commit();
			}
		}
	}

	/**
	 * Filename and playlist id are added only when non-null; EXTRA_STATUS always comes from the
	 * field, so setStatus has to run first.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true for EXPANDING as well as LOADING.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * As with isLoading, EXPANDING also counts, so both report busy during an expansion.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * The string given to super names the IntentService's worker thread.
	 */
	public Audio26781_PlaylistManager() {
		super("Audio26781_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs after stopSelf or when the system ends the service; stops a pending or running store
	 * and expander, but leaves the store alone while the status is SAVING so the write can finish.
	 */
	@Override
	public void onDestroy() {
		if (this.status == PlaylistStatus.SAVING)
			; // Do not cancel the storage task if currently saving the
			  // loaded or expanded playlist to a file.
		else {
			if (storage != null && (storage.isRunning() || storage.isPending()))
				storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * Executes on the IntentService worker thread, handling one intent at a time in arrival order;
	 * each branch sets a starting status, does its work and broadcasts the outcome.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before checking the filename, so observers see LOADING even if the filename
				// is missing.
				this.setStatus(PlaylistStatus.LOADING);
				
				Playlist newPlaylist = null;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is one day.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					// Cancellation is tested before the result, so it overrides a playlist that
					// was read; otherwise a null result leads to PLAYLIST_NOT_LOADED carrying the
					// status loadPlaylist set.
					newPlaylist = loadPlaylist(filename, maxAgeMillis);
					// If the loading process was cancelled or restarted
					// return without creating a playlist.
					if (this.cancelled
							|| (storage != null && storage.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						// Broadcast that the loading process was stopped.
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (newPlaylist != null) {
						if (newPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Changed only on success, so a failed or cancelled load keeps the
							// earlier playlist.
							currentPlaylist = newPlaylist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Broadcast that a playlist could not be loaded.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {// no filename provided
					// With a null or empty filename nothing is opened and the load is an error.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
		
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				// Local snapshot, so the expansion uses one playlist object even if setPlaylist
				// swaps the shared one meanwhile.
				Playlist tempPlaylist = currentPlaylist;

				if (tempPlaylist != null) {
					String playlistId = tempPlaylist.getId();

					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					String saveFilename = intent.getStringExtra(EXTRA_FILENAME);

					// Determine whether to save the expanded playlist
					boolean saveAfterExpanding = false;
					// A missing filename is null and passes this test; savePlaylist then refuses
					// it and reports ERROR_SAVING.
					if (!"".equals(saveFilename))
						saveAfterExpanding =
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// Set by a CANCEL request in onStartCommand. It is checked here, before the
					// expander is built, and again after the build.
					if (this.cancelled) {
						// Exits before resources are read or an expander is created.
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, tempPlaylist.getId());
						return;
					} else if (tempPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Held in the field so a CANCEL during build can reach
							// expander.cancel.
							this.expander =
									new PlaylistExpander(
											tempPlaylist.getId(),
											tempPlaylist.getTitle());
							if (expander != null) {
								// The four arrays, found from the ids in the intent extras, go to
								// addTracks together.
								String[] files =
										resources.getStringArray(filesResId);
								String[] titles =
										resources.getStringArray(titlesResId);
								String[] descriptions =
										resources.getStringArray(descriptionsResId);
								String[] types =
										resources.getStringArray(typesResId);
								// This may take a long time to complete.
								newPlaylist = expander
										.setAuthor(tempPlaylist.getAuthor())
										.setOwnerClass(tempPlaylist.getOwnerClass())
										.setCategory(tempPlaylist.getCategory())
										.setYear(tempPlaylist.getYear())
										.setLanguage(tempPlaylist.getLanguage())
										.addTracks(files, titles, descriptions, types)
										.build();
							}
						}
					}

					// Checked again after build to catch a CANCEL that arrived while it ran.
					if (this.cancelled || (this.expander != null && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else
						if (newPlaylist != null) {
							// EXPANDED is set before broadcasting; when a save follows, the status
							// continues to SAVING and then SAVED or ERROR_SAVING.
							this.setStatus(PlaylistStatus.EXPANDED);
							if (newPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = newPlaylist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
								sendBroadcast(broadcastIntent);
							} 
							if (saveAfterExpanding)
								this.savePlaylist(newPlaylist, saveFilename);
						} else {// no expanded playlist was produced
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
				} else {// no current playlist to expand
					// No playlist is held, so nothing can be expanded; the ERROR broadcast has
					// neither filename nor id.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
		
			} else if (ACTION_SAVE.equals(action)) {
				// Saves currentPlaylist as it stands, null until a load, expansion or setPlaylist
				// has filled it.
				this.setStatus(PlaylistStatus.SAVING);
				this.savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	/**
	 * Called on the main thread for each start request before the intent reaches the worker queue;
	 * handling CANCEL here lets it act at once instead of waiting behind the job it should stop.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// If a request to cancel processes is received, set the
		// cancelled flag.
		if (intent != null)
			if (ACTION_CANCEL.equals(intent.getAction())) {
				this.cancelled = true;
					if (storage != null) storage.state = TaskState.CANCELLED;
					if (expander != null) expander.cancel();
					// Stopping the service leads to onDestroy, which repeats the cancellation of
					// store and expander.
					stopSelf();
			}
		// The CANCEL intent still goes into the queue; onHandleIntent takes no action on it.
		return super.onStartCommand(intent, flags, startId);
	}
}
