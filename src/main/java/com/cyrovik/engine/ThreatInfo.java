/*
 * Describes one detected threat by category, name and file path, and carries it across a Parcel.
 * The category travels as its ordinal, so ADWARE is written as 3 and read back as values()[3]; an
 * ordinal outside 0 to 8 raises ArrayIndexOutOfBoundsException.
 */
package com.cyrovik.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class ThreatInfo implements Parcelable {
    public ThreatCategory category;
    public String name;
    public String path;

    public ThreatInfo(Parcel in) {
        category = ThreatCategory.values()[in.readInt()];
        name = in.readString();
        path = in.readString();
    }

    public static final Creator<ThreatInfo> CREATOR = new Creator<ThreatInfo>() {
        @Override
        public ThreatInfo createFromParcel(Parcel in) {
            return new ThreatInfo(in);
        }

        @Override
        public ThreatInfo[] newArray(int size) {
            return new ThreatInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ThreatInfo(ThreatCategory category, String name, String path) {
        this.category = category;
        this.name = name;
        this.path = path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category.ordinal());
        dest.writeString(name);
        dest.writeString(path);
    }

    /**
     * The order of these constants fixes their ordinals in parcels, so adding new constants only
     * at the end keeps existing values stable.
     */
    public enum ThreatCategory {
        MALWARE,
        MODIFICATION,
        UNKNOWN,
        ADWARE,
        DIALER,
        JOKE,
        PROGRAM,
        TOOL,
        UNSAFE;
    }
}
