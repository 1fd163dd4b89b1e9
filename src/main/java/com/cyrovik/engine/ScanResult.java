/*
 * Carries the outcome of one scan across a Parcel: a status, the threats found and three flags.
 * The status travels as its enum ordinal and is read back by indexing ScanStatus.values(), so
 * reordering the enum constants changes what a stored ordinal means.
 */
package com.cyrovik.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanResult implements Parcelable {
    public ScanStatus status;
    public ThreatInfo[] threats;

    public boolean isSystem;
    public boolean isFirmware;
    public boolean isInWhitelist;

    /**
     * Takes isFirmware before isSystem, the reverse of the field order, so callers must pass
     * arguments in parameter order.
     */
    public ScanResult(ScanStatus status, ThreatInfo[] threats, boolean isFirmware, boolean isSystem, boolean isInWhitelist) {
        this.status = status;
        this.threats = threats;

        this.isSystem = isSystem;
        this.isFirmware = isFirmware;
        this.isInWhitelist = isInWhitelist;
    }

    public ScanResult(Parcel in) {
        status = ScanStatus.values()[in.readInt()];
        // Reads the array that writeTypedArray wrote, rebuilding each element through
        // ThreatInfo.CREATOR.
        threats = in.createTypedArray(ThreatInfo.CREATOR);

        // The flags are read as isSystem, isFirmware, isInWhitelist, matching the order in which
        // writeToParcel writes them.
        isSystem = in.readByte() != 0;
        isFirmware = in.readByte() != 0;
        isInWhitelist = in.readByte() != 0;
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            return new ScanResult(in);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status.ordinal());
        dest.writeTypedArray(threats, flags);

        dest.writeByte((byte) (isSystem ? 1 : 0));
        dest.writeByte((byte) (isFirmware ? 1 : 0));
        dest.writeByte((byte) (isInWhitelist ? 1 : 0));
    }

    public enum ScanStatus {
        @SuppressWarnings("unused") CLEAN,
        @SuppressWarnings("unused") THREAT;
    }
}
