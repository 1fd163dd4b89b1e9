package com.cyrovik.downloader.parse;

import com.cyrovik.downloader.data.DownloadFile;
import com.cyrovik.downloader.exception.VersionLstParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Contains functionality for parsing version list.
 */

public abstract class VersionLstParser implements SignedTextParser {

    /**
     * Provides information about name of the file corresponding to the current parser.
     *
     * @return Name of the file corresponding to the current parser.
     */
    public abstract String getFileName();

    /**
     * Extracts download file list from version list file.
     *
     * @param file File to read from.
     * @return List of files that were retrieved form version list file.
     * @throws VersionLstParseException When reading or parsing version list failed.
     */
    public List<DownloadFile> parse(File file) throws VersionLstParseException {
        // The file is closed even when parsing throws. A missing or unreadable file becomes
        // VersionLstParseException with the IOException as its cause. Parse errors from the stream
        // overload pass through unchanged.
        try (InputStream is = new FileInputStream(file)) {
            return parse(is);
        } catch (IOException ex) {
            throw new VersionLstParseException("Unable to read .lst file", ex);
        }
    }

    /**
     * Extracts download file list from version list stream.
     *
     * @param stream Stream to read from.
     * @return List of files that were retrieved form version list file.
     * @throws VersionLstParseException When parsing version list failed.
     */
    public abstract List<DownloadFile> parse(InputStream stream) throws VersionLstParseException;
}
