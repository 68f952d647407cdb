/*
 * Receives the cache saver's result broadcasts and applies them to the owning AudioCacheService.
 * Only a broadcast whose filename equals service.savingFile is handled. Each of the three outcomes
 * is forwarded to clients and clears saving and savingFile. If switchCacheFile left a pendingFile,
 * that file is then loaded, so a switch goes ahead whether the save succeeded, was cancelled or
 * failed.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    /**
     * Owning service, whose saving, savingFile and pendingFile fields this receiver updates.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.example.dev2.edoaudiobible.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.example.dev2.edoaudiobible.extra.FILENAME");
            // A broadcast for a save this service is not currently tracking is ignored.
            if ( filename != null && filename.equals(service.savingFile) ) {
                service.broadcastSaved(filename);
                service.saving     = false;
                service.savingFile = "";
                if ( service.pendingFile != null && service.pendingFile.length() > 0 ) {
                    // loadCache clears pendingFile itself when it starts the load; the next line
                    // also clears it when loadCache declines, for example because that name is
                    // already loading.
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if ("com.example.dev2.edoaudiobible.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.example.dev2.edoaudiobible.extra.FILENAME");
            if ( filename != null && filename.equals(service.savingFile) ) {
                // This reuses the same AudioCache CANCELLED action that a cancelled load sends,
                // with the filename as the only difference.
                service.broadcastCancelled(filename);
                service.saving     = false;
                service.savingFile = "";
                if ( service.pendingFile != null && service.pendingFile.length() > 0 ) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
        else if ( "com.example.dev2.edoaudiobible.AudioCacheSaver.broadcast.ERROR".equals(action) ) {
            String filename = intent.getStringExtra("com.example.dev2.edoaudiobible.extra.FILENAME");
            if ( filename != null && filename.equals(service.savingFile) ) {
                // Any detail in the saver's error broadcast is dropped; clients get the generic
                // error with an empty FILE extra.
                service.broadcastGenericError();
                service.saving     = false;
                service.savingFile = "";
                if ( service.pendingFile != null && service.pendingFile.length() > 0 ) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}
