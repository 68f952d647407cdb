package com.dalvitix.dev2.edoaudiobible;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The download cache: a CacheItem per item uri. It travels by Parcel to AudioCacheSaver, which
 * writes it to a private file, and back from AudioCacheLoader. Methods are synchronized because
 * the screens' cache tasks use it from background threads while the service's receivers change
 * it on the main thread.
 */
public class AudioCacheMap implements PendingTask, Parcelable
{
	/**
	 * Placeholder map; AudioCacheService replaces it before storing anything.
	 */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				CacheItem item = new CacheItem();
				String uri      = in.readString();
				item.path       = in.readString();
				item.labelId    = in.readInt();
				item.state      = CacheState.valueOf(in.readString());
				item.downloaded = in.readInt() != 0;
				item.index      = in.readInt();
				map.items.put(uri, item);
			}
			return map;
		}

		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();

	// Not parcelled: the service attaches its own after a load.
	private CacheListener listener;

	// Returns the uri's item, adding it when missing.
	private CacheItem item(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	/** The uris the map holds, copied under the lock. */
	synchronized String[] uris() {
		return items.keySet().toArray(new String[0]);
	}

	@Override
	public synchronized boolean hasItem(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public synchronized CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized CacheState getItemStatus(String uri) {
		return getItem(uri).state;
	}

	@Override
	public synchronized String getItemPath(String uri) {
		return getItem(uri).path;
	}

	/**
	 * The label is kept as the id of its string resource, given as text: the map holds no Context
	 * to look it up. Empty when no label was set.
	 */
	@Override
	public synchronized String getItemLabel(String uri) {
		int labelId = getItem(uri).labelId;
		return labelId != 0 ? String.valueOf(labelId) : "";
	}

	@Override
	public synchronized boolean isCached(String uri) {
		return getItem(uri).downloaded;
	}

	/**
	 * The app's cache folder on external storage, the one Context.getExternalCacheDir() names.
	 */
	@Override
	public String getCacheFile() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.dalvitix.dev2.edoaudiobible/cache").getPath();
	}

	@Override
	public synchronized void setItemDownloaded(String uri, boolean isDownloaded) {
		item(uri).downloaded = isDownloaded;
	}

	@Override
	public void setItemStatus(String uri, CacheState status) {
		synchronized (this) {
			item(uri).state = status;
		}
		// Called outside the lock, as the listener sends a broadcast.
		if (listener != null) {
			listener.onStatusChanged(uri, status);
		}
	}

	@Override
	public void setItemStatusAt(String uri, int stringResId, CacheState status) {
		synchronized (this) {
			item(uri).labelId = stringResId;
		}
		setItemStatus(uri, status);
	}

	@Override
	public synchronized void setItemPath(String uri, String path) {
		item(uri).path = path;
	}

	@Override
	public synchronized void setItemIndex(String uri, int index) {
		item(uri).index = index;
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * The time prefix makes each path new, so FileDownloader never finds an old file there.
	 */
	@Override
	public String createItemPath(String uri) {
		String name = System.currentTimeMillis() + "_" + URLUtil.guessFileName(uri, null, null);
		return new File(getCacheFile(), name).getPath();
	}

	public int describeContents() {
		return 0;
	}

	public synchronized void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.path);
			out.writeInt(item.labelId);
			out.writeString(item.state.name());
			out.writeInt(item.downloaded ? 1 : 0);
			out.writeInt(item.index);
		}
	}
}
