/*
 * Downloads one URL over HTTP or HTTPS into a file, or reads the body without keeping it when no
 * file name is given, and reports progress to a Downloader. downloadFile opens the connection and
 * adds headers; saveFile then follows 301 and 302 redirects by hand, reopening the connection and
 * replaying the recorded headers, before checking the status and streaming the body. Reads check
 * Downloader.isDownloading so a cancel stops them. The current connection, URL, recorded headers
 * and last progress are mutable fields shared by all calls on one instance.
 */
package com.cyrovik.downloader;

import android.util.Patterns;

import com.cyrovik.downloader.exception.DownloadException;
import com.cyrovik.downloader.util.Digest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

class DownloadClient
{
	/**
	 * Connect and read timeout in milliseconds, used unless the builder sets another.
	 */
	private static final int DEFAULT_TIMEOUT = 50000;

  /**
   * Negative codes are local results that downloadFile returns alongside real HTTP status codes.
   */
  public static final int HTTP_CANCEL = -1;
  public static final int HTTP_ERROR = -2;
  public static final int HTTPS_CERT_ERR = -3;
  public static final int HTTP_KEY_ERROR = -4;
  public static final int HTTP_OK = HttpURLConnection.HTTP_OK;
  /**
   * saveFile turns a 451 response into HTTP_KEY_ERROR.
   */
  public static final int HTTP_UNAVAILABLE_FOR_LEGAL_REASONS = 451;

  private final X509Certificate[] mCertificates;
	private final boolean mAccept;
	private final String[] mIds;
	private final String[] mKey;
	private final int mTimeout;
	private final Downloader mDownloader;

	private HttpURLConnection mConnection;
	private int mProgress;
	private String mUrl;
	/**
	 * Recorded header additions, replayed on each new connection after a redirect and cleared once
	 * the final response is reached or the connection closes.
	 */
	private ArrayList<Runnable> mRequests = new ArrayList<Runnable>();

	private DownloadClient(Builder builder, Downloader downloader)
	{
		mCertificates = builder.certificates;
		mAccept = builder.accept;
		mIds = builder.ids;
		mKey = builder.key;
		mTimeout = builder.timeout;

		mDownloader = downloader;
	}

	/**
	 * Sets the header now and records a replay; the replay reads mConnection when it runs, so it
	 * targets the redirected connection rather than the first one.
	 */
	private void addHeader(final String header, final String value)
	{
		mConnection.addRequestProperty(header, value);
		mRequests.add(
			new Runnable() {
				@Override
				public void run() {
					mConnection.addRequestProperty(header, value);
				}
			}
		);
	}

	/**
	 * mIds[0] becomes the User-Agent and an MD5 hash of mIds[1] goes in a custom header; mKey[0]
	 * is sent as given and mKey[1] is a file path whose MD5 is sent, skipped with a logged error
	 * if the file can't be read. Shorter arrays add only the headers for the elements they hold.
	 */
	private void addHeaders(String url)
	{
		addHeader("Accept", "*/*");
    if (mIds != null) {
      if (mIds.length > 0) {
        addHeader("User-Agent", mIds[0]);
      }
      if (mIds.length > 1) {
        addHeader("X-CyroVik-SysHash", Digest.hashMD5Text(mIds[1]));
      }
    }
    if (mKey != null) {
      if (mKey.length > 0) {
        addHeader("X-CyroVik-KeyNumber", mKey[0]);
      }
      if (mKey.length > 1) {
        try {
          addHeader("X-CyroVik-Validate", Digest.hashMD5File(new File(mKey[1])));
        } catch (IOException e) {
          DownloadLogger.error("DownloadClient: addHeaders " + e.getMessage());
        }
      }
    }
    // Hosts that are IP addresses or match the patterns in hasHostHeader get a fixed Host header.
    if (hasHostHeader(url)) {
      addHeader("Host", "android.geo.vendor.example");
    }
	}

	private void clearRequests()
	{
		mRequests.clear();
	}

	private void closeConnection()
	{
		DownloadLogger.trace("Close connection");
		if (mConnection != null) {
			mConnection.disconnect();
		}
		clearRequests();
	}

	/**
	 * Automatic redirects are turned off on each connection so the recorded headers can be
	 * replayed. The loop repeats until a response is neither 301 nor 302.
	 */
	private void handleRequests() throws IOException
	{
		int status;
		boolean moved;
		do {
			moved = false;
			mConnection.setInstanceFollowRedirects(false);
			status = mConnection.getResponseCode();
			if (status == HttpURLConnection.HTTP_MOVED_PERM ||
			    status == HttpURLConnection.HTTP_MOVED_TEMP) {
				String location = URLDecoder.decode(mConnection.getHeaderField("Location"), "UTF-8");
				DownloadLogger.debug("handleRequests: Moved to " + location);
				URL url = new URL(mUrl);
				URL target = new URL(url, location);
				moved = true;

				mUrl = target.toExternalForm();
				// The one-argument overload passes no fallback host, so the hostname check after a
				// redirect accepts only the real host.
				openConnection(mUrl);
				// Replay the headers on the redirected connection
				runRequests();
			}
		} while (moved);
		clearRequests();
	}

  /**
   * Each pattern must match the whole host: a dotted IP address, the fixed vendor host, or names
   * such as update.a.b made of update plus dot-separated word parts. A malformed URL logs an error
   * and gives false.
   */
  private boolean hasHostHeader(String url) {
    try {
      String host = new URL(url).getHost();
      return Patterns.IP_ADDRESS.matcher(host).matches()
             || Pattern.compile("android.geo.vendor.example").matcher(host).matches()
             || Pattern.compile("update(\\.\\w+)+|.vendor.example").matcher(host).matches();
    } catch (MalformedURLException e) {
      DownloadLogger.error("DownloadClient: hasHostHeader " + e.getMessage());
    }
    return false;
  }

	private boolean isDownloading()
	{
		return ((mDownloader != null) && (mDownloader.isDownloading()));
	}

	/**
	 * Progress only moves forward, except that 0 always passes so a new file restarts the count;
	 * after 40, a 35 is dropped but 41 is forwarded.
	 */
	private void onDownloadProgress(int progress)
	{
		// Cannot rollback to previous progress
		if ((progress == 0) || (progress > mProgress)) {
			mProgress = progress;
			if (mDownloader != null) {
				mDownloader.onDownloadProgress(progress);
			}
		}
	}

	private void openConnection(String url) throws IOException
  {
    openConnection(url, null);
  }

	/**
	 * For https a new DownloadCertificate carrying the builder's certificates is installed, and
	 * the hostname check passes when the session matches either the URL host or fallbackHost. If
	 * this TLS setup throws, the error is only logged and the connection is still used.
	 */
	private void openConnection(String url, String fallbackHost) throws IOException
  {
    mUrl = url;
    URL connectUrl = new URL(url);
    mConnection = (HttpURLConnection)connectUrl.openConnection();
    DownloadLogger.trace("Open connection to " + connectUrl);
    String protocol = connectUrl.getProtocol();
    if (protocol.equals("https")) {
      HttpsURLConnection https = (HttpsURLConnection)mConnection;
      try {
        DownloadCertificate trustManager = new DownloadCertificate();
        trustManager.setAcceptedCertificates(mCertificates, mAccept);
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, new TrustManager[]{ trustManager }, null);
        https.setSSLSocketFactory(sc.getSocketFactory());
        https.setHostnameVerifier(new HostnameVerifier() {
          @Override
          public boolean verify(String hostname, SSLSession session) {
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session) ||
                   // Try fallback host name
                   (fallbackHost != null) && hv.verify(fallbackHost, session);
          }
        });
      } catch (Exception e) {
        DownloadLogger.error("DownloadClient: openConnection " + e.getMessage());
      }
    }

    mConnection.setConnectTimeout(mTimeout);
    mConnection.setReadTimeout(mTimeout);
  }

	/**
	 * Joins the lines without their line breaks and throws DownloadException as soon as the
	 * download is no longer active.
	 */
	private String readStream(InputStream stream) throws DownloadException, IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringBuilder sb = new StringBuilder();
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (!isDownloading()) {
				throw new DownloadException("Download cancelled");
			}
			sb.append(line);
		}
		return sb.toString();
	}

	private void runRequests()
	{
		for (Runnable request : mRequests) {
			request.run();
		}
	}

	/**
	 * Returns HTTP_OK once the body is fully written or read, the server status for other
	 * responses after draining any error body, HTTP_KEY_ERROR for 451, and HTTP_CANCEL when
	 * cancelled. Both streams are closed on every path, and close errors are only logged.
	 */
	private int saveFile(String filename, long size) throws IOException
	{
		int connStatus = HTTP_CANCEL;
		InputStream is = null;
		OutputStream os = null;
		try {
			handleRequests();
			connStatus = mConnection.getResponseCode();
			DownloadLogger.debug("DownloadClient: saveFile: " + filename + ", HTTP response: " + connStatus);
			// Checked after redirects and the response, so a cancel during the request yields
			// HTTP_CANCEL rather than the server's status.
			if (!isDownloading()) {
				return HTTP_CANCEL;
			}
			if (connStatus != HTTP_OK) {
				if (connStatus == HTTP_UNAVAILABLE_FOR_LEGAL_REASONS) {
					return HTTP_KEY_ERROR;
				}
				is = mConnection.getErrorStream();
				if (is != null) {
					readStream(is);
				}
				return connStatus;
			}
			if (filename != null) {
				is = new BufferedInputStream(mConnection.getInputStream());
				os = new FileOutputStream(filename);
				writeStream(is, os, size);
			} else {
				is = mConnection.getInputStream();
				readStream(is);
			}
		} catch (DownloadException e) {
			connStatus = HTTP_CANCEL;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				DownloadLogger.error("DownloadClient: saveFile: close error " + e.getMessage());
			}
		}
		return connStatus;
	}

	/**
	 * Progress is total divided by length times 100, truncated: 1,000 of 4,000 bytes reports 25.
	 * With no positive length (content length -1) only 0 and 100 are reported, and 100 is sent
	 * after the loop even if fewer bytes arrived than expected.
	 */
	private void writeStream(InputStream is, OutputStream os, long size) throws DownloadException, IOException
  {
    // Prefer the given file size over the content length reported by the server
    double lengthOfFile = size > 0 ? size : mConnection.getContentLength();
    double total = 0;
    byte data[] = new byte[4096];
    int count = 0;
    onDownloadProgress(0);
    while ((count = is.read(data)) != -1) {
      if (!isDownloading()) {
        throw new DownloadException("Download cancelled");
      }
      os.write(data, 0, count);
      total += count;
      if (lengthOfFile > 0) {
        // publishing the progress....
        onDownloadProgress((int) ((total / lengthOfFile) * 100));
      }
    }
    onDownloadProgress(100);
  }

  /**
   * A size of 0 makes writeStream fall back to the content length reported by the server.
   */
  public int downloadFile(String url, String filename) {
    return downloadFile(url, filename, 0);
  }

  /**
   * Uses the fixed vendor host as the fallback name for hostname verification.
   */
  public int downloadFile(String url, String filename, long fileSize) {
    return downloadFile(url, "android.geo.vendor.example", filename, fileSize);
  }

  /**
   * Returns an HTTP status or a negative local code; HTTP_ERROR means an IOException was thrown
   * while opening, redirecting or transferring. The finally block disconnects and clears the
   * recorded headers whatever the outcome.
   */
  public int downloadFile(String guessUrl, String fallbackHost, String filename, long fileSize) {
    int status = HTTP_ERROR;
    try {
      DownloadLogger.info("DownloadClient: downloadFile " + guessUrl);
      openConnection(guessUrl, fallbackHost);
      addHeaders(guessUrl);
      status = saveFile(filename, fileSize);
    } catch (IOException e) {
      DownloadLogger.error("DownloadClient: downloadFile " + e.getMessage());
    } finally {
      closeConnection();
    }
    return status;
  }

  /**
   * Collects settings for a DownloadClient; unset fields stay null or false and the timeout
   * defaults to DEFAULT_TIMEOUT.
   */
  public static class Builder {
    private X509Certificate[] certificates;
    private boolean accept;
    private String[] ids;
    private String[] key;
    private int timeout = DEFAULT_TIMEOUT;

    public DownloadClient build(Downloader downloader) {
      return new DownloadClient(this, downloader);
    }

    /**
     * accept is applied to every certificate in certs each time a trust manager is built.
     */
    public Builder setCertificates(X509Certificate[] certs, boolean accept) {
      certificates = certs;
      this.accept = accept;
      return this;
    }

    public Builder setIds(String... ids) {
      this.ids = ids;
      return this;
    }

    public Builder setKey(String... key) {
      this.key = key;
      return this;
    }

    public Builder setTimeout(int timeout) {
      this.timeout = timeout;
      return this;
    }
  }
}
