package com.dalvitix.dev2.edoaudiobible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part of a run under Robolectric: the app's services running and reachable by
 * bindService and startService, mounted storage, and a MediaPlayer that knows the screens' tracks (assets by
 * their offset in the resource table, URLs by name) as one-second sounds tagged year 1999, genre "Tag Genre",
 * and the media host stand-in, stubs/media served on localhost:8765 as the screens' URLs name it.
 */
final class ScreenHost {
    static final String START = "com.dalvitix.dev2.edoaudiobible.audio.action.START";
    static final String MEDIA_HOST = "http://localhost:8765/";
    private static HttpServer mediaHost;

    final Application app = RuntimeEnvironment.getApplication();
    final ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class).create();
    final ServiceController<AudioCacheService> cache =
            Robolectric.buildService(AudioCacheService.class).create();

    final List<Intent> downloads = new ArrayList<Intent>();
    private final Intent bindAudio = new Intent(START, null, app, AudioService.class);
    private final Intent bindCache = new Intent(app, AudioCacheService.class);

    ScreenHost() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindAudio,
                new ComponentName(app, AudioService.class), audio.get().onBind(bindAudio));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindCache,
                new ComponentName(app, AudioCacheService.class), cache.get().onBind(bindCache));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        serveMedia(true);
    }

    /** Starts or stops serving stubs/media; a stand-in that is already running serves it the same. */
    static void serveMedia(boolean up) {
        try {
            if (up && mediaHost == null) {
                mediaHost = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
                mediaHost.createContext("/", exchange -> {
                    File file = new File("stubs/media", exchange.getRequestURI().getPath());
                    byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                    exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                });
                mediaHost.start();
            } else if (!up && mediaHost != null) {
                mediaHost.stop(0);
                mediaHost = null;
            }
        } catch (BindException e) {
            // The stand-in is running.
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tells the MediaPlayer about a screen's tracks, and the files that the media host serves for it. */
    void knowTracks(String folder, int filesResId) throws Exception {
        List<String> files = new ArrayList<String>(Arrays.asList(app.getResources().getStringArray(filesResId)));
        String[] served = new File("stubs/media", folder).list();
        for (int i = 0; served != null && i < served.length; i++) {
            files.add(MEDIA_HOST + folder + "/" + served[i]);
        }
        for (String file : files) {
            String source = file;
            if (!file.contains("://")) {
                AssetFileDescriptor fd = app.getAssets().openFd(folder + "/" + file);
                source = "asset at " + fd.getStartOffset();
                fd.close();
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(source),
                    MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(source),
                    MediaMetadataRetriever.METADATA_KEY_GENRE, "Tag Genre");
        }
    }

    /** Creates, starts and resumes the screen, with its services connected. */
    <A extends Activity> A launch(Class<A> screen) {
        A activity = Robolectric.buildActivity(screen).setup().get();
        run();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private void runIntentService(Intent intent) {
        try {
            Class<? extends IntentService> service =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().handleIntent();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the intents that screens started to the running services, and lets them work. */
    void run() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String service = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            // Robolectric lists the screens' binds among the started services.
            if (intent.filterEquals(bindAudio) || intent.filterEquals(bindCache)) {
                continue;
            } else if (service.equals(AudioService.class.getName())) {
                audio.withIntent(intent).startCommand(0, 1);
            } else if (service.equals(AudioCacheService.class.getName())) {
                cache.withIntent(intent).startCommand(0, 1);
            } else if (service.equals(FileDownloader.class.getName())) {
                // Downloads are left to the tests that run them.
                downloads.add(intent);
            } else {
                runIntentService(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
