/*
 * Copies the chosen track into public shared storage, registers it with the MediaStore and sets it
 * as the default sound for the requested type. onHandleIntent reads the three extras and checks
 * the system-settings permission, then hands the item, asset folder and type to copyToMediaStore.
 * copyToMediaStore picks the folder, builds the MediaStore row and opens the source stream. It
 * then writes the bytes through copy and returns the new row's Uri. The broadcast at the end
 * reports the outcome.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification sound or alarm (RINGTONE_TYPE, a
 * RingtoneManager type): copies it from the assets (AUDIO_FOLDER) or from its URL into the public
 * Ringtones, Notifications or Alarms folder, adds it to the MediaStore as such and sets it as the
 * default. Broadcasts RINGTONE_SET, or ERROR when that can't be done.
 */
public class SetRingtoneService extends IntentService {

    /**
     * The name given to super names the IntentService worker thread, where the intents are handled
     * one at a time.
     */
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER");
        // A missing type extra falls back to TYPE_RINGTONE.
        int type = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // ERROR is replaced only once setActualDefaultRingtoneUri returns, so a denied permission
        // or an IOException broadcasts ERROR.
        String result = "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR";
        // From Android 6 the user must first let the app change system settings.
        if (Build.VERSION.SDK_INT < 23 || android.provider.Settings.System.canWrite(this)) {
            try {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, copyToMediaStore(item, folder, type));
                result = "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sendBroadcast(new Intent(result));
    }

    private Uri copyToMediaStore(AudioItem item, String folder, int type) throws IOException {
        // Any type other than notification or alarm falls to the Ringtones folder.
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        // The file name is the text after the last '/': "audio/psalm.mp3" gives "psalm.mp3", and a
        // URI with no slash is used whole.
        String name = item.getUri().substring(item.getUri().lastIndexOf('/') + 1);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // The MIME type comes from the name's extension and is null for an extension MimeTypeMap
        // does not know.
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        // For each of the three known types exactly one flag is true; IS_MUSIC is always false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        // An asset is read from folder/uri inside the APK; anything else is opened as a URL.
        InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
                : new URL(item.getUri()).openStream();
        ContentResolver resolver = getContentResolver();
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                // The MediaStore places the file in the folder and hands out a stream to write it.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    throw new IOException("MediaStore refused " + name);
                }
                // The row is inserted first, then the bytes are written into the stream the
                // MediaStore returns.
                copy(in, resolver.openOutputStream(uri));
                return uri;
            }
            // Before API 29 the file is written first, and the row then points at its absolute
            // path through DATA.
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            File file = new File(dir, name);
            copy(in, new FileOutputStream(file));
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            if (uri == null) {
                throw new IOException("MediaStore refused " + name);
            }
            return uri;
        } finally {
            // The input is closed here on every path; copy closes the output.
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }
}
