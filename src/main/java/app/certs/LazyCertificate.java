/*
 * Certificate whose bytes come from the subclass's computeBytes on first use and are held only
 * through a weak reference, so they can be computed again after garbage collection clears them.
 */
package app.certs;

import java.lang.ref.WeakReference;

public abstract class LazyCertificate extends CertificateStub {
    public static final WeakReference EMPTY_REF;

    static {
        EMPTY_REF = new WeakReference(null);
    }

    // Weak reference to cached result
    public WeakReference cachedBytes;


    public LazyCertificate(byte[] byteArray) {
        super(byteArray);
        this.cachedBytes = EMPTY_REF;
    }

    /**
     * @return a byte array value of certificates.
     */
    public abstract byte[] computeBytes();

    @Override
    public final byte[] getCertificateBytes() {

        synchronized (this) {
            byte[] computedBytes = (byte[]) this.cachedBytes.get();
            // The lock on this instance stops two threads from computing or replacing the cache at
            // once.
            if (computedBytes == null) {
                computedBytes = this.computeBytes();
                this.cachedBytes = new WeakReference(computedBytes);
            }
            return computedBytes;
        }

    }


}
