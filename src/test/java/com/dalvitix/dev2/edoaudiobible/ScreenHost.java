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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a run under Robolectric: the app's services running and reachable by
 * bindService and startService, mounted storage, and a MediaPlayer that knows the screens' tracks (assets by
 * their offset in the resource table, URLs by name) as one-second sounds tagged year 1999, genre "Tag Genre".
 */
final class ScreenHost {
    static final String START = "com.dalvitix.dev2.edoaudiobible.audio.action.START";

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
    }

    /** Tells the MediaPlayer about a screen's tracks. */
    void knowTracks(String folder, int filesResId) throws Exception {
        for (String file : app.getResources().getStringArray(filesResId)) {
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
                // The media host is not here: downloads are left to the tests that serve one.
                downloads.add(intent);
            } else {
                runIntentService(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
