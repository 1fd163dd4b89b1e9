/*
 * Parses a sectioned version list in which bracketed header lines switch sections and only rows
 * under "[Files]" become DownloadFile entries. Each file row has seven comma-space fields, and
 * only the flags, size, MD5 digest and file name are kept. Rows before any header, or under
 * "[Control]" or "[Signature]", are skipped. An unknown header, a row with the wrong field count
 * or a bad number aborts the parse with a VersionLstParseException that names the line.
 */
package com.cyrovik.downloader.parse;

import com.cyrovik.downloader.data.DownloadFile;
import com.cyrovik.downloader.data.DownloadFile.Action;
import com.cyrovik.downloader.data.SigningProfile;
import com.cyrovik.downloader.exception.VersionLstParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Functionality for parsing version.lst.
 */

public final class VersionLstParserCyroVikCe extends VersionLstParser {
    private static final String LIST_PREFIX = "[Files]";
    private static final String[] VALID_PREFIXES = {LIST_PREFIX, "[Control]", "[Signature]"};
    private static final String LIST_SECTION = "[";
    private static final String LIST_SEPARATOR = ", ";
    /**
     * Flag bits are tested in flagsToAction; any other bits are ignored.
     */
    private static final int FLAG_DOWNLOAD_IF_PRESENT = 0x01;
    private static final int FLAG_DELETE_BY_NAME = 0x02;

    /**
     * Download-if-present wins when both bits are set, so flags 3 gives DOWNLOAD_IF_PRESENT, 2
     * gives DELETE_BY_NAME, and 0 or 4 gives ALWAYS_DOWNLOAD.
     */
    private Action flagsToAction(int flags) {
        if ((flags & FLAG_DOWNLOAD_IF_PRESENT) == FLAG_DOWNLOAD_IF_PRESENT) {
            return Action.DOWNLOAD_IF_PRESENT;
        }
        if ((flags & FLAG_DELETE_BY_NAME) == FLAG_DELETE_BY_NAME) {
            return Action.DELETE_BY_NAME;
        }

        return Action.ALWAYS_DOWNLOAD;
    }

    /**
     * The match is exact and case-sensitive, so "[files]", or "[Files]" with a trailing space, is
     * rejected as an unknown prefix.
     */
    private boolean isValidPrefix(String prefix) {
        for (String s : VALID_PREFIXES) {
            if (s.equals(prefix)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public List<DownloadFile> parse(InputStream stream) throws VersionLstParseException {
        boolean isList = false;
        List<DownloadFile> downloadList = new ArrayList<>();
        String str;
        int lineCounter = 0;

        try (BufferedReader br = new BufferedReader(new InputStreamReader(stream))) {
            while ((str = br.readLine()) != null) {
                lineCounter++;

                if (str.isEmpty()) {
                    continue;
                }

                if (str.startsWith(LIST_SECTION)) {
                    if (!isValidPrefix(str)) {
                        throw new VersionLstParseException("Unknown prefix on line " + lineCounter);
                    }

                    // Every valid header resets the flag, so rows are collected only until the
                    // next header that is not "[Files]". A repeated "[Files]" header resumes
                    // collection.
                    isList = str.equals(LIST_PREFIX);
                } else if (isList) {
                    // split drops trailing empty strings, so a row whose last fields are empty
                    // counts fewer than seven fields and is rejected. Fields 0, 4 and 5 are
                    // counted but never read.
                    String[] entryData = str.split(LIST_SEPARATOR);

                    if (entryData.length != 7) {
                        throw new VersionLstParseException("Malformed entry on line " + lineCounter);
                    }

                    DownloadFile downloadFile = new DownloadFile();

                    try {
                        // The flags are decimal, but the size is hexadecimal, for example "1A"
                        // gives 26. A size above 7FFFFFFFFFFFFFFF does not fit a long and is reported
                        // as a malformed entry.
                        downloadFile.action = flagsToAction(Integer.parseInt(entryData[1]));
                        downloadFile.size = Long.parseLong(entryData[2], 16);
                        downloadFile.digestAlgorithm = DownloadFile.DigestAlgorithm.MD5;
                        // The digest text is stored as given; its length and characters are not
                        // checked here.
                        downloadFile.digest = entryData[3];
                        downloadFile.fileName = entryData[6];
                    } catch (NumberFormatException ex) {
                        throw new VersionLstParseException("Malformed entry on line " + lineCounter, ex);
                    }

                    downloadList.add(downloadFile);
                }
            }
        } catch (IOException ex) {
            // Closing the reader here also closes the stream that was passed in.
            throw new VersionLstParseException("Unable to read .lst stream", ex);
        }

        return downloadList;
    }

    @Override
    public String getFileName() {
        return "version.lst";
    }

    @Override
    public SigningProfile getSigningProfile() {
        return SigningProfile.SIGN_HASH_PROFILE_TYPE_LEGACY_INI;
    }
}
