package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the private file FILENAME, as written by AudioCacheSaver, and answers
 * with a LOADED broadcast carrying the map (AUDIO_CACHE), or ERROR, naming the file. A file that
 * does not exist yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.example.dev2.edoaudiobible.extra.FILENAME");
		Intent broadcastIntent = new Intent("com.example.dev2.edoaudiobible.AudioCacheLoader.broadcast.LOADED");
		try {
			broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.AUDIO_CACHE", readCache(filename));
		}
		catch (FileNotFoundException e) {
			// Nothing saved under this name yet.
			broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.AUDIO_CACHE", new AudioCacheMap());
		}
		catch (IOException e) {
			e.printStackTrace();
			broadcastIntent.setAction("com.example.dev2.edoaudiobible.AudioCacheLoader.broadcast.ERROR");
		}
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}

	private AudioCacheMap readCache(String filename) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileInputStream in = openFileInput(filename);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
		}
		finally {
			in.close();
		}
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
			parcel.setDataPosition(0);
			return AudioCacheMap.CREATOR.createFromParcel(parcel);
		}
		finally {
			parcel.recycle();
		}
	}
}
