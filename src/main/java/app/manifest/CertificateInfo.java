/*
 * Holds one package signing certificate and derives display strings from it lazily. The owner
 * fills signature and certificate, then each getter computes its value on first call and caches it
 * in the matching public field. Fingerprints come from hexDigest, which hashes the raw signature
 * bytes rather than the parsed certificate. Issuer, subject, serial and validity dates read the
 * X509Certificate. Every getter turns a failure, including a null signature or certificate, into
 * an empty string or the current time instead of throwing.
 */
package app.manifest;

import android.content.pm.Signature;

import hex.HexDigits;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;

public final class CertificateInfo
{
	public Signature signature;
	public X509Certificate certificate;
	public String md5;
	public String sha1;
	public String sha256;
	public String sha512;
	public String issuer;
	public String subject;
	public String serialNumber;
	
	/**
	 * Hashes the signature bytes and writes each digest byte as two characters from
	 * HexDigits.DIGITS, high nibble first, so the output is twice the digest length (64 characters
	 * for SHA-256). Returns "" for an unknown algorithm or a missing signature.
	 */
	public final String hexDigest(String algorithm)
	{
		try
		{
			MessageDigest localMessageDigest = MessageDigest.getInstance(algorithm);
			byte[] digest = localMessageDigest.digest(this.signature.toByteArray());
			char[] hexDigits = HexDigits.DIGITS;
			char[] chars = new char[digest.length << 1];
			int pos = 0;
			for (int index = 0; index < digest.length; index++)
			{
				byte value = digest[index];
				// Masking before the unsigned shift removes sign extension: byte 0xA7 (-89) gives
				// 160 >>> 4 = 10 and low nibble 7, selecting table entries 10 and 7.
				chars[pos] = hexDigits[(value & 0xf0) >>> 4];
				chars[pos + 1] = hexDigits[value & 0xf];
				pos += 2;
			}
			return new String(chars);
		}
		catch (Exception localException)
		{	localException.printStackTrace();
			return ""; }
	}

	public final String getIssuer(boolean format)
	{
		// Whichever form is built first, spaced or space-stripped, stays cached and is returned on
		// later calls whatever format is passed.
		if (this.issuer == null) {
			try
			{
				if (format) {
					this.issuer = this.certificate.getIssuerDN().toString().replace(" ", "");
					return this.issuer;
				}
				this.issuer = this.certificate.getIssuerDN().toString();
			}
			catch (Exception localException)
			{	this.issuer = ""; }
		}
		return this.issuer;
	}

	public final String getMd5()
	{
		// An empty string from a failed hexDigest is cached as well, so the digest is not retried.
		if (this.md5 == null)
			this.md5 = hexDigest("MD5");
		return this.md5;
	}

	public final Date getNotAfter()
	{
		try
		{	return this.certificate.getNotAfter(); }
		catch (Exception localException)
		{	localException.printStackTrace(); }
		// When the certificate is missing or unreadable, the current time stands in for the date.
		return new Date();
	}

	public final Date getNotBefore()
	{
		try
		{	return this.certificate.getNotBefore(); }
		catch (Exception localException)
		{	localException.printStackTrace(); }
		return new Date();
	}

	public final String getSerialNumber()
	{
		// Lowercase base 16 from BigInteger, so serial 255 becomes "ff".
		if (this.serialNumber == null) {
			try
			{	this.serialNumber = this.certificate.getSerialNumber().toString(16); }
			catch (Exception localException)
			{	this.serialNumber = ""; }
		}
		return this.serialNumber;
	}

	public final String getSha1()
	{
		if (this.sha1 == null)
			this.sha1 = hexDigest("SHA-1");
		return this.sha1;
	}

	public final String getSha256()
	{
		if (this.sha256 == null)
			this.sha256 = hexDigest("SHA-256");
		return this.sha256;
	}

	public final String getSha512()
	{
		if (this.sha512 == null)
			this.sha512 = hexDigest("SHA-512");
		return this.sha512;
	}

	public final String getSubject(boolean format)
	{
		if (this.subject == null) {
			try
			{
				if (format) {
					this.subject = this.certificate.getSubjectDN().toString().replace(" ", "");
					return this.subject;
				}
				this.subject = this.certificate.getSubjectDN().toString();
			}
			catch (Exception localException)
			{	this.subject = ""; }
		}
		return this.subject;
	}
}
