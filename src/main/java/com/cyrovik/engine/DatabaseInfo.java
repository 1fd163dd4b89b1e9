/*
 * Holds fixed metadata about one database (path, md5, record count and timestamp) and carries it
 * across a Parcel. writeToParcel writes the fields as string, string, int, long, and the Parcel
 * constructor reads them back in that order, so any field added or moved must change in both
 * places together.
 */
package com.cyrovik.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class DatabaseInfo implements Parcelable {
    public final String path;
    public final String md5;
    public final int recordCount;
    public final long timestamp;

    /**
     * CREATOR uses this constructor, so its reads must match the order of the writes in
     * writeToParcel.
     */
    public DatabaseInfo(Parcel in) {
        path = in.readString();
        md5 = in.readString();
        recordCount = in.readInt();
        timestamp = in.readLong();
    }

    public static final Creator<DatabaseInfo> CREATOR = new Creator<DatabaseInfo>() {
        @Override
        public DatabaseInfo createFromParcel(Parcel in) {
            return new DatabaseInfo(in);
        }

        @Override
        public DatabaseInfo[] newArray(int size) {
            return new DatabaseInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public DatabaseInfo(String path, String md5, int recordCount, long timestamp) {
        this.path = path;
        this.md5 = md5;
        this.recordCount = recordCount;
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(md5);
        dest.writeInt(recordCount);
        dest.writeLong(timestamp);
    }
}
