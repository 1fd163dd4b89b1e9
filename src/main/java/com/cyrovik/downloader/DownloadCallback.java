/*
 * Listener for download events: start and finish of the whole run and of each file, progress,
 * errors, cancellation and clearing.
 */
package com.cyrovik.downloader;

import com.cyrovik.downloader.exception.DownloadException;

public interface DownloadCallback
{
	void onDownloadCancelled();
	void onDownloadClear();
	void onDownloadError(DownloadException e);
	void onDownloadFileFinished(String filename);
	void onDownloadFileStarted(String filename);
	void onDownloadFinished(boolean result);
	void onDownloadProgress(int progress);
	void onDownloadStarted();
}
