/*
 * Translates FileDownloader progress broadcasts into item state changes in service.cache, keyed by
 * the source URI. It re-broadcasts them under the service's own AudioCache actions. A broadcast
 * for a URI the current map does not hold is ignored, as are those with an empty or missing URI.
 * An item that requestDownload marked QUEUED moves here to DOWNLOADING, then to DOWNLOADED,
 * CANCELLED or ERROR. A cancellation updates the status only and sends nothing on to clients.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Owning service; all updates go through its cache field.
     */
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ( "com.dalvitix.dev2.edoaudiobible.FileDownloader.broadcast.DOWNLOADING".equals(action) ) {
            String   uri       = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI");
            if ( uri != null && uri.length() > 0 ) {
                // TO_PATH is read from the broadcast rather than from the map, so clients get the
                // path the downloader reports.
                if ( service.cache.hasItem(uri)) {
                    String   path      = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.TO_PATH");

                    service.cache.setItemStatus(uri,CacheState.DOWNLOADING);
                    service.broadcastDownloading(uri,path);
                }
            }
        }
        // This `if` is not chained to the one above, but the action strings differ, so at most one
        // branch runs per broadcast.
        if ( "com.dalvitix.dev2.edoaudiobible.FileDownloader.broadcast.DOWNLOADED".equals(action) ) {
            String   uri       = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI");
            if ( uri != null && uri.length() > 0 ) {
                if ( service.cache.hasItem(uri)) {
                    String   path      = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.TO_PATH");

                    // The downloaded flag and the DOWNLOADED status are set separately; both are
                    // in place before clients hear of the download.
                    service.cache.setItemDownloaded(uri, true);
                    service.cache.setItemStatus(uri,CacheState.DOWNLOADED);
                    // The autoplay flag travels from requestDownload through the downloader and
                    // back, defaulting to false when the extra is missing.
                    boolean  autoplay  = intent.getBooleanExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(uri,path,autoplay);
                }
            }
        }
        else if ( "com.dalvitix.dev2.edoaudiobible.FileDownloader.broadcast.CANCELLED".equals(action) ) {
            String   uri       = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI");
            if ( uri != null && uri.length() > 0 ) {
                if ( service.cache.hasItem(uri)) {
                    service.cache.setItemStatus(uri,CacheState.CANCELLED);
                }
            }
        }
        else if ( "com.dalvitix.dev2.edoaudiobible.FileDownloader.broadcast.ERROR".equals(action) ) {
            String   uri       = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI");
            if ( uri != null && uri.length() > 0 ) {
                if ( service.cache.hasItem(uri)) {
                    service.cache.setItemStatus(uri,CacheState.ERROR);
                    String message = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
                    // An empty or missing message gives the generic error, whose FILE extra is
                    // empty, so clients cannot tell which URI failed.
                    if ( message != null && message.length() > 0 ) {
                        service.broadcastErrorMessage(uri, message);
                    }
                    else {
                        service.broadcastGenericError();
                    }
                }
            }
        }
    }
}
