package com.dalvitix.dev2.edoaudiobible;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The host's part in the tests: sound files in the app's assets, packed by the test into an asset
 * path of its own, and a MediaPlayer that knows them (by their offset in that file) as one-second
 * tracks.
 */
final class TestAssets {
    static final byte[] SOUND = {'I', 'D', '3', 1, 2, 3};

    static void add(Context context, String folder, String... names) throws Exception {
        File zip = File.createTempFile("assets", ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : names) {
            // Stored, not deflated, as the build stores sound files, so that openFd can map them.
            ZipEntry entry = new ZipEntry("assets/" + folder + "/" + name);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(SOUND.length);
            CRC32 crc = new CRC32();
            crc.update(SOUND);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write(SOUND);
            out.closeEntry();
        }
        out.close();
        AssetManager assets = context.getAssets();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());

        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        for (String name : names) {
            AssetFileDescriptor fd = assets.openFd(folder + "/" + name);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset at " + fd.getStartOffset()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
            fd.close();
        }
    }

    private TestAssets() {
    }
}
