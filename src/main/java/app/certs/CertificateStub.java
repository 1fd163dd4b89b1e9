package app.certs;

import app.common.CertificateData;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import app.dynamic.ValueWrapper;
import app.ipc.BinderStub;
import app.ipc.ParcelHelper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

// Base implementation of CertificateData
public abstract class CertificateStub extends BinderStub implements CertificateData {


    // Hash of certificate data created in the ctor
    public final int hash;

    /**
     * Constructs an instance of this class.
     *
     * @param byteArray byte array of certificate value.
     *                  This length of values must be 25.
     * @throws IllegalArgumentException if the length of byte array is not 25.
     */
    public CertificateStub(byte[] byteArray) {
        // BinderStub receives this interface descriptor. Peers of this binder must use the same
        // string.
        super("com.google.android.gms.common.internal.ICertData");

        // Only a 25-byte array is accepted. A null array throws NullPointerException here, before
        // the length check.
        if (byteArray.length != 25) {
            throw new IllegalArgumentException();
        }

        // The hash is computed once from these 25 bytes and never changes. getHash, hashCode and
        // transaction code 2 all report this same value.
        this.hash = Arrays.hashCode(byteArray);
    }


    /**
     * Converts a string to a byte array encoded in ISO-8859-1
     *
     * @param s a string to convert
     * @return a byte array encoded in ISO-8859-1
     * @throws NullPointerException if the string is null
     */
    public static byte[] toLatin1Bytes(String s) {
        try {
            // Latin-1 encodes each char up to 0xFF as exactly one byte, so a 25-char string gives
            // 25 bytes. Chars above 0xFF become '?'.
            return s.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e); // ISO-8859-1 should be supported always
        }
    }

    /**
     * @return a byte array value of certificates.
     */
    public abstract byte[] getCertificateBytes();

    @Override
    public final int getHash() {
        return this.hash;
    }

    @Override
    public final ValueWrapper getBytesWrapper() {
        return new ValueWrapper<>(getCertificateBytes());
    }

    @Override
    public final boolean equals(Object object) {
        if (object == null || !(object instanceof CertificateData)) {
            return false;
        }
        try {
            final CertificateData remoteRuntime = (CertificateData) object;

            // Hashes are compared first, so a mismatch is rejected without fetching bytes from the
            // other side.
            if (remoteRuntime.getHash() != this.hash) {
                return false;
            }

            ValueWrapper remoteResult = remoteRuntime.getBytesWrapper();

            byte[] remoteByteArray = (byte[]) ValueWrapper.unwrap(remoteResult);
            // Arrays.equals also returns true when both arrays are null.
            return Arrays.equals(getCertificateBytes(), remoteByteArray);
        } catch (RemoteException e) {
            // A remote failure counts as not equal rather than propagating to the caller.
            Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
            return false;
        }
    }


    @Override
    public final int hashCode() {
        // Objects that compare equal have the same constructor hash, so hashCode stays consistent
        // with equals.
        return this.hash;
    }

    @Override
    public final boolean handleTransaction(final int code, final Parcel data,
                                           final Parcel reply) {
        switch (code) {
            // Each reply starts with writeNoException, then the payload. Code 1 sends the wrapped
            // bytes as a binder and code 2 sends the int hash.
            case 1: {
                final ValueWrapper remoteResult = getBytesWrapper();
                reply.writeNoException();
                int flags = ParcelHelper.flags;
                reply.writeStrongBinder(remoteResult);
                return true;
            }
            case 2: {
                reply.writeNoException();
                reply.writeInt(this.hash);
                return true;
            }
            default: {
                // Unknown codes return false so the transaction is reported as unhandled.
                return false;
            }
        }
    }

}
