/*
 * Mutable scan settings carried across a Parcel: whether archives are scanned, and a temp
 * directory for unpacked files.
 */
package com.cyrovik.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanOptions implements Parcelable {
    public boolean shouldScanArchives;
    public String unpackedFilesTempDir;

    /**
     * Leaves shouldScanArchives false and unpackedFilesTempDir null until they are set.
     */
    public ScanOptions() {}

    public ScanOptions(Parcel in) {
        // Any nonzero byte reads as true, and writeToParcel writes only 1 or 0.
        shouldScanArchives = in.readByte() != 0;
        unpackedFilesTempDir = in.readString();
    }

    public static final Creator<ScanOptions> CREATOR = new Creator<ScanOptions>() {
        @Override
        public ScanOptions createFromParcel(Parcel in) {
            return new ScanOptions(in);
        }

        @Override
        public ScanOptions[] newArray(int size) {
            return new ScanOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (shouldScanArchives ? 1 : 0));
        dest.writeString(unpackedFilesTempDir);
    }
}
