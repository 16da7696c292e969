package com.jalrinix.video.editor.picer_lib.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * A picked media file: its path on the device, display name, size in bytes and duration in ms
 * (0 where the kind has none). Each kind is its own class, so a list parcels back as that kind.
 */
public abstract class BaseFile implements Parcelable {
    private final String path;
    private final String name;
    private final long size;
    private final long duration;

    public interface Maker<T extends BaseFile> {
        T make(String path, String name, long size, long duration);
    }

    protected BaseFile(String path, String name, long size, long duration) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    /**
     * The CREATOR of a kind: it reads the fields in the order writeToParcel writes them.
     */
    protected static <T extends BaseFile> Creator<T> creator(final Class<T> type, final Maker<T> maker) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                return maker.make(in.readString(), in.readString(), in.readLong(), in.readLong());
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
