/*
 * Handles queued intents that load a stored playlist, expand the current one with tracks from
 * string-array resources, or save it, one at a time on a worker thread. Each outcome is announced
 * as a broadcast. The worker and the main thread share the cancel flag, the store and the
 * expander. CANCEL is intercepted in onStartCommand and sets these, and the worker checks them
 * after each long step. Status is both held in a field and committed to private preferences
 * through setStatus, which lets the static is* helpers report progress without a reference to the
 * service. A static playlist links the jobs: LOAD fills it, EXPAND replaces it, SAVE writes it.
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

public class Audio26777_PlaylistManager extends IntentService{
	/**
	 * Kept across service instances and replaced only by a successful load or expansion, or by
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile so that the main thread, in onStartCommand and onDestroy, sees the task the worker
	 * thread most recently created.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Becomes true on a CANCEL intent and is not reset while this instance lives.
	 */
	private volatile boolean cancelled;
	/**
	 * Current status, mirrored to preferences by setStatus and read when building broadcasts.
	 */
	private volatile PlaylistStatus status;
	
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}
	
	public Audio26777_PlaylistManager(){
		super("Audio26777_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * Opens the named file and reads it only when it is fresh. Returns null in every other case,
	 * with status recording the reason. A cancelled or failed store leaves status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge){
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if(playlistStore != null){
			try {
				long curMillis = System.currentTimeMillis();
				playlistStore.open(this, filename);
				if(!playlistStore.isCancelled() && !playlistStore.isFailed()){
					// Age runs from a time read before open, so slow opening does not make a file
					// look older.
					long age = curMillis - playlistStore.timestamp;
					// maxAge of zero or less means any age is accepted. A timestamp ahead of the
					// clock gives a negative age and is treated as stale. Example: maxAge 3600000
					// and a file saved 2 hours ago gives age 7200000, which is STALE, and the
					// playlist stays null.
					if(maxAge > 0L && (age < 0L || age > maxAge)){
						setStatus(PlaylistStatus.STALE);
					}
					else{
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} 
			catch (FileNotFoundException e){
				// A missing file is reported as NOT_FOUND rather than as a loading error, and no
				// stack trace is printed.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e){
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Looks up the status last committed by setStatus in the shared preferences file. Returns
	 * UNKNOWN if the key is absent. An unrecognised stored name makes valueOf throw.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context){
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences parentsPreferences = context.getSharedPreferences("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager", Context.MODE_PRIVATE);
		if(parentsPreferences != null && parentsPreferences.contains("STATUS")){
			String statusName = parentsPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves the playlist and broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null
	 * or empty filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename){
		if(playlist != null && filename != null && !"".equals(filename)){
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if(playlistStore != null){
				try{
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					return;
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The field and the stored copy are updated together. commit blocks until written, so the
	 * stored status is in place before the caller broadcasts.
	 */
	private void setStatus(PlaylistStatus status){
		this.status = status;
		SharedPreferences parentsPreferences = this.getSharedPreferences("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager", Context.MODE_PRIVATE);
		if(parentsPreferences != null){
			SharedPreferences.Editor statusEditor = parentsPreferences.edit();
			if(statusEditor != null){
				statusEditor.putString("STATUS", status.name());
				statusEditor.commit();
			}
		}
	}
	
	/**
	 * The broadcast carries the status the caller has just set, plus the filename and playlist id
	 * only when they are non-null.
	 */
	private void broadcastError(String filename, String id){
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) broadcastIntent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
		if(id != null) broadcastIntent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", id);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Based solely on the stored status, so the answer reflects the last status committed, even
	 * after the service has ended.
	 */
	static boolean isExpanding(ContextWrapper context){
		return (getStoredStatus(context) == PlaylistStatus.EXPANDING)? true : false;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context){
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)? true : false;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context){
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)? true : false;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
	}
	
	@Override
	public void onDestroy(){
		// The store is left alone while saving. Otherwise a running or pending store is marked
		// cancelled, and a running or pending expander is cancelled.
		if(status != PlaylistStatus.SAVING && playlistStore != null){
			if(playlistStore.isRunning() || playlistStore.isPending()){
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if(playlistExpander != null){
			if(playlistExpander.isRunning() || playlistExpander.isPending()){
				playlistExpander.cancel();
			}
		}
		super.onDestroy();		
	}
	
	@Override
	protected void onHandleIntent(Intent intent){		
		String action;
		if(intent != null){
			action = intent.getAction();
			if("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.action.LOAD".equals(action)){
				setStatus(PlaylistStatus.LOADING);
				Playlist playlistLoaded = null;
				String filename = intent.getStringExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, one day, if the intent gives no maximum age.
				long maxAgeMillis = intent.getLongExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename != null && !"".equals(filename)){
					playlistLoaded = loadPlaylist(filename, maxAgeMillis);
					// Cancellation through the flag or either task wins over the load result. It
					// yields CANCELLED_LOADING, and currentPlaylist keeps its old value.
					if(!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())){
						if(playlistLoaded != null){
							if(playlistLoaded != null){
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a load that survives the cancellation checks becomes the
								// shared playlist.
								currentPlaylist = playlistLoaded;
								broadcastIntent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);							
							}
						}
						else{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist ended with, such as STALE or
							// NOT_FOUND.
							broadcastIntent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}					
					}
					else{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.action.EXPAND".equals(action)){
				setStatus(PlaylistStatus.EXPANDING);
				// The base comes from the shared playlist. If nothing was loaded or set, the job
				// ends in ERROR_EXPANDING with no id.
				Playlist playlistBase = currentPlaylist;
				Playlist playlistExpanded = null;
				String playlistBaseId = null;
				boolean autosave = false;
				int playlistsRes, titlesRes, dscrptnsRes, trcktyperes;
				if(playlistBase != null){
					playlistBaseId = playlistBase.getId();
					// Resource ids for the four string arrays, each 0 when the extra is missing.
					playlistsRes = intent.getIntExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesRes = intent.getIntExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
					dscrptnsRes = intent.getIntExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trcktyperes = intent.getIntExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
					// A null filename passes too, since only the empty string is excluded.
					// savePlaylist then rejects it with ERROR_SAVING.
					if(!"".equals(filename) && intent.getBooleanExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)){
						autosave = true;
					}					
					// Snapshot of the flag before building, so later branches can tell a cancel
					// that came first from one that came during the build.
					boolean cancelledBeforeExpanding = cancelled;
					if(cancelledBeforeExpanding){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// The method continues after this, but the later branches are arranged so
						// that no second broadcast follows.
						broadcastError(null, playlistBase.getId());
					}					
					else if(playlistBase != null){
						Resources res = this.getResources();
						if(res != null){				
							playlistExpander = new PlaylistExpander(playlistBase.getId(), playlistBase.getTitle());
							if(playlistExpander != null){
								String[] files = res.getStringArray(playlistsRes);
								String[] titles = res.getStringArray(titlesRes);
								String[] descriptions = res.getStringArray(dscrptnsRes);
								String[] trackTypes = res.getStringArray(trcktyperes);
								// Copies the base playlist's tracks and settings into the builder,
								// adds tracks from the four arrays, and builds the expanded
								// playlist.
								playlistExpanded = playlistExpander.setTracks(playlistBase.getTracks())
										.setExpandMode(playlistBase.getExpandMode())
										.setOwnerClass(playlistBase.getOwnerClass())
										.setDescription(playlistBase.getDescription())
										.setLanguage(playlistBase.getLanguage())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Example: a CANCEL arriving during the build sets cancelled while the
					// snapshot is false, so this branch reports CANCELLED_EXPANDING and drops any
					// built result. When the cancel came first, this is skipped because it was
					// already reported.
					if(!cancelledBeforeExpanding && (cancelled || (playlistExpander != null && playlistExpander.isCancelled()))){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistBaseId);
					}
					else if(playlistExpanded != null){
						setStatus(PlaylistStatus.EXPANDED);
						if(playlistExpanded != null){
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlistExpanded;
							broadcastIntent.putExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistExpanded.getId());
							sendBroadcast(broadcastIntent);
						}
						// Saving happens only after the EXPANDED broadcast, so receivers see the
						// expansion before the save result.
						if(autosave){
							savePlaylist(playlistExpanded, filename);
						}
					}
					else if(!cancelledBeforeExpanding){
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistBaseId);
					}
				}
				else{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.action.SAVE".equals(action)){
				// SAVING is recorded before savePlaylist checks its input, so a rejected save goes
				// SAVING then ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME"));
			}
			else if("com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.action.CANCEL".equals(action)){
				//Cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// Handled on the main thread before queuing, so a cancel reaches a job already running on
		// the worker instead of waiting behind it.
		if(intent != null && "com.example.dev2.edoaudiobible.Audio26777.PlaylistManager.action.CANCEL".equals(intent.getAction())){
			cancelled = true;
			if(playlistStore != null){
				playlistStore.state = TaskState.CANCELLED;
			}
			if(playlistExpander != null){
				playlistExpander.cancel();
			}
			// Stopping the service leads to onDestroy, which cancels any store or expander still
			// running or pending.
			stopSelf();
		}
		// The CANCEL intent is still queued, and onHandleIntent takes no action for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
