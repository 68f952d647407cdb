/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. LOAD reads a stored
 * playlist unless it is too old. EXPAND builds a larger playlist from the current one plus tracks
 * from four string-array resources. SAVE writes the current playlist to a file. Each stage change
 * goes through setStatus, which mirrors the status into SharedPreferences so the static readStatus
 * helpers can query it from other components. Outcomes leave as broadcasts, and the static current
 * playlist carries data between actions. CANCEL takes effect in onStartCommand, before the intent
 * reaches the queue.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio26798_PlaylistManager extends IntentService
{
	/**
	 * Holds the store created by the latest load or save; onDestroy and onStartCommand read it
	 * from the main thread to cancel it, and volatile keeps those cross-thread reads current.
	 */
	private volatile PlaylistStore store;
	/**
	 * Holds the expander from the latest EXPAND, so a CANCEL or onDestroy can cancel a build in
	 * progress; the LOAD branch also checks whether it was cancelled.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Process-wide playlist shared by every instance of this service. It is replaced after a
	 * successful LOAD or EXPAND or by setCurrentPlaylist, and it is the input of EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * In-memory copy of the status; broadcastError and the PLAYLIST_NOT_LOADED broadcast read it,
	 * so it must be set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared, so once true, every later LOAD or
	 * EXPAND handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;

	public Audio26798_PlaylistManager() {
		// The name is given to the worker thread that IntentService uses to run onHandleIntent.
		super("Audio26798_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when the file opens, the store is neither cancelled nor failed,
	 * and the data is fresh. Otherwise it returns null with status STALE, NOT_FOUND or
	 * ERROR_LOADING, or leaves it at LOADING when the store reports cancelled or failed without
	 * throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
		Playlist loaded = null;
		
		store = new PlaylistStore();
		if (store != null) {
			try 
			{
				// The time is taken before open, so the time spent opening does not add to the
				// file's age.
				long loadingTime = System.currentTimeMillis();
				
				store.open(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					// Example: loadingTime 1,000,000 and timestamp 900,000 give an age of 100,000,
					// which is fresh under the default limit of 86,400,000. A timestamp later than
					// now gives a negative age and counts as stale; a maxAgeMillisec of zero or
					// less skips the check entirely.
					long ageNetworkTime = loadingTime - store.timestamp;
					if (maxAgeMillisec > 0 && 
						(ageNetworkTime < 0 || ageNetworkTime > maxAgeMillisec))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else {
						loaded = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} 
			catch (FileNotFoundException e) 
			{
				// FileNotFoundException is a subclass of IOException, so its catch must come
				// first; a missing file is reported as NOT_FOUND rather than as a load error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();			
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return loaded;
	}
	
	/**
	 * Reads the status last written by setStatus from the same preferences file, so any component
	 * with a context can call it. It returns UNKNOWN when nothing is stored yet; a stored string
	 * that is not a constant name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextProvider) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextProvider.getSharedPreferences("com.exampledev.dev2.edoaudiobible.Audio26798.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", 
												PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Requires a non-null playlist and a non-empty filename. On success it sets SAVED, broadcasts
	 * PLAYLIST_SAVED with the filename and returns early. A rejected argument or an IOException
	 * falls through to ERROR_SAVING and an error broadcast carrying the filename, which may be
	 * null or empty.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) 
		{
			// Save valid playlist
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store == null) return;
			
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
	
				// Broadcast that the playlist was saved
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.dalvitix.dev2.edoaudiobible.Audio26798.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// If this point is reached, saving failed
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit writes synchronously, so the stored value is already in place when the caller goes on
	 * to send a broadcast, and any readStatus poll sees it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// Update status
		status = newStatus;
		
		// Write status to shared preferences in the service's context
		SharedPreferences prefs = getSharedPreferences("com.exampledev.dev2.edoaudiobible.Audio26798.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The status extra comes from the field, so callers set the failing status first; the filename
	 * and playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast the error status
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.dalvitix.dev2.edoaudiobible.Audio26798.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * These three checks read the persisted status rather than the field, so they need no running
	 * instance and reflect the latest setStatus.
	 */
	static boolean isExpanding(ContextWrapper contextProvider) 
	{
		return (Audio26798_PlaylistManager.readStatus(contextProvider) == PlaylistStatus.EXPANDING) ? true : false;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextProvider) 
	{
		PlaylistStatus status = Audio26798_PlaylistManager.readStatus(contextProvider);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) ? true : false;
	}

	/**
	 * SAVING is set both by a SAVE action and by savePlaylist when an EXPAND asks to save
	 * afterwards.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextProvider) 
	{
		PlaylistStatus status = Audio26798_PlaylistManager.readStatus(contextProvider);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) ? true : false;
	}
	
	/********************
	 *  INHERITED METHODS
	 ********************/
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}
	
	/**
	 * While the status is SAVING, a pending or running store is not marked cancelled; in any other
	 * state it is. A pending or running expander is cancelled regardless of status.
	 */
	@Override
	public void onDestroy() 
	{	
		if (status != PlaylistStatus.SAVING) 
		{
			if (store != null && (store.isPending() || store.isRunning()))
			{
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * An unknown action or a null intent falls through every branch and does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Playlist queried = null;
		
		if (intent != null)
		{
			final String action = intent.getAction();
			
			// Load the playlist if it hasn't expired
			if ("com.dalvitix.dev2.edoaudiobible.Audio26798.PlaylistManager.action.LOAD".equals(action)) 
			{
				// LOADING is stored before the filename check, so a missing filename goes straight
				// from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
				// The default age limit is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
				final long maxAgeMillisec = intent.getLongExtra(
						"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				
				if (filename != null && !"".equals(filename)) 
				{
					queried = loadPlaylist(filename, maxAgeMillisec);
				
					// Report cancellation if loading was cancelled
					if (cancelled || 
						(store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) 
					{
						// Cancellation wins over a result: even when a playlist was read, it is
						// not made current and CANCELLED_LOADING is reported. The expander checked
						// here is one left by an earlier EXPAND in this instance.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else 
					{
						// Broadcast the result of loading
						if (queried != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.dalvitix.dev2.edoaudiobible.Audio26798.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Only a successful, uncancelled load replaces the shared current
							// playlist.
							currentPlaylist = queried;
							broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
						else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.dalvitix.dev2.edoaudiobible.Audio26798.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why nothing loaded: STALE, NOT_FOUND or
							// ERROR_LOADING, or LOADING when the store failed without throwing.
							broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
							
					}
				} 
				else 
				{
					// Invalid filename
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} // end loading playlist
			
			// Else expand the playlist ====================================================================
			else if ("com.dalvitix.dev2.edoaudiobible.Audio26798.PlaylistManager.action.EXPAND".equals(action)) 
			{	
				queried = null;
				setStatus(PlaylistStatus.EXPANDING);
				
				boolean save = true;
				String savedFilename = "";
				
				// When no playlist is current, the outer else reports ERROR_EXPANDING with no
				// playlist id.
				Playlist listingSnippet = currentPlaylist;

				String playlistId = null;
				int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;
				
				if (listingSnippet != null)
				{
					playlistId = listingSnippet.getId();
					
					// Each extra should name a string-array resource; an absent extra leaves the
					// id at 0, which is not a valid resource id.
					filesResId = intent.getIntExtra(
							"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", 
												0);
					titlesResId = intent.getIntExtra(
							"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", 
												0);
					descriptionsResId = intent.getIntExtra(
							"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
												0);
					trackTypesResId = intent.getIntExtra(
							"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
												0);
					
					// A missing extra gives null, which is not equal to empty, so saving then
					// follows the SAVE_AFTER_EXPANDING flag; if that flag is true, savePlaylist
					// rejects the null name with ERROR_SAVING.
					savedFilename = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
					// If savedFilename is empty, don't save;
					// otherwise save after expanding if requested
					if ("".equals(savedFilename) == true)
					{
						save = false;
					}
					else 
					{
						save = intent.getBooleanExtra(
								"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
								false);
					}
					
					// A CANCEL that arrived before building is reported and then returns at once,
					// skipping the build, the later checks and the save.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, listingSnippet.getId());
						return;
					}
					
					else if (listingSnippet != null) 
					{
						Resources r = getResources();
						if (r != null) 
						{
							// The expander starts from the current id and title. The chain copies
							// tracks, title, description, category and owner class, then appends
							// one track per entry of the four parallel arrays; build gives the new
							// playlist or null.
							expander = new PlaylistExpander(
									listingSnippet.getId(), listingSnippet.getTitle());
							if (expander != null) 
							{
								String[] files = r.getStringArray(filesResId);
								String[] titles = r.getStringArray(titlesResId);
								String[] descriptions = r.getStringArray(descriptionsResId);
								String[] trackTypes = r.getStringArray(trackTypesResId);
								
								queried = expander.setTracks(
										listingSnippet.getTracks()).
											setTitle(listingSnippet.getTitle()).
											setDescription(listingSnippet.getDescription()).
											setCategory(listingSnippet.getCategory())
											.setOwnerClass(listingSnippet.getOwnerClass())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
							}
						}
					}
					
					// A cancel during the build is reported even when build returned a playlist,
					// which is then not made current.
					if (cancelled || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (queried != null) 
					{
						// EXPANDED is set and broadcast before any save, so receivers may get
						// PLAYLIST_EXPANDED followed by PLAYLIST_SAVED or by an error carrying
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						
						// Broadcast that the playlist was expanded
						if (queried != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.dalvitix.dev2.edoaudiobible.Audio26798.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = queried;
							broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", queried.getId());
							sendBroadcast(broadcastIntent);
						}
						
						if (save) 
						{
							savePlaylist(queried, savedFilename);
						}

					}
					else 
					{
						// Report error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// Report error
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} // end expanding playlist
			
			// Else save the playlist ==========================================
			else if ("com.dalvitix.dev2.edoaudiobible.Audio26798.PlaylistManager.action.SAVE".equals(action)) 
			{
				// SAVE stores whatever playlist is current; when none is, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				// Get the current playlist
				Playlist listingSnippet = currentPlaylist;
				
				// Get filename from the intent
				final String filename = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
				
				// Save the playlist
				savePlaylist(listingSnippet, filename);
			}
			
			// Cancelling is handled in onStartCommand ================================================
			else if ("com.dalvitix.dev2.edoaudiobible.Audio26798.PlaylistManager.action.CANCEL".equals(action)) 
			{
				// Do nothing
			}
		} // end not null intent parameter
	}
	
	/**
	 * Runs on the main thread for each start, before the intent is queued, so a CANCEL can reach
	 * work already running on the worker thread. The CANCEL intent is still passed to super and
	 * later reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.dalvitix.dev2.edoaudiobible.Audio26798.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels the expander again if it
				// is still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
