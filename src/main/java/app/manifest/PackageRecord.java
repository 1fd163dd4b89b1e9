/*
 * Wraps one package, either installed on the device or read from an APK file, and exposes its
 * metadata through lazy getters that compute on first call and cache the result in public fields.
 * The source enum decides where data comes from. Installed packages query PackageManager and read
 * the APK at publicSourceDir, while file packages use the ApkFile and an ApkLoader. Component
 * lists, features and permissions are built from the stored PackageInfo, hashes go through
 * computeHashes, and the signing certificate is parsed into a CertificateInfo. Most string getters
 * cache a missing value as "", so later calls skip the lookup.
 */
package app.manifest;

import support.ApkLoader;

import archive.ApkFile;

import parser.ApkResult;

import app.util.AndroidUtils;

import compat.ImageDecoderCompat;
import compat.TypefaceCompat;

import scan.HashUtils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;

public final class PackageRecord
{
	public final PackageManager packageManager;
	public final PackageSource source;
	public final boolean isSystem;
	/**
	 * Set only by the file constructor; the FILE branches of getLabel, computeHashes and getSize
	 * dereference it.
	 */
	public ApkFile fileSource;
	/**
	 * Created on the first getLabel call for a file record and kept for reuse.
	 */
	public ApkLoader loader;
	public final ApplicationInfo applicationInfo;
	public final PackageInfo packageInfo;
	public String cachedValue;
	
	public String label;
	public String packageName;
	/**
	 * -1 means not yet measured; getSize replaces it for installed packages.
	 */
	public long apkSize = -1L;
	public String md5;
	public String sha256;
	public String sha512;
	public String installerPackage;
	public String launcherClass;
	public PackageActivities activities;
	public FeatureList features;
	public PermissionList permissions;
	public ReceiverList receiverInfo;
	public ServiceList serviceInfo;
	public ProviderList componentInfo;
	public LibraryList libraryInfo;
	public CertificateInfo certificate;

	/**
	 * Fixed per record by the constructor used: INSTALLED for packages looked up through an
	 * ApplicationInfo, FILE for APKs given as an ApkFile.
	 */
	public enum PackageSource
	{
		INSTALLED,
		FILE;
	}

	/**
	 * Fetches the full PackageInfo immediately, so a package removed since its ApplicationInfo was
	 * obtained makes this throw NameNotFoundException.
	 */
	public PackageRecord(PackageManager pm, ApplicationInfo applicationInfo)
		throws PackageManager.NameNotFoundException
	{
		this.source = PackageSource.INSTALLED;
		this.applicationInfo = applicationInfo;
		int flag = 23663;
		// on API 28+ the signing certificates are requested as well
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			flag = 134241391;
		this.packageInfo = pm.getPackageInfo(applicationInfo.packageName, flag);
		this.packageManager = pm;
		// System status is computed once here; file records are always non-system.
		this.isSystem = AndroidUtils.PackageHelper.isSystemApp(pm, applicationInfo);
	}
	/**
	 * Does everything the two-argument constructor does, then hashes the APK for SHA-256 and MD5
	 * in a single computeHashes call. A missing result is stored as "", so getSha256 and getMd5
	 * treat both as already computed.
	 */
	public PackageRecord(PackageManager pm, ApplicationInfo applicationInfo, int extra)
			throws PackageManager.NameNotFoundException
	{	this(pm, applicationInfo);
		HashMap<String, String> hashes = computeHashes(new String[] { "SHA-256", "MD5" });
		this.sha256 = hashes.get("SHA-256");
		if (this.sha256 == null)
			this.sha256 = "";
		this.md5 = hashes.get("MD5");
		if (this.md5 == null)
			this.md5 = "";
	}

	public PackageRecord(PackageManager pm, PackageInfo packageInfo, ApkFile apkFile)
	{
		this.source = PackageSource.FILE;
		this.applicationInfo = packageInfo.applicationInfo;
		this.packageInfo = packageInfo;
		this.packageManager = pm;
		this.fileSource = apkFile;
		this.isSystem = false;
	}

	public final PackageActivities getActivities()
	{
		// Built once from packageInfo. PackageActivities adds a launcher class only when the
		// source is INSTALLED.
		if (this.activities == null)
			if (this.source == PackageSource.INSTALLED)
				this.activities = new PackageActivities(this.packageManager, this.packageInfo, this.source);
			else if (this.source == PackageSource.FILE)
				this.activities = new PackageActivities(this.packageManager, this.packageInfo, this.source);
		return this.activities;
	}

	public final String getLabel()
	{
		// Installed labels come from PackageManager. File labels come from the loader's parsed
		// result, and a null result yields "".
		if (this.label == null)
			if (this.source == PackageSource.INSTALLED)
			{	this.label = this.applicationInfo.loadLabel(this.packageManager).toString(); }
			else if (this.source == PackageSource.FILE)
			{
				if (this.loader == null)
					if (this.source == PackageSource.INSTALLED)
						this.loader = new ApkLoader(new File(this.applicationInfo.publicSourceDir));
					else if (this.source == PackageSource.FILE)
						this.loader = new ApkLoader(this.fileSource.file);
				ApkResult apkResult = this.loader.result;
				this.label = (apkResult == null ? "" : apkResult.label);
			}
		return this.label;
	}

	/**
	 * Returns a map keyed by algorithm name. INSTALLED delegates every requested name to HashUtils
	 * over the file at publicSourceDir. FILE recognises only MD5, SHA-256 and SHA-512 and ignores
	 * other names. It reads the first two through the ApkFile getters and caches SHA-512 on the
	 * ApkFile itself.
	 */
	public final HashMap<String, String> computeHashes(String[] algorithms)
	{
		if (this.source == PackageSource.INSTALLED)
			return HashUtils.computeFileDigests(algorithms, new File(this.applicationInfo.publicSourceDir));
		if (this.source == PackageSource.FILE)
		{
			HashMap<String, String> hashes = new HashMap();
			if (Arrays.asList(algorithms).contains("MD5"))
				hashes.put("MD5", this.fileSource.getMd5());
			if (Arrays.asList(algorithms).contains("SHA-256"))
				hashes.put("SHA-256", this.fileSource.getSha256());
			if (Arrays.asList(algorithms).contains("SHA-512"))
			{
				// The SHA-512 digest is stored on fileSource, or "" on failure, so a later request
				// for the same ApkFile skips hashing.
				if (this.fileSource.sha512 == null)
				{
					String[] tmp = new String[1];
					tmp[0] = "SHA-512";
					this.fileSource.sha512 = HashUtils.computeFileDigests(tmp, this.fileSource.file).get("SHA-512");
					if (this.fileSource.sha512 == null)
						this.fileSource.sha512 = "";
				}
				hashes.put("SHA-512", this.fileSource.sha512);
			}
			return hashes;
		}
		// A record of neither source gets an empty map, which the hash getters turn into "".
		return new HashMap();
	}

	/**
	 * Picks a signer array, parses its first entry as X.509 and caches the result. On API 28 and
	 * later, a package with multiple signers uses the current content signers, and a single signer
	 * uses its signing certificate history. Older releases read the legacy signatures field.
	 */
	public final CertificateInfo getCertificate()
	{
		Signature[] signatures;
		if (this.certificate == null)
		{
			CertificateInfo certificateInfo = new CertificateInfo();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				if (SdkCompat.hasMultipleSigners(TypefaceCompat.getSigningInfo(this.packageInfo)))
					signatures = ImageDecoderCompat.getApkContentsSigners(TypefaceCompat.getSigningInfo(this.packageInfo));
				else
					signatures = TypefaceCompat.getSigningCertificateHistory(TypefaceCompat.getSigningInfo(this.packageInfo));
			else
				signatures = this.packageInfo.signatures;
			// A null or empty array, or an unparsable certificate, is only logged. The
			// CertificateInfo is still cached with the failing fields left null, and its getters
			// then fall back to "" or the current time.
			try
			{	certificateInfo.signature = signatures[0];
				certificateInfo.certificate = (X509Certificate)CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(certificateInfo.signature.toByteArray())); }
			catch (Exception e)
			{	e.printStackTrace(); }
			this.certificate = certificateInfo;
		}
		return this.certificate;
	}

	public final FeatureList getFeatures()
	{
		if (this.features == null)
			if (this.source == PackageSource.INSTALLED)
				this.features = new FeatureList(this.packageInfo);
			else if (this.source == PackageSource.FILE)
				this.features = new FeatureList(this.packageInfo);
		return this.features;
	}

	public final String getInstallerPackage()
	{
		if (this.installerPackage == null)
		{
			// Only installed packages are asked. Exceptions, such as the package no longer being
			// installed, are swallowed, and a null installer is cached as "".
			if (this.source == PackageSource.INSTALLED)
				try
				{
					this.installerPackage = this.packageManager.getInstallerPackageName(this.applicationInfo.packageName);
				}
				catch (Exception localException) {}
			if (this.installerPackage == null)
				this.installerPackage = "";
		}
		return this.installerPackage;
	}

	public final LibraryList getLibraryInfo()
	{
		// Built from applicationInfo alone, so the result is the same for both sources.
		if (this.libraryInfo == null)
			this.libraryInfo = new LibraryList(this.applicationInfo);
		return this.libraryInfo;
	}

	public final String getLaunchClass()
	{
		if (this.launcherClass == null)
			if (this.source == PackageSource.INSTALLED)
				try
				{
					// getLaunchIntentForPackage returns null for packages without a launcher
					// entry. The NullPointerException that follows is caught, and "" is cached.
					// File records always get "".
					Intent localIntent = this.packageManager.getLaunchIntentForPackage(this.applicationInfo.packageName);
					this.launcherClass = localIntent.getComponent().getClassName();
				}
				catch (Throwable localThrowable)
				{	this.launcherClass = "";
				}
			else if (this.source == PackageSource.FILE)
				this.launcherClass = "";
		return this.launcherClass;
	}

	public final String getMd5()
	{
		// Unless preset by the three-argument constructor, the digest is computed on first call
		// through computeHashes, and a missing digest is cached as "" so it is not retried.
		if (this.md5 == null)
		{
			String localObject = computeHashes(new String[] { "MD5" }).get("MD5");
			this.md5 = localObject;
			if (localObject == null)
				this.md5 = "";
		}
		return this.md5;
	}

	public final int getMinSdkVersion()
	{
		int localInt = -1;
		// ApplicationInfo.minSdkVersion exists from API 24, so older devices report -1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			if (this.source == PackageSource.INSTALLED)
				localInt = this.applicationInfo.minSdkVersion;
			else if (this.source == PackageSource.FILE)
				localInt = this.applicationInfo.minSdkVersion;
		return localInt;
	}

	public final String getPackageName()
	{
		if (this.packageName == null)
			if (this.source == PackageSource.INSTALLED)
				this.packageName = this.applicationInfo.packageName;
			else if (this.source == PackageSource.FILE)
				this.packageName = this.applicationInfo.packageName;
		return this.packageName;
	}

	public final PermissionList getPermissions()
	{
		if (this.permissions == null)
			if (this.source == PackageSource.INSTALLED)
				this.permissions = new PermissionList(this.packageInfo);
			else if (this.source == PackageSource.FILE)
				this.permissions = new PermissionList(this.packageInfo);
		return this.permissions;
	}

	public final ReceiverList getReceiverInfo()
	{
		if (this.receiverInfo == null)
			if (this.source == PackageSource.INSTALLED)
			{	this.receiverInfo = new ReceiverList(this.packageInfo); }
			else if (this.source == PackageSource.FILE)
				this.receiverInfo = new ReceiverList(this.packageInfo);
		return this.receiverInfo;
	}

	public final ServiceList getServiceInfo()
	{
		if (this.serviceInfo == null)
			if (this.source == PackageSource.INSTALLED)
				this.serviceInfo = new ServiceList(this.packageInfo);
			else if (this.source == PackageSource.FILE)
				this.serviceInfo = new ServiceList(this.packageInfo);
		return this.serviceInfo;
	}

	public final ProviderList getComponentInfo()
	{
		if (this.componentInfo == null)
			if (this.source == PackageSource.INSTALLED)
				this.componentInfo = new ProviderList(this.packageInfo);
			else if (this.source == PackageSource.FILE)
				this.componentInfo = new ProviderList(this.packageInfo);
		return this.componentInfo;
	}

	public final String getSha256()
	{
		// Same caching as getMd5, for SHA-256.
		if (this.sha256 == null)
		{
			String localObject = computeHashes(new String[] { "SHA-256" }).get("SHA-256");
			this.sha256 = localObject;
			if (localObject == null)
				this.sha256 = "";
		}
		return this.sha256;
	}

	public final String getSha512()
	{
		// Same caching as getMd5, for SHA-512; file records also reuse the value stored on the
		// ApkFile.
		if (this.sha512 == null)
		{
			String localObject = computeHashes(new String[] { "SHA-512" }).get("SHA-512");
			this.sha512 = localObject;
			if (localObject == null)
				this.sha512 = "";
		}
		return this.sha512;
	}

	public final long getSize()
	{
		// For installed packages the APK byte length is cached in apkSize, and File.length gives 0
		// for a missing file. File records cache the length on fileSource.size and return early,
		// leaving apkSize at -1. Later calls therefore re-enter this branch but only read the
		// cached value.
		if (this.apkSize == -1L)
		{
			if (this.source == PackageSource.INSTALLED)
				try
				{
					this.apkSize = new File(this.applicationInfo.publicSourceDir).length();
				}
				catch (Exception localException)
				{
					this.apkSize = 0L;
				}
			else if (this.source == PackageSource.FILE)
			{
				if (this.fileSource.size == -1L) {
					try
					{	this.fileSource.size = this.fileSource.file.length(); }
					catch (Exception localException1)
					{	this.fileSource.size = 0L; }
				}
				return this.fileSource.size;
			}
		}
		return this.apkSize;
	}

	public final int getTargetSdk()
	{
		int localInt = -1;
		if (this.source == PackageSource.INSTALLED)
			localInt = this.applicationInfo.targetSdkVersion;
		else if (this.source == PackageSource.FILE)
			localInt = this.applicationInfo.targetSdkVersion;
		return localInt;
	}

	public final long getVersionCode()
	{
		// On API 28 and later the long version code is used, which also carries the major version.
		// Older releases widen the int versionCode. The value stays -1 only when the source is
		// neither.
		long localLong = -1L;
		if (this.source == PackageSource.INSTALLED)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{	localLong = ImageDecoderCompat.getLongVersionCode(this.packageInfo);
			}
			else
			{	localLong = this.packageInfo.versionCode;
			}
		else if (this.source == PackageSource.FILE)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{	localLong = ImageDecoderCompat.getLongVersionCode(this.packageInfo);
			}
			else
			{	localLong = this.packageInfo.versionCode; }
		}
		return localLong;
	}

	public final String getVersionName()
	{
		// Returns versionName unchanged, which is null when the manifest sets none.
		String str = "";
		if (this.source == PackageSource.INSTALLED)
			str = this.packageInfo.versionName;
		else if (this.source == PackageSource.FILE)
			str = this.packageInfo.versionName;
		return str;
	}
}
