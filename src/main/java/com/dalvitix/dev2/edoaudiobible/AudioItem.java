package com.dalvitix.dev2.edoaudiobible;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is the asset file name (relative to the playlist's folder) or
 * the URL, and is also the track's key in the download cache.
 */
public class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", MediaType.ASSET);

    private final String uri;
    private final String title;
    private final String description;
    private final MediaType type;
    String album;
    String artist;
    String year;

    AudioItem(String uri, String title, String description, MediaType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** The shared "no track" item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe: two nulls are equal, a null and an item are not. */
    public static boolean areEqual(AudioItem a, AudioItem b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.isSameAs(b);
    }

    public boolean isSameAs(AudioItem other) {
        return other != null && uri.equals(other.uri) && type == other.type;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getYear() {
        return year;
    }

    public MediaType getType() {
        return type;
    }

    public boolean isAsset() {
        return type == MediaType.ASSET;
    }

    /** A file at a URL, which the cache can download. */
    public boolean isDownloadable() {
        return type == MediaType.FILE;
    }

    /** Whether the share text carries the track's URL. */
    public boolean hasLink() {
        return type != MediaType.ASSET;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    MediaType.valueOf(in.readString()));
            item.album = in.readString();
            item.artist = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
