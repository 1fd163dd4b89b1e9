package com.cyrovik.downloader;

import com.cyrovik.downloader.data.DownloadFile;
import com.cyrovik.downloader.data.SigningProfile;
import com.cyrovik.downloader.exception.DownloadException;
import com.cyrovik.downloader.exception.ServersListParseException;
import com.cyrovik.downloader.exception.VersionLstParseException;
import com.cyrovik.downloader.parse.ServersListParser;
import com.cyrovik.downloader.parse.ServersListParserDrl;
import com.cyrovik.downloader.parse.ServersListParserDrlV9;
import com.cyrovik.downloader.parse.VersionLstParser;
import com.cyrovik.downloader.parse.VersionLstParserCyroVikCe;
import com.cyrovik.downloader.parse.VersionLstParserV2;
import com.cyrovik.downloader.util.Digest;
import com.cyrovik.downloader.util.UrlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class for downloading virus bases.
 */
public class Downloader
{
	/** Download callback list */
	private final List<WeakReference<DownloadCallback>> mCallbackList = new CopyOnWriteArrayList<>();

	/** Files listed in version.lst */
	private List<DownloadFile> mFileList = new ArrayList<>();

	/** Server list */
	private List<String> mServerList = new ArrayList<>();

	/** Downloader state */
	private final AtomicReference<DownloadState> downloadState = new AtomicReference<>(DownloadState.IDLE);

	/** File download task */
	private Future<DownloadResult> mFuture;

	/** Downloader canceled flag */
	private volatile boolean mCancel;
	/** Downloaded file count */
	private int mDownloadCount;
	/** Installed file count */
	private int mInstallCount;

	/** Download output directory */
	private final File mFileDirectory;
	/** version.lst parser */
	private final VersionLstParser mVersionLstParser;
	/** servers.txt/drl parser */
	private final ServersListParser mServersListParser;
	/** Download client */
	private final DownloadClient mClient;

	/** Active download server */
	private URL mServerUrl;
	/** Input stream containing a DRL file */
	private InputStream mDrlStream;
	/** Output file name for a downloaded DRL file */
	private File mDrlFile;
	/** Download URL for a DRL file */
	private URL mDrlUrl;

	/** Direct download path without DRL file */
	private URL mDirectDownloadUrl;

	/** Constant for default temporary directory name */
	private static final String TEMP_DIRECTORY = "DownloaderTemp";

	/** Constant for default temporary DRL file name */
	private static final String TEMP_FILE = "temp.drl";

	/** Constant for standard servers.txt file name */
	private static final String SERVER_FILE = "servers.txt";

	/** Constant for standard DRL file extension */
	private static final String DRL_FILE = ".drl";

	/** Default executor */
	private static final ThreadPoolExecutor sExecutor = DownloadThreadFactory.newExecutor("DownloadPool");

	/**
	 * Creates the downloader with given configuration.
	 *
	 * @param builder Downloader configuration
	 */
	public Downloader(Builder builder)
	{
		// The client is built with this downloader, so it can reach the downloader's public
		// notification methods while a download runs.
		mFileDirectory = builder.downloadDirectory;
		mVersionLstParser = builder.versionLstParser;
		mServersListParser = builder.serversListParser;
		mClient = builder.clientBuilder.build(this);
		// The log level is applied through a static call, not stored per instance.
		DownloadLogger.setLogLevel(builder.logLevel);
	}

	/**
	 * Does nothing.
	 *
	 * @noinspection EmptyMethod, unused, CanBeFinal
	 */
	public static void runEmptyAction()
	{
		emptyAction();
	}

	/**
	 * @return True if DRL file was copied
	 */
	private boolean copyDrlFile()
	{
		// A copy that succeeds still returns false once cancelled; in that case no error is
		// reported and the caller reports the cancellation.
		if (DownloadHelper.copyFile(mDrlStream, mDrlFile) && !mCancel)
		{
			return true;
		}

		if (!mCancel)
		{
			onDownloadError(new DownloadException(mDrlFile.getAbsolutePath(), DownloadException.CODE_ERROR_FILE_WRITE));
		}

		return false;
	}

	/**
	 * Creates the downloader builder with the legacy DRL and version.lst parsers
	 *
	 * @param downloadDir Destination directory
	 *
	 * @return Builder instance
	 */
	public static Builder createLegacyDownloader(File downloadDir)
	{
		return new Builder(downloadDir, new ServersListParserDrlV9(), new VersionLstParserCyroVikCe());
	}

	/**
	 * Creates the downloader builder with the modern DRL and version.lst parsers
	 *
	 * @param downloadDir Destination directory
	 *
	 * @return Builder instance
	 */
	public static Builder createModernDownloader(File downloadDir)
	{
		return new Builder(downloadDir, new ServersListParserDrl(), new VersionLstParserV2());
	}

	/**
	 * Clears temporary files
	 */
	private void deleteTempFiles()
	{
		getTempFile().delete();
		DownloadHelper.deleteDirectory(getTempDirectory());
	}

	/**
	 * Downloads a DRL file
	 *
	 * @return True on success, otherwise — false.
	 */
	private boolean downloadDrlFile()
	{
		onDownloadFileStarted(mDrlFile.getName());

		// Success requires HTTP 200 and no cancellation; any other status is reported as error -1
		// against the DRL path.
		if (this.mClient.downloadFile(UrlUtils.switchToSSLIfNeeded(mDrlUrl.toString()), mDrlFile.getAbsolutePath())
				== HttpURLConnection.HTTP_OK && !mCancel)
		{
			onDownloadFileFinished(mDrlFile.getName());
			return true;
		}

		if (!mCancel)
		{
			onDownloadError(new DownloadException(mDrlFile.getAbsolutePath(), DownloadException.CODE_ERROR_FILE_DOWNLOAD));
		}

		return false;
	}

	/**
	 * Downloads updated files from the Internet
	 *
	 * @return {@link DownloadResult#DOWNLOAD_COMPLETE} if completed successfully, {@link DownloadResult#DOWNLOAD_ALREADY_NEWEST_BASES} if nothing to install, {@link DownloadResult#DOWNLOAD_CANCELLED} if cancelled, {@link DownloadResult#DOWNLOAD_ERROR} in case of error
	 */
	private DownloadResult downloadFiles()
	{
		try
		{
			// The temporary directory holds update files until every one of them has passed its
			// digest check.
			if (!getTempDirectory().exists())
			{
				//noinspection UnusedReturnValue
				getTempDirectory().mkdirs();
			}

			// Servers are tried in list order. Any non-200 status other than -1 or -4 moves on to
			// the next server. Once a version.lst arrives with status 200, that server decides the
			// result and later servers are never tried.
			for (String address : mServerList)
			{
				DownloadLogger.trace("Downloading files from " + address);

				try
				{
					// mServerUrl is kept so that downloadUpdateFiles fetches the files from the
					// server that supplied this version.lst.
					mServerUrl = new URL(address);
				}
				catch (MalformedURLException exception)
				{
					DownloadLogger.error("Downloader: downloadFiles: invalid address " + address + ", " + exception.getMessage());
					continue;
				}

				onDownloadFileStarted(mVersionLstParser.getFileName());

				// version.lst is written straight into the download directory, replacing the
				// previous copy. Its signature is checked afterwards in processUpdateFiles.
				int result = mClient.downloadFile(mServerUrl + File.separator + mVersionLstParser.getFileName(), getListFile().getAbsolutePath());

				if (result == HttpURLConnection.HTTP_OK)
				{
					onDownloadFileFinished(mVersionLstParser.getFileName());

					if (processUpdateFiles() && !mCancel)
					{
						// Nothing was marked for install, for example when every ALWAYS_DOWNLOAD
						// file already matches its digest.
						if (mInstallCount == 0)
						{
							onDownloadFinished(false);
							return DownloadResult.DOWNLOAD_ALREADY_NEWEST_BASES;
						}

						if (downloadUpdateFiles() && !mCancel)
						{
							// Files are moved only after all of them are downloaded and verified,
							// so a failed run leaves the operating directory unchanged apart from
							// version.lst and DELETE_BY_NAME deletions.
							moveFiles();
							onDownloadFinished(true);
							return DownloadResult.DOWNLOAD_COMPLETE;
						}
						else
						{
							if (mCancel)
							{
								onDownloadCancelled();
								return DownloadResult.DOWNLOAD_CANCELLED;
							}

							return DownloadResult.DOWNLOAD_ERROR;
						}
					}
					else
					{
						if (mCancel)
						{
							onDownloadCancelled();
							return DownloadResult.DOWNLOAD_CANCELLED;
						}

						return DownloadResult.DOWNLOAD_ERROR;
					}
				}
				else
				{
					DownloadLogger.warn("Downloader: downloadFile: Download status for " + mVersionLstParser.getFileName() + " = " + result);

					// A client status of -1 is handled the same way as a user cancel.
					if (result == DownloadClient.HTTP_CANCEL || mCancel)
					{
						onDownloadCancelled();
						return DownloadResult.DOWNLOAD_CANCELLED;
					}

					// Status -4 from the client stops the server loop and is reported to callbacks
					// as error -9.
					if (result == -4)
					{
						DownloadLogger.error("Downloader: downloadFile: Valid key is required by " + address + " to download " + mVersionLstParser.getFileName());
						onDownloadError(new DownloadException(-9));
						return DownloadResult.DOWNLOAD_ERROR;
					}
				}
			}

			// Reached when the list is exhausted without a definite outcome, for example when
			// every address is malformed or every server fails.
			onDownloadError(new DownloadException(DownloadException.CODE_ERROR_LIST_DOWNLOAD));

			return DownloadResult.DOWNLOAD_ERROR;
		}
		finally
		{
			// Runs on every return path and removes both the temporary directory and temp.drl.
			deleteTempFiles();
		}
	}

	/**
	 * Downloads updated bases from the Internet
	 *
	 * @return True on success, otherwise — false.
	 */
	private boolean downloadUpdateFiles()
	{
		for (DownloadFile fileInfo : mFileList)
		{
			if (fileInfo.install)
			{
				File outputFile = new File(getTempDirectory(), fileInfo.fileName);
				String outputPath = outputFile.getAbsolutePath();

				onDownloadFileStarted(fileInfo.fileName);

				// The expected size from version.lst is passed to the client along with the URL
				// and output path.
				int result = mClient.downloadFile(mServerUrl.toString() + File.separator + fileInfo.fileName, outputPath, fileInfo.size);
				// The counter is incremented only after the call returns, so progress reported
				// during a file counts only the files before it.
				++mDownloadCount;

				if (result == HttpURLConnection.HTTP_OK && !mCancel)
				{
					String fileDigest;

					try
					{
						fileDigest = Digest.calculateHash(outputFile, fileInfo.digestAlgorithm);
					}
					catch (FileNotFoundException exception)
					{
						DownloadLogger.error("Downloader: downloadUpdateFiles: not found " + outputPath + ", " + exception.getMessage());
						onDownloadError(new DownloadException(outputPath, DownloadException.CODE_ERROR_FILE_DOWNLOAD));
						return false;
					}
					catch (IOException exception)
					{
						DownloadLogger.error("Downloader: downloadUpdateFiles: read error " + outputPath + ", " + exception.getMessage());
						onDownloadError(new DownloadException(outputPath, DownloadException.CODE_ERROR_FILE_DOWNLOAD));
						return false;
					}

					// Digests are compared ignoring case, so upper- and lower-case hex strings
					// both match.
					if (fileInfo.digest.compareToIgnoreCase(fileDigest) != 0)
					{
						DownloadLogger.error("Downloader: downloadUpdateFiles: invalid digest " + outputPath);
						onDownloadError(new DownloadException(outputPath, DownloadException.CODE_ERROR_FILE_DOWNLOAD));
						return false;
					}

					onDownloadFileFinished(fileInfo.fileName);
				}
				else
				{
					if (!mCancel)
					{
						onDownloadError(new DownloadException(outputPath, DownloadException.CODE_ERROR_FILE_DOWNLOAD));
					}

					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Returns a list of downloaded files.
	 *
	 * @return List of download files
	 */
	private List<DownloadFile> getFiles()
	{
		return mFileList;
	}

	/**
	 * Returns the version.lst file object.
	 *
	 * @return Virus bases list {@link File}
	 */
	private File getListFile()
	{
		return new File(mFileDirectory, mVersionLstParser.getFileName());
	}

	/**
	 * Returns a list of active download servers
	 *
	 * @return List of download server paths
	 */
	private List<String> getServers()
	{
		return mServerList;
	}

	/**
	 * Returns the temporary download folder
	 *
	 * @return DownloaderTemp
	 */
	private File getTempDirectory()
	{
		// The temp directory is a child of the download directory, so both sit on the same volume.
		return new File(mFileDirectory.getAbsolutePath() + File.separator + TEMP_DIRECTORY);
	}

	/**
	 * Returns the temporary download file
	 *
	 * @return temp.drl
	 */
	private File getTempFile()
	{
		// temp.drl sits directly in the download directory, not in the temp directory, so it is
		// deleted separately.
		return new File(mFileDirectory.getAbsolutePath() + File.separator + TEMP_FILE);
	}

	/**
	 * Identifies a file as a server or config file
	 *
	 * @param fileName File name
	 *
	 * @return True if the name is a DRL file or servers.txt, otherwise — false.
	 */
	private boolean isConfigFile(String fileName)
	{
		// A null name is not treated as a config file.
		return fileName != null && (fileName.endsWith(DRL_FILE) || fileName.equals(SERVER_FILE));
	}

	/**
	 * Checks that the file exists, is a readable and writable regular file and is not empty
	 *
	 * @param fileName File name
	 *
	 * @return True if file is valid, otherwise — false.
	 */
	private boolean isValidFile(String fileName)
	{
		File file = new File(fileName);

		if (!file.exists())
		{
			DownloadLogger.error("Downloader: isValidFile: not found " + fileName);
			return false;
		}

		if (!file.isFile())
		{
			DownloadLogger.error("Downloader: isValidFile: not a file " + fileName);
			return false;
		}

		if (!file.canRead())
		{
			DownloadLogger.error("Downloader: isValidFile: cannot read " + fileName);
			return false;
		}

		// Write permission is required as well as read permission.
		if (!file.canWrite())
		{
			DownloadLogger.error("Downloader: isValidFile: cannot write " + fileName);
			return false;
		}

		// An empty file is rejected before the signature check is attempted.
		if (file.length() == 0)
		{
			DownloadLogger.error("Downloader: isValidFile: zero length " + fileName);
			return false;
		}

		return true;
	}

	/**
	 * Checks the signature of the file
	 *
	 * @param fileName Base path
	 * @param signingProfile Signing profile
	 *
	 * @return True if signature compares successfully, otherwise — false.
	 */
	private boolean isValidSignedFile(String fileName, SigningProfile signingProfile)
	{
		if (!isValidFile(fileName))
		{
			return false;
		}

		return DownloadVerifier.checkFile(fileName, signingProfile);
	}

	/**
	 * Does nothing.
	 *
	 * @noinspection EmptyMethod, UnusedDeclaration
	 */
	private static void emptyAction()
	{

	}

	/**
	 * Moves files from the temporary folder to the operating directory
	 */
	private void moveFiles()
	{
		for (DownloadFile fileInfo : mFileList)
		{
			if (fileInfo.install)
			{
				File file = new File(getTempDirectory(), fileInfo.fileName);

				// Server-list files must pass a signature check against the servers-list signing
				// profile. One that fails is skipped with a warning and is not counted as an
				// error.
				if (isConfigFile(fileInfo.fileName) && !isValidSignedFile(file.getAbsolutePath(), mServersListParser.getSigningProfile()))
				{
					DownloadLogger.warn("Downloader: moveFiles: invalid file " + file);
					continue;
				}

				DownloadHelper.moveFile(file, new File(mFileDirectory, fileInfo.fileName));
			}
		}
	}

	/**
	 * Parses DRL file
	 *
	 * @return True on success, otherwise — false.
	 *
	 * @noinspection ReassignedVariable
	 */
	private boolean parseDrlFile()
	{
		// The sources take precedence in this order: direct URL, then stream, then DRL URL, then
		// the DRL file as given. A direct URL skips DRL parsing and signature checks, and the
		// single address becomes the whole server list.
		if (mDirectDownloadUrl != null)
		{
			DownloadLogger.trace("Server list: direct download from " + mDirectDownloadUrl);
			mServerList = Collections.singletonList(mDirectDownloadUrl.toString());
			return true;
		}

		if (mDrlStream != null)
		{
			DownloadLogger.trace("Server list: read from stream");
			if (!copyDrlFile() || mCancel)
			{
				if (mCancel)
				{
					onDownloadCancelled();
				}

				return false;
			}
		}

		if (mDrlUrl != null)
		{
			DownloadLogger.trace("Server list: download from " + mDrlUrl);
			if (!downloadDrlFile() || mCancel)
			{
				if (mCancel)
				{
					onDownloadCancelled();
				}

				return false;
			}
		}

		// Whatever the source, the DRL file on disk must be valid and signed before it is parsed.
		// A failed check is error -2 and a parse failure is error -3.
		if (isValidSignedFile(mDrlFile.getAbsolutePath(), mServersListParser.getSigningProfile()))
		{
			try
			{
				mServerList = mServersListParser.parse(mDrlFile);

				DownloadLogger.debug("Server list: parsed " + mServerList.size() + " URLs from " + mDrlFile);

				return true;
			}
			catch (ServersListParseException exception)
			{
				DownloadLogger.error("Downloader: parseDrlFile: read error " + mDrlFile + ", " + exception.getMessage());
				onDownloadError(new DownloadException(DownloadException.CODE_ERROR_FILE_READ));
				return false;
			}
		}
		else
		{
			DownloadLogger.error("Downloader: parseDrlFile: invalid file " + mDrlFile);
			onDownloadError(new DownloadException(DownloadException.CODE_ERROR_FILE_INVALID));
			return false;
		}
	}

	/**
	 * Returns a list of download paths
	 *
	 * @return List of download server paths
	 */
	private List<String> parseServers()
	{
		try
		{
			return mServersListParser.parse(mDrlFile);
		}
		catch (ServersListParseException exception)
		{
			DownloadLogger.error("Downloader: parseServers " + exception.getMessage());
			// A parse failure yields an empty list rather than an exception.
			return Collections.emptyList();
		}
	}

	/**
	 * Returns a list of files from version.lst
	 *
	 * @return List of files from version.lst
	 * @throws VersionLstParseException Parse error
	 */
	private List<DownloadFile> parseUpdateFiles() throws VersionLstParseException
	{
		File file = getListFile();

		if (!file.exists())
		{
			DownloadLogger.warn("Downloader: parseUpdateFiles: not found " + file);
			// A missing version.lst is returned as an empty list. processUpdateFiles turns that
			// into error -6.
			return Collections.emptyList();
		}

		return mVersionLstParser.parse(file);
	}

	/**
	 * Prepares the download: parses DRL file
	 *
	 * @return True on success, otherwise — false.
	 */
	private boolean prepareDownload()
	{
		if (!parseDrlFile())
		{
			return false;
		}

		// A DRL file can parse successfully yet list no servers; that case is also reported as -3.
		if (mServerList.isEmpty())
		{
			onDownloadError(new DownloadException(-3));
			return false;
		}

		return true;
	}

	/**
	 * Checks the file digest and sets the install flag
	 *
	 * @param fileInfo File from version.lst
	 */
	private void processUpdateFile(DownloadFile fileInfo)
	{
		File file = new File(mFileDirectory, fileInfo.fileName);
		String filePath = file.getAbsolutePath();

		// This method also sets fileInfo.install, which downloadUpdateFiles and moveFiles later
		// read.
		switch (fileInfo.action)
		{
			case ALWAYS_DOWNLOAD:
				if (file.exists())
				{
					// A local copy whose digest matches is skipped. A read error falls through, so
					// the file is downloaded again.
					try
					{
						String digest = Digest.calculateHash(file, fileInfo.digestAlgorithm);

						if (fileInfo.digest.compareToIgnoreCase(digest) == 0)
						{
							DownloadLogger.info("Downloader: processUpdateFile: found file " + filePath);
							fileInfo.install = false;
							break;
						}
					}
					catch (IOException exception)
					{
						DownloadLogger.error("Downloader: processUpdateFile: read error " + filePath + ", " + exception.getMessage());
					}
				}
				else
				{
					DownloadLogger.info("Downloader: processUpdateFile: " + filePath + " not found, will be downloaded");
				}

				DownloadLogger.info("Downloader: processUpdateFile: install file " + filePath);
				fileInfo.install = true;
				++mInstallCount;
				break;

			case DELETE_BY_NAME:
				// The file is deleted during the check, before any download, so the deletion
				// stands even if the run later fails.
				DownloadLogger.info("Downloader: processUpdateFile: delete file " + filePath + ", " + file.delete());
				fileInfo.install = false;
				break;

			case DOWNLOAD_IF_PRESENT:
				if (file.exists())
				{
					DownloadLogger.info("Downloader: processUpdateFile: install file " + filePath);
					fileInfo.install = true;
					++mInstallCount;
				}
				else
				{
					DownloadLogger.info("Downloader: processUpdateFile: ignore file " + filePath);
					fileInfo.install = false;
				}
				break;

			default:
				DownloadLogger.info("Downloader: processUpdateFile: install file " + filePath);
				fileInfo.install = true;
				++mInstallCount;
				break;
		}
	}

	/** Checks version.lst file for updates
	 *
	 * @return True if check completed successfully, otherwise — false.
	 */
	private boolean processUpdateFiles()
	{
		String listFileName = getListFile().getAbsolutePath();

		try
		{
			// The signature is checked before parsing, so an unsigned or altered version.lst is
			// never parsed.
			if (!isValidSignedFile(listFileName, mVersionLstParser.getSigningProfile()))
			{
				DownloadLogger.error("Downloader: processUpdateFiles: invalid file " + listFileName);
				onDownloadError(new DownloadException(DownloadException.CODE_ERROR_LIST_INVALID));
				return false;
			}

			mFileList = parseUpdateFiles();

			if (mFileList.isEmpty())
			{
				onDownloadError(new DownloadException(DownloadException.CODE_ERROR_LIST_INVALID));
				return false;
			}

			// mInstallCount is built up here. It decides whether the run returns
			// ALREADY_NEWEST_BASES and it is the divisor for progress.
			for (DownloadFile fileInfo : mFileList)
			{
				processUpdateFile(fileInfo);
			}

			return true;
		}
		catch (VersionLstParseException exception)
		{
			DownloadLogger.error("Downloader: processUpdateFiles: read error " + listFileName + ", " + exception.getMessage());
			onDownloadError(new DownloadException(DownloadException.CODE_ERROR_LIST_INVALID));
			return false;
		}
	}

	/**
	 * Starts the download in the current thread
	 * 
	 * @return {@link DownloadResult#DOWNLOAD_COMPLETE} on success, {@link DownloadResult#DOWNLOAD_CANCELLED} if cancelled, {@link DownloadResult#DOWNLOAD_ERROR} in case of error
	 */
	private DownloadResult startDownload()
	{
		// Counters and the cancel flag are reset at the start of each run, because instances are
		// reused after returning to IDLE.
		mCancel = false;
		mDownloadCount = 0;
		mInstallCount = 0;

		if (prepareDownload())
		{
			return downloadFiles();
		}

		// A failed preparation returns CANCELLED rather than ERROR when the cancel flag is set.
		return mCancel ? DownloadResult.DOWNLOAD_CANCELLED : DownloadResult.DOWNLOAD_ERROR;
	}

	/**
	 * Starts the download in the thread pool
	 * 
	 * @param drlStream DRL stream or null
	 * @param drlFile DRL file path
	 * @param drlUrl DRL download URL
	 * @param directDownloadUrl Direct bases URL
	 * 
	 * @return Download task
	 */
	@SuppressWarnings("SameParameterValue")
	private Future<DownloadResult> startDownload(InputStream drlStream, File drlFile, URL drlUrl, URL directDownloadUrl)
	{
		final AtomicReference<DownloadState> downloadState = this.downloadState;
		final DownloadState state = DownloadState.IDLE;

		do
		{
			// The CAS from IDLE to DOWNLOADING allows only one run per instance. The DRL fields
			// are written only by the caller that wins it.
			if (downloadState.compareAndSet(state, DownloadState.DOWNLOADING))
			{
				mDrlStream = drlStream;
				mDrlFile = drlFile;
				mDrlUrl = drlUrl;
				mDirectDownloadUrl = directDownloadUrl;

				final FutureTask<DownloadResult> task = new FutureTask<>(() ->
				{
					try
					{
						onDownloadStarted();
						DownloadResult result = startDownload();
						// All callbacks are removed after each completed run, so callers must
						// register again before the next download. This step is skipped if the run
						// throws.
						onDownloadClear();
						return result;
					}
					finally
					{
						// The state returns to IDLE even when the run throws, so the instance can
						// start again.
						downloadState.set(DownloadState.IDLE);
					}
				});

				mFuture = task;
				sExecutor.execute(task);

				return task;
			}
		}
		while (downloadState.get() == state);

		// This future has already run, so get() returns DOWNLOAD_ALREADY_RUNNING without blocking.
		final FutureTask<DownloadResult> task = new FutureTask<>(Downloader::emptyAction, DownloadResult.DOWNLOAD_ALREADY_RUNNING);
		task.run();

		return task;
	}

	/**
	 * Adds a download callback
	 *
	 * @param callback Download callback, {@link DownloadCallback}
	 */
	public void addDownloadCallback(DownloadCallback callback)
	{
		mCallbackList.add(new WeakReference<>(callback));
	}

	/** Cancels the download */
	public void cancelDownload()
	{
		// The running task stops by checking this flag between steps. cancel(false) does not
		// interrupt it.
		mCancel = true;

		if (mFuture != null && !mFuture.isDone())
		{
			if (sExecutor.remove((Runnable) mFuture))
			{
				downloadState.set(DownloadState.IDLE);
			}

			mFuture.cancel(false);
			mFuture = null;
		}
	}

	/**
	 * Returns the number of downloaded files
	 *
	 * @return Number of downloaded files
	 */
	public int getDownloadCount()
	{
		return mDownloadCount;
	}

	/**
	 * Returns the list of files to be downloaded
	 *
	 * @return List of files to be downloaded
	 */
	public List<DownloadFile> getDownloadFiles()
	{
		// The list held from the last run is returned if it is non-empty. Otherwise version.lst is
		// read from disk as it stands.
		List<DownloadFile> files = getFiles();

		if (!files.isEmpty())
		{
			return files;
		}

		try
		{
			return parseUpdateFiles();
		}
		catch (VersionLstParseException exception)
		{
			DownloadLogger.error("Downloader: parseFiles " + exception.getMessage());
			return Collections.emptyList();
		}
	}

	/**
	 * Returns a list of download paths.
	 *
	 * @return List of download servers paths
	 */
	public List<String> getDownloadServers()
	{
		List<String> servers = getServers();

		if (servers.isEmpty())
		{
			return parseServers();
		}

		return servers;
	}

	/**
	 * Returns the current destination directory
	 *
	 * @return Output directory
	 */
	public File getFileDirectory()
	{
		return mFileDirectory;
	}

	/**
	 * Returns download state info.
	 *
	 * @return True if download running, otherwise — false.
	 */
	public boolean isDownloading()
	{
		return downloadState.get() == DownloadState.DOWNLOADING;
	}

	/** Notifies callbacks that the download was cancelled */
	public void onDownloadCancelled()
	{
		for (final WeakReference<DownloadCallback> ref : mCallbackList)
		{
			if (ref != null && ref.get() != null)
			{
				ref.get().onDownloadCancelled();
			}
		}
	}

	/** Notifies callbacks and removes all download callbacks */
	public void onDownloadClear()
	{
		for (WeakReference<DownloadCallback> ref : mCallbackList)
		{
			if (ref != null && ref.get() != null)
			{
				ref.get().onDownloadClear();
			}
		}

		mCallbackList.clear();
	}

	/**
	 * Notifies callbacks of a download error
	 *
	 * @see DownloadCallback
	 *
	 * @param exception Download error
	 */
	public void onDownloadError(DownloadException exception)
	{
		for (final WeakReference<DownloadCallback> ref : mCallbackList)
		{
			if (ref != null && ref.get() != null)
			{
				ref.get().onDownloadError(exception);
			}
		}
	}

	/** 
	 * Notifies download completion for a given file
	 *
	 * @see DownloadCallback
	 * 
	 * @param fileName File name
	 */
	public void onDownloadFileFinished(String fileName)
	{
		for (final WeakReference<DownloadCallback> ref : mCallbackList)
		{
			if (ref != null && ref.get() != null)
			{
				ref.get().onDownloadFileFinished(fileName);
			}
		}
	}

	/** 
	 * Notifies download start for a given file
	 *
	 * @see DownloadCallback
	 * 
	 * @param fileName File name 
	 */
	public void onDownloadFileStarted(String fileName)
	{
		for (final WeakReference<DownloadCallback> ref : mCallbackList)
		{
			if (ref != null && ref.get() != null)
			{
				ref.get().onDownloadFileStarted(fileName);
			}
		}
	}

	/** 
	 * Notifies download completion status
	 *
	 * @param updated Total update status
	 *
	 * @see DownloadCallback
	 */
	public void onDownloadFinished(boolean updated)
	{
		for (final WeakReference<DownloadCallback> ref : mCallbackList)
		{
			if (ref != null && ref.get() != null)
			{
				ref.get().onDownloadFinished(updated);
			}
		}
	}

	/**
	 * Normalizes download progress using the number of files to be downloaded
	 *
	 * @see DownloadCallback
	 *
	 * @param percent File download progress percent
	 *
	 * @noinspection ReassignedVariable
	 */
	public void onDownloadProgress(int percent)
	{
		float installCount = mInstallCount;
		float downloadCount = mDownloadCount;

		// With no files to install, no progress is reported.
		if (installCount > 0)
		{
			// Overall percent: each counted file adds 100, plus the current file's percent,
			// divided by 100 per file to install
			int percentLoaded;

			// Example: 4 files to install, 2 counted, current file at 50% gives (200 + 50) / 400 *
			// 100 = 62. Once every file is counted, the result is fixed at 100.
			if (installCount > downloadCount)
			{
				percentLoaded = (int) (((downloadCount * 100.f + percent) / (installCount * 100.f)) * 100.f);
			}
			else
			{
				percentLoaded = 100;
			}

			for (final WeakReference<DownloadCallback> ref : mCallbackList)
			{
				if (ref != null && ref.get() != null)
				{
					ref.get().onDownloadProgress(percentLoaded);
				}
			}
		}
	}

	/**
	 * Notifies download start
	 *
	 * @see DownloadCallback
	 */
	public void onDownloadStarted()
	{
		for (WeakReference<DownloadCallback> ref : mCallbackList)
		{
			if (ref != null && ref.get() != null)
			{
				ref.get().onDownloadStarted();
			}
		}
	}

	/**
	 * Removes the download callback
	 *
	 * @see DownloadCallback
	 *
	 * @param callback Download callback
	 *
	 * @return True on success, otherwise — false.
	 */
	public boolean removeDownloadCallback(DownloadCallback callback)
	{
		// Use of iterator to avoid ConcurrentModificationException
		for (Iterator<WeakReference<DownloadCallback>> it = mCallbackList.iterator(); it.hasNext();)
		{
			WeakReference<DownloadCallback> weakCallback = it.next();

			// Callbacks are matched with equals. Cleared weak references are skipped but left in
			// the list.
			if (weakCallback != null && weakCallback.get() != null && weakCallback.get().equals(callback))
			{
				mCallbackList.remove(weakCallback);
				return true;
			}
		}

		return false;
	}

	/**
	 * Starts the download from a DRL file
	 *
	 * @param drlFile DRL file
	 * 
	 * @return Download task
	 */
	public Future<DownloadResult> startDownload(File drlFile)
	{
		// The caller's file is used as is and is not removed by deleteTempFiles.
		return startDownload(null, drlFile, null, null);
	}

	/**
	 * Starts download using the stream with the DRL file
	 *
	 * @param drlStream Stream containing a DRL file
	 * 
	 * @return Download task
	 */
	public Future<DownloadResult> startDownload(InputStream drlStream)
	{
		// The stream is copied into temp.drl before it is verified.
		return startDownload(drlStream, getTempFile(), null, null);
	}

	/**
	 * Starts the download using a DRL file downloaded from a URL
	 *
	 * @param drlUrl Download path for a DRL file
	 * 
	 * @return Download task
	 */
	public Future<DownloadResult> startDownload(URL drlUrl)
	{
		// The DRL file is downloaded into temp.drl before it is verified.
		return startDownload(null, getTempFile(), drlUrl, null);
	}

	/**
	 * Starts the direct download from a specific path without a DRL file
	 *
	 * @param directDownloadUrl Immediate download path
	 * 
	 * @return Download task
	 */
	public Future<DownloadResult> startDownloadDirect(URL directDownloadUrl)
	{
		return startDownload(null, null, null, directDownloadUrl);
	}

	/**
	 * Checks the updated bases and return true if all files are OK.
	 *
	 * @return True if check completed successfully, otherwise — false.
	 */
	public boolean validateDownloadFiles()
	{
		List<DownloadFile> files = getDownloadFiles();

		for (DownloadFile fileInfo : files)
		{
			File outputFile = new File(mFileDirectory, fileInfo.fileName);

			// Files marked for deletion are skipped, as are optional files that are absent. Every
			// other file must exist with a matching digest.
			if (fileInfo.action == DownloadFile.Action.DELETE_BY_NAME || (fileInfo.action == DownloadFile.Action.DOWNLOAD_IF_PRESENT && !outputFile.exists()))
			{
				continue;
			}

			try
			{
				String digest = Digest.calculateHash(outputFile, fileInfo.digestAlgorithm);

				if (fileInfo.digest.compareToIgnoreCase(digest) != 0)
				{
					DownloadLogger.debug("Downloader: validateDownloadFiles: Digest mismatch for " + fileInfo.fileName);
					return false;
				}
			}
			catch (IOException exception)
			{
				DownloadLogger.error("Downloader: validateDownloadFiles " + exception.getMessage());
				// Any read error while hashing fails the whole validation.
				return false;
			}
		}

		return true;
	}

	/**
	 * Builder класс для {@link com.cyrovik.downloader.Downloader}
	 */
	public static class Builder
	{
		private final File downloadDirectory;
		private final ServersListParser serversListParser;
		private final VersionLstParser versionLstParser;
		private final DownloadClient.Builder clientBuilder;
		/**
		 * ERROR is the level used when no level is set.
		 */
		private LogLevel logLevel = LogLevel.ERROR;

		/**
		 * The constructor is private, so builders come only from createLegacyDownloader or
		 * createModernDownloader, which fix the parser pair.
		 */
		private Builder(File downloadDirectory, ServersListParser parser, VersionLstParser versionLstParser)
		{
			this.downloadDirectory = downloadDirectory;
			this.serversListParser = parser;
			this.versionLstParser = versionLstParser;
			this.clientBuilder = new DownloadClient.Builder();
		}

		/** Create a downloader instance*/
		public Downloader build()
		{
			return new Downloader(this);
		}

		/**
		 * Set optional array of accepted certificates include server certificates and their chain.
		 *
		 * @param acceptedServerCertificates Certificates array, where at least one matches downloader server
		 *
		 * @param strictMode Strict mode flag
		 *
		 * @return Builder instance
		 */
		public Builder setDownloadCertificates(X509Certificate[] acceptedServerCertificates, boolean strictMode)
		{
			this.clientBuilder.setCertificates(acceptedServerCertificates, strictMode);
			return this;
		}

		/**
		 * Change download UID and PWD.
		 *
		 * @param login UID
		 *
		 * @param password PWD
		 *
		 * @return Builder instance
		 */
		public Builder setDownloadIds(String login, String password)
		{
			clientBuilder.setIds(login, password);
			return this;
		}

		/**
		 * Change download key. The key number is derived from the key.
		 *
		 * @param key Key
		 *
		 * @return Builder instance
		 */
		public Builder setDownloadKey(String key)
		{
			// The key number passed to the client is derived from the key itself through
			// DownloadVerifier.
			clientBuilder.setKey(String.valueOf(DownloadVerifier.getKeyNumber(key)), key);
			return this;
		}

		/**
		 * Set debug logging mode when executing downloader
		 *
		 * @param downloadLogging true — INFO log level, otherwise — ERROR log level
		 *
		 * @return Builder instance
		 *
		 * @deprecated use {@link #setLogLevel(LogLevel)}
		 */
		@SuppressWarnings("unused")
		@Deprecated
		public Builder setDownloadLogging(boolean downloadLogging)
		{
			if (downloadLogging)
			{
				this.logLevel = LogLevel.INFO;
				return this;
			}

			this.logLevel = LogLevel.ERROR;
			return this;
		}

		/**
		 * Set download timeout
		 *
		 * @param downloadTimeout Timeout
		 *
		 * @return Builder instance
		 */
		public Builder setDownloadTimeout(int downloadTimeout)
		{
			clientBuilder.setTimeout(downloadTimeout);
			return this;
		}

		/**
		 * Set debug logging mode when executing downloader
		 *
		 * @param logLevel log level
		 *
		 * @return Builder instance
		 */
		@SuppressWarnings("unused")
		public Builder setLogLevel(LogLevel logLevel)
		{
			this.logLevel = logLevel;
			return this;
		}
	}

	/**
	 * Downloader result
	 */
	public enum DownloadResult
	{
		/** The download is successfully completed */
		DOWNLOAD_COMPLETE,
		/** The current bases are up to date */
		DOWNLOAD_ALREADY_NEWEST_BASES,
		/** The download is already running */
		DOWNLOAD_ALREADY_RUNNING,
		/** The download is cancelled */
		DOWNLOAD_CANCELLED,
		/** An error has occurred */
		DOWNLOAD_ERROR
	}

	/**
	 * Downloader state
	 */
	public enum DownloadState
	{
		IDLE,
		DOWNLOADING
	}
}
