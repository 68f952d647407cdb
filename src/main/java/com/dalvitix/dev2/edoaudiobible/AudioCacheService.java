/*
 * Android Service that owns the map of cached audio items, keyed by source URI, and drives the
 * work around it. Its PendingTask methods delegate to that map and return neutral defaults once it
 * is null. Downloads, cache loads and cache saves run in FileDownloader, AudioCacheLoader and
 * AudioCacheSaver, started with startService. Their results come back through three receivers
 * registered in onCreate, which update the saving, loading and pendingFile fields and re-broadcast
 * AudioCache actions. Requests arrive as start intents in onStartCommand or as direct calls from
 * clients bound through AudioCacheServiceBinder, and onDestroy unregisters the receivers and saves
 * the map to cacheFile before dropping it.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PendingTask {

    /**
     * Declared as PendingTask but cast to AudioCacheMap for parcelling and uris(). Each assignment
     * shown stores an AudioCacheMap or null.
     */
    PendingTask   cache    = new AudioCacheMap();

    /**
     * saving and savingFile are set when a save starts and cleared by the saver receiver;
     * savingFile also stops a second save of the same name while one runs.
     */
    boolean       saving;
    String        savingFile;
    /**
     * loading and loadingFile mirror the saving pair for loads; the loader receiver only accepts
     * results whose filename matches loadingFile.
     */
    boolean       loading;
    String        loadingFile;

    /**
     * File that switchCacheFile wants loaded once the current save finishes; an empty string means
     * no switch is waiting.
     */
    String        pendingFile = "";
    /**
     * Name the current map was loaded from, set only by the loader receiver. It stays empty until
     * the first load, so switchCacheFile then loads directly with nothing to save first.
     */
    String        cacheFile   = "";
    CacheListener listener;

    private final Handler handler = new Handler();

    private AudioCacheService$FileDownloaderReceiver     downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver    saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver   loaderReceiver;

    /**
     * Each PendingTask method from here down to setItemIndex delegates to cache. When cache is
     * null, as after onDestroy, queries return false, empty strings, CacheItem.empty() or
     * CacheState.NONE, and setters do nothing.
     */
    @Override
    public boolean hasItem(String uri) {
        if (cache != null) {
            return cache.hasItem(uri);
        }
        return false;
    }

    @Override
    public CacheItem getItem(String uri) {
        if (cache != null) {
            return cache.getItem(uri);
        }
        return CacheItem.empty();
    }

    @Override
    public CacheState getItemStatus(String uri) {
        if (cache != null) {
            return cache.getItemStatus(uri);
        }
        return CacheState.NONE;
    }

    @Override
    public String getItemPath(String uri) {
        if (cache != null) {
            return cache.getItemPath(uri);
        }
        return "";
    }

    @Override
    public String getItemLabel(String uri) {
        if (cache != null) {
            return cache.getItemLabel(uri);
        }
        return "";
    }

    @Override
    public boolean isCached(String uri) {
        if (cache != null) {
            return cache.isCached(uri);
        }
        return false;
    }

    @Override
    public String getCacheFile() {
        if (cache != null) {
            return cache.getCacheFile();
        }
        return "";
    }

    @Override
    public void setItemDownloaded(String uri, boolean isDownloaded) {
        if (cache != null) {
            cache.setItemDownloaded(uri, isDownloaded);
        }
    }

    @Override
    public void setItemStatus(String uri, CacheState status) {
        if (cache != null) {
            cache.setItemStatus(uri, status);
        }
    }

    @Override
    public void setItemStatusAt(String uri, int stringResId, CacheState status) {
        if (cache != null) {
            cache.setItemStatusAt(uri, stringResId, status);
        }
    }

    @Override
    public void setItemPath(String uri, String path) {
        if (cache != null) {
            cache.setItemPath(uri, path);
        }
    }

    @Override
    public void setItemIndex(String uri, int index) {
        if (cache != null) {
            cache.setItemIndex(uri, index);
        }
    }

    void loadCache(String filename) {
        // Nothing starts for an empty name, a null map, or the name already loading. A different
        // name simply overwrites loadingFile, after which the earlier load's result is ignored by
        // the loader receiver.
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFile)) {
            Intent msgIntent = new Intent(this, AudioCacheLoader.class);
            msgIntent.putExtra("com.example.dev2.edoaudiobible.extra.FILENAME", filename);
            // The flags are set before startService so that the loader receiver recognises the
            // result.
            loading     = true;
            loadingFile = filename;
            startService(msgIntent);
            // Starting the pending file's load satisfies the switch, so it is not queued again.
            if (filename.equals(pendingFile)) {
                pendingFile = "";
            }
        }
    }

    private void saveCacheToFile(String filename) {
        // Calling this with an empty name is a no-op; onDestroy relies on that when no cache file
        // was ever loaded.
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFile)) {
            Intent msgIntent = new Intent(this, AudioCacheSaver.class);
            // The whole map is parcelled into the intent, so the saver writes the map as it stood
            // when the save was requested.
            msgIntent.putExtra("com.example.dev2.edoaudiobible.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            msgIntent.putExtra("com.example.dev2.edoaudiobible.extra.FILENAME", filename);
            saving     = true;
            savingFile = filename;
            startService(msgIntent);
        }
    }

    void broadcastLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    /**
     * This shares the ERROR action with broadcastErrorMessage and broadcastFileError; an empty
     * FILE extra and no message is what marks it as generic.
     */
    void broadcastGenericError() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.FILE", "");
        sendBroadcast(broadcastIntent);
    }

    void broadcastStatusChanged(String file, CacheState status) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.STATUS_CHANGE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as the enum constant's name, for example "DOWNLOADING".
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.STATUS", status.name());
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.FILE", file);
        sendBroadcast(broadcastIntent);
    }

    void broadcastErrorMessage(String file, String message) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.ERROR_MESSAGE", message);
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.FILE", file);
        sendBroadcast(broadcastIntent);
    }

    void broadcastFileError(String file) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.FILE", file);
        sendBroadcast(broadcastIntent);
    }

    void broadcastCancelled(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    // The current cache is saved first; the new file is loaded once saving has finished.
    public void switchCacheFile(String filename) {
        if ( filename != null &&
                filename.length() > 0     )
        {
            // Worked case: with cacheFile "a.dat", switching to "b.dat" sets pendingFile to
            // "b.dat" and saves "a.dat", and the saver receiver then loads "b.dat". With cacheFile
            // empty the new file loads at once. Asking for the current file again just cancels any
            // pending switch.
            if (cacheFile == null || cacheFile.length() == 0) {
                loadCache(filename);
            }
            else if ( !filename.equals(cacheFile) ) {
                pendingFile = filename;
                saveCacheToFile(cacheFile);
            }
            else {
                pendingFile = "";
            }
        }
    }

    void broadcastDeleted(String uri, String path)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // These use the same FROM_URI and TO_PATH extra keys as the download broadcasts.
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.FROM_URI", uri);
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.TO_PATH", path);
        sendBroadcast(broadcastIntent);
    }

    void broadcastDownloading(String uri, String path)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADING");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.FROM_URI", uri);
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.TO_PATH", path);
        sendBroadcast(broadcastIntent);
    }

    void broadcastDownloaded(String uri, String path, boolean playimmediately)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.FROM_URI", uri);
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.TO_PATH", path);
        // playimmediately is sent as AUTOPLAY, the key the downloader receiver reads it from.
        broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.AUTOPLAY", playimmediately);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void setListener(CacheListener listener) {
        // The listener is stored on the service only; the map keeps the callback set in onCreate
        // or by the loader receiver.
        this.listener = listener;
    }

    @Override
    public String createItemPath(String uri) {
        if (cache != null) {
            return cache.createItemPath(uri);
        }
        return "";
    }

    // A cached file that still exists is reported instead of being downloaded again.
    public boolean requestDownload(String uri, boolean overwrite, boolean autoplay)
    {
        // This returns false for a null map or an empty URI, and false when storage is
        // unavailable. It returns true once the item is reported as cached or a download is
        // queued.
        if ( cache != null &&
                uri != null && uri.length() > 0 )
        {
            // With overwrite true the cache check is skipped and a download is always queued if
            // storage allows.
            if (!overwrite && cache.isCached(uri)) {
                String path   = cache.getItemPath(uri);
                File   file = new File(path);
                if ( file.exists() ) {
                    // The item is marked READY before clients hear ALREADY_IN_CACHE.
                    cache.setItemStatus(uri, CacheState.READY);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.FROM_URI", uri);
                    broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.TO_PATH",  path);
                    broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.AUTOPLAY", autoplay);
                    sendBroadcast(broadcastIntent);

                    return true;
                }
            }
            // When storage is unavailable the item's status is left unchanged and false is
            // returned.
            if (Settings.isStorageAvailable()) {
                cache.setItemStatus(uri, CacheState.QUEUED);

                // The value of getCacheFile() is treated as a directory and created if missing, so
                // the downloader has somewhere to write.
                File cachedir = new File(cache.getCacheFile());
                cachedir.mkdirs();

                // The new path is stored in the map first, so the next getItemPath call returns it
                // for the downloader intent.
                String path   = cache.createItemPath(uri);
                cache.setItemPath(uri, path);

                Intent msgIntent = new Intent(this, FileDownloader.class);
                msgIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", uri);
                msgIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TO_PATH", cache.getItemPath(uri));
                msgIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.ACCEPT_HEADER", "audio/*");
                msgIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", autoplay);
                msgIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.OVERWRITE", false);
                // Alongside the audio Accept header, a text/html response is listed as
                // unacceptable to the downloader.
                ArrayList<String> rejects = new ArrayList<String>();
                rejects.add("text/html");
                msgIntent.putStringArrayListExtra("com.dalvitix.dev2.edoaudiobible.extra.UNACCEPTABLE_MIME_TYPES", rejects);
                startService(msgIntent);

                return true;
            }
        }
        return false;
    }

    public void cancelDownload(String uri)
    {
        if ( cache != null &&
                uri != null && uri.length() > 0 ) {
            CacheState status = cache.getItemStatus(uri);
            // Only an item in DOWNLOADING gets a cancel request; a QUEUED item is left alone. The
            // downloader's CANCELLED broadcast later sets the status through the downloader
            // receiver.
            if (status == CacheState.DOWNLOADING) {
                Intent action = new Intent("com.dalvitix.dev2.edoaudiobible.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                action.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", uri);
                startService(action);
            }
        }
    }

    public boolean deleteItem(String uri)
    {
        // The result is false only when a precondition fails: null map, empty URI, no storage, or
        // the item not cached. An empty path or a missing file still counts as success.
        boolean result = true;
        if (cache != null && uri != null && uri.length() > 0 && Settings.isStorageAvailable() && cache.isCached(uri)) {
            String path = cache.getItemPath(uri);
            if (path != null && path.length() > 0) {
                File file = new File(path);
                if (file.exists()) {
                    // Deletion runs as a FileDeleteTask, and its FileDeleteCallback receives this
                    // service, the URI and the path to finish the update.
                    new FileDeleteTask(new FileDeleteCallback(this,uri,path)).execute(new String[] { path });
                }
                else {
                    // The file is already gone, so the map is corrected at once: not downloaded,
                    // status READY.
                    cache.setItemDownloaded(uri, false);
                    cache.setItemStatus(uri, CacheState.READY);
                }
            }
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Gives clients bound from this process the service itself, typed.
     */
    public static class AudioCacheServiceBinder extends ServiceBinder {
        public AudioCacheServiceBinder(AudioCacheService service) {
            super(service);
        }

        @Override
        public AudioCacheService getService() {
            return (AudioCacheService) super.getService();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this same service instance.
        return new AudioCacheServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // A null map, or the shared EMPTY instance, is replaced so that item updates have a real
        // map to write to.
        if ( cache == null || cache == AudioCacheMap.EMPTY ) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new CacheSaveCallback(this));

        // Each receiver is created and registered only if absent, and its state flags are reset at
        // the same time.
        if ( downloaderReceiver == null ) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if ( downloaderReceiver != null ) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        if ( saverReceiver == null ) {
            IntentFilter saveFilter = new IntentFilter("com.example.dev2.edoaudiobible.AudioCacheSaver.broadcast.SAVED");
            saveFilter.addAction("com.example.dev2.edoaudiobible.AudioCacheSaver.broadcast.CANCELLED");
            saveFilter.addAction("com.example.dev2.edoaudiobible.AudioCacheSaver.broadcast.ERROR");
            saveFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if ( saverReceiver != null ) {
                registerAppReceiver(saverReceiver, saveFilter);
                saving     = false;
                savingFile = "";
            }
        }

        if ( loaderReceiver == null ) {
            IntentFilter loadFilter = new IntentFilter("com.example.dev2.edoaudiobible.AudioCacheLoader.broadcast.LOADED");
            loadFilter.addAction("com.example.dev2.edoaudiobible.AudioCacheLoader.broadcast.CANCELLED");
            loadFilter.addAction("com.example.dev2.edoaudiobible.AudioCacheLoader.broadcast.ERROR");
            loadFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if ( loaderReceiver != null ) {
                registerAppReceiver(loaderReceiver, loadFilter);
                loading     = false;
                loadingFile = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each request is a start intent dispatched by its action string; START and SET_ITEM do
        // nothing beyond starting the service.
        String action = intent.getAction();
        if ( action.equals("com.example.dev2.edoaudiobible.AudioCache.action.START") ) {
            // nothing to do
        }
        else if ( action.equals("com.example.dev2.edoaudiobible.AudioCache.action.SAVE_CACHE") ) {
            String filename = intent.getStringExtra("com.example.dev2.edoaudiobible.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                // A SAVE_CACHE or LOAD_CACHE intent without a filename falls back to the same
                // default cache file.
                filename = "com.example.dev2.edoaudiobible_cache.dat";
            }
            saveCacheToFile(filename);
        }
        else if ( action.equals("com.example.dev2.edoaudiobible.AudioCache.action.LOAD_CACHE") ) {
            String filename = intent.getStringExtra("com.example.dev2.edoaudiobible.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.example.dev2.edoaudiobible_cache.dat";
            }

            loadCache(filename);
        }
        else if ( action.equals("com.example.dev2.edoaudiobible.AudioCache.action.SET_ITEM") ) {
            // nothing to do
        }
        else if ( action.equals("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD") ) {
            String   uri         = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI");
            boolean  overwrite   = intent.getBooleanExtra("com.dalvitix.dev2.edoaudiobible.extra.OVERWRITE",false);
            boolean  playimmed   = intent.getBooleanExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY",false);
            requestDownload(uri,overwrite,playimmed);
        }
        else if ( action.equals("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE") ) {
            String   uri         = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI");
            deleteItem(uri);
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // another start intent arrives.
        return Service.START_NOT_STICKY;

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so no result broadcast can reach this service once
        // teardown has begun.
        if ( downloaderReceiver != null ) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if ( saverReceiver != null ) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // The saving flags are cleared before the final save, so a save still in progress
            // under the same name does not block it.
            saving        = false;
            savingFile    = "";
        }

        if ( loaderReceiver != null ) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading        = false;
            loadingFile    = "";
        }

        // This save must come before cache is nulled, because saveCacheToFile does nothing once
        // the map is null. After that, every delegating method returns its default.
        saveCacheToFile(cacheFile);
        if ( cache != null ) {
            cache.setListener(null);
        }
        cache = null;
    }
}
