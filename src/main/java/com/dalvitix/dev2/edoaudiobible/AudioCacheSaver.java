package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache map it is given (AUDIO_CACHE) to the private file FILENAME, as the bytes of
 * its Parcel, and answers with a SAVED or ERROR broadcast naming the file.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.example.dev2.edoaudiobible.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.example.dev2.edoaudiobible.extra.AUDIO_CACHE");
		String result = "com.example.dev2.edoaudiobible.AudioCacheSaver.broadcast.ERROR";
		if (filename != null && cache != null) {
			Parcel parcel = Parcel.obtain();
			try {
				cache.writeToParcel(parcel, 0);
				FileOutputStream out = openFileOutput(filename, Context.MODE_PRIVATE);
				try {
					out.write(parcel.marshall());
				}
				finally {
					out.close();
				}
				result = "com.example.dev2.edoaudiobible.AudioCacheSaver.broadcast.SAVED";
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				parcel.recycle();
			}
		}
		Intent broadcastIntent = new Intent(result);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.example.dev2.edoaudiobible.extra.FILENAME", filename);
		sendBroadcast(broadcastIntent);
	}
}
