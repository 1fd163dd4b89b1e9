/*
 * Parcelable saved state that carries, after whatever its superclass writes, a set of Bundles
 * keyed by String. writeToParcel emits the entry count, then all keys as a string array, then all
 * bundles as a typed array, and the Parcel constructor reads them back in that exact order, so the
 * two must change together.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import u.i_2;

public final class ExtendableSavedState extends Y.a_2 {
    /**
     * ClassLoaderCreator lets the platform pass a class loader through to the superclass, while
     * the plain createFromParcel passes null.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public final ExtendableSavedState createFromParcel(Parcel in) {
            return new ExtendableSavedState(in, null);
        }

        @Override
        public final ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }

        @Override
        public final ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }
    };
    public final i_2<String, Bundle> states;

    public ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        int count = in.readInt();
        String[] keys = new String[count];
        in.readStringArray(keys);
        // Keys and bundles are read as parallel arrays, so entry i pairs keys[i] with states[i].
        Bundle[] states = new Bundle[count];
        in.readTypedArray(states, Bundle.CREATOR);
        this.states = new i_2<>(count);
        for (int i = 0; i < count; i++)
            this.states.put(keys[i], states[i]);
    }

    @Override
    public final String toString() {
        return "ExtendableSavedState{" +
                Integer.toHexString(System.identityHashCode(this)) +
                " states=" + states +
                "}";
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        int count = this.states.k;
        out.writeInt(count);
        String[] keys = new String[count];
        Bundle[] states = new Bundle[count];
        for (int i = 0; i < count; i++) {
            keys[i] = this.states.i(i);
            states[i] = this.states.m(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(states, 0);
    }
}
