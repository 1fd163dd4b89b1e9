/*
 * Fixed array holding the two built-in certificates, with the primary one first.
 */
package app.certs;

public final class CertificateRegistry {

    public static final CertificateStub[] CERTIFICATES = new CertificateStub[]{
            BuiltInCertificates.PRIMARY,
            BuiltInCertificates.SECONDARY
    };

}
