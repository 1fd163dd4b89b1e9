/*
 * Rebuilds a RemoteMessage from a parcel in ParcelReader's length-prefixed field format. It reads
 * the object header to find where the object ends, then walks each field header up to that end,
 * keeping field 2 as a Bundle and skipping every other field.
 */
package app.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class BundleParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id
            if ((header & 65535) != 2) {
                ParcelReader.skipField(header, parcel);
            } else {
                bundle = ParcelReader.readBundle(header, parcel);
            }
        }
        ParcelReader.ensureAtEnd(end, parcel);
        // If no field 2 is present, the message is built with a null bundle; if field 2 appears
        // more than once, the last one read wins.
        return new RemoteMessage(bundle);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RemoteMessage[size];
    }
}
