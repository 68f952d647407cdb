package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;

/**
 * A screen's cache receiver runs its cache-sync task, which drops the downloaded mark of a track
 * whose file is gone.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CacheSyncTest {
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Audio26798", Audio26798.class, R.array.Audio26798_track_files},
            {"Audio26800", Audio26800.class, R.array.Audio26800_track_files},
            {"Audio26801", Audio26801.class, R.array.Audio26801_track_files},
        });
    }

    private final String folder;
    private final Class<? extends Activity> screenClass;
    private final int filesResId;

    public CacheSyncTest(String folder, Class<? extends Activity> screenClass, int filesResId) {
        this.folder = folder;
        this.screenClass = screenClass;
        this.filesResId = filesResId;
    }

    @Test
    public void aDownloadedMarkWhoseFileIsGoneIsDroppedWhenTheCacheChanges() throws Exception {
        ScreenHost host = new ScreenHost();
        host.knowTracks(folder, filesResId);
        host.launch(screenClass);
        String uri = host.app.getResources().getStringArray(filesResId)[2];
        host.cache.get().setItemDownloaded(uri, true);
        assertTrue(host.cache.get().getItem(uri).isDownloaded());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host.app.sendBroadcast(new Intent("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED")
                .addCategory(Intent.CATEGORY_DEFAULT));
        host.run();

        assertFalse(host.cache.get().getItem(uri).isDownloaded());
    }
}
