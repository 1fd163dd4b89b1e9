package app.certs;

import java.util.Arrays;

public final class ByteArrayCertificate extends CertificateStub {
    public final byte[] bytes;

    /**
     * Constructs an instance of this class.
     *
     * @param byteArray a byte array to construct from.
     *                  The hash is taken over its first 25 bytes.
     */
    public ByteArrayCertificate(byte[] byteArray) {
        // copyOfRange always yields 25 bytes and zero-pads shorter input, so the base length check
        // cannot fail here.
        super(Arrays.copyOfRange(byteArray, 0, 25));
        // The caller's array is stored without copying.
        this.bytes = byteArray;
    }

    @Override
    public final byte[] getCertificateBytes() {
        return this.bytes;
    }

}
