/*
 * Receives the cache loader's result broadcasts on behalf of the owning AudioCacheService and
 * writes the outcome into that service's package-level fields. A broadcast is acted on only when
 * its filename equals service.loadingFile, so a result for a load the service no longer waits for
 * is dropped. On LOADED the parcelled map replaces service.cache and becomes the current
 * cacheFile, and every item already on disk is reported. CANCELLED and ERROR are only forwarded.
 * Each handled branch ends by clearing loading and loadingFile, because loadCache refuses a name
 * equal to loadingFile and would otherwise never reload it.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * Owning service; the receiver reads and overwrites its cache, cacheFile, pendingFile and
     * loading fields directly.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.example.dev2.edoaudiobible.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.example.dev2.edoaudiobible.extra.FILENAME");
            // A missing filename, or one for an earlier load that loadCache has since replaced,
            // falls through and changes nothing.
            if ( filename != null && filename.equals(service.loadingFile) ) {
                service.cacheFile = filename;
                service.cache     = (AudioCacheMap) intent.getParcelableExtra("com.example.dev2.edoaudiobible.extra.AUDIO_CACHE");
                // The requested switch is now complete, so pendingFile is cleared; otherwise a
                // later saver broadcast would load the same file again.
                if ( filename.equals(service.pendingFile) ) {
                    service.pendingFile = "";
                }

                // The listener that onCreate set belongs to the previous map object, so the
                // freshly unparcelled map needs its own callback.
                service.cache.setListener(new CacheLoadCallback(this));
                // Each downloaded file the map holds is announced ALREADY_IN_CACHE, as on a request.
                for (String uri : ((AudioCacheMap) service.cache).uris()) {
                    // With overwrite false and the file present, requestDownload takes its
                    // early-report branch, so this loop marks items READY and never starts a
                    // download.
                    if (service.cache.isCached(uri) && new File(service.cache.getItemPath(uri)).exists()) {
                        service.requestDownload(uri, false, false);
                    }
                }
                // Clients are told before the flags are cleared, so a client reacting to LOADED by
                // loading the same name again is still refused.
                service.broadcastLoaded(filename);
                service.loading     = false;
                service.loadingFile = "";
            }
        } else if ("com.example.dev2.edoaudiobible.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.example.dev2.edoaudiobible.extra.FILENAME");
            if ( filename != null && filename.equals(service.loadingFile) ) {
                service.broadcastCancelled(filename);
                service.loading     = false;
                service.loadingFile = "";
            }
        }
        else if ( "com.example.dev2.edoaudiobible.AudioCacheLoader.broadcast.ERROR".equals(action) ) {
            String filename = intent.getStringExtra("com.example.dev2.edoaudiobible.extra.FILENAME");
            if ( filename != null && filename.equals(service.loadingFile) ) {
                service.broadcastGenericError();
                service.loading     = false;
                service.loadingFile = "";
            }
        }
    }
}
