/*
 * Base binder that answers interface queries itself and sends incoming calls to one overridable
 * hook, handleTransaction. User codes must carry this interface's token before they reach the
 * hook. Other codes go to Binder's default handling first and reach the hook only if that handling
 * returns false.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {

    public BinderStub(final String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Returns false by default, which reports every code as unhandled.
     */
    public boolean handleTransaction(final int code, final Parcel data, final Parcel reply) {
        return false;
    }

    @Override
    public final boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        // Codes up to 0xFFFFFF are user transactions and must carry this interface's token.
        if (code <= 0xFFFFFF) {
            data.enforceInterface(this.getInterfaceDescriptor());

            return this.handleTransaction(code, data, reply);
        }

        final boolean handled = super.onTransact(code, data, reply, flags);

        if (!handled) {
            return this.handleTransaction(code, data, reply);
        }

        return true;
    }
}
