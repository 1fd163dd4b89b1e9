/*
 * Parses the update list with the small state machine in ParseState: first the start tag, then one
 * numeric timestamp, then entries until the end tag. The first character of each entry picks its
 * action through stringToAction. A "-" entry carries only a name followed by a comma, and every
 * other entry carries a name, a SHA-256 digest and a decimal size in three or five comma-space
 * fields. The timestamp is checked to be a valid long and then discarded. If input ends in any
 * state other than UPDATE_LIST_ENDED the parse fails, so a truncated list is rejected even when
 * all of its entries parsed.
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
 * Expected layout is [CyroVikUpdateList], then a bracketed timestamp line, then entries, then
 * [CyroVikUpdateListEnd]. Blank lines are skipped anywhere.
 */
public final class VersionLstParserV2 extends VersionLstParser {
    private static final String LIST_SECTION_OPEN = "[";
    private static final String LIST_SECTION_CLOSE = "]";
    private static final String LIST_SEPARATOR = ", ";
    // There is no separator for update list and timestamp, but we explicitly border it by "[" and "]"
    private static final String UPDATE_LIST_START = LIST_SECTION_OPEN + "CyroVikUpdateList" + LIST_SECTION_CLOSE;
    private static final String UPDATE_LIST_END = LIST_SECTION_OPEN + "CyroVikUpdateListEnd" + LIST_SECTION_CLOSE;

    /**
     * These are the only field counts accepted for entries that are not deletions.
     */
    private static final int BASIC_ENTRY_SIZE = 3;
    private static final int EXTENDED_ENTRY_SIZE = 5;

    /**
     * Only the three one-character symbols are accepted. Any other first character fails, and the
     * message includes that character.
     */
    private Action stringToAction(String actionStr) throws VersionLstParseException {
        switch (actionStr) {
            case "+":
                return Action.ALWAYS_DOWNLOAD;
            case "-":
                return Action.DELETE_BY_NAME;
            case "=":
                return Action.DOWNLOAD_IF_PRESENT;
            default:
                throw new VersionLstParseException("Invalid action string " + actionStr);
        }
    }

    @Override
    public List<DownloadFile> parse(InputStream stream) throws VersionLstParseException {
        List<DownloadFile> downloadList = new ArrayList<>();

        int lineCounter = 0;
        String str;
        ParseState parseState = ParseState.INIT;

        try (BufferedReader br = new BufferedReader(new InputStreamReader(stream))) {
            while ((str = br.readLine()) != null) {
                ++lineCounter;

                if (str.isEmpty()) {
                    continue;
                }

                // UPDATE_LIST_ENDED has no case here, so lines after the end tag are skipped
                // without any check.
                switch (parseState) {
                    case INIT:
                        if (!str.equals(UPDATE_LIST_START)) {
                            throw new VersionLstParseException("Malformed lst stream on line " + lineCounter
                                    + ": expected " + UPDATE_LIST_START);
                        } else {
                            parseState = ParseState.UPDATE_LIST_STARTED;
                        }
                        break;
                    case UPDATE_LIST_STARTED:
                        // "[]" passes this check, but its empty inner text then fails parseLong as
                        // a malformed timestamp. "[12345]" yields 12345.
                        if (!(str.startsWith(LIST_SECTION_OPEN) && str.endsWith(LIST_SECTION_CLOSE))) {
                            throw new VersionLstParseException("Malformed lst stream on line " + lineCounter
                                    + ": expected timestamp");
                        }
                        try {
                            Long.parseLong(str.substring(1, str.length() - LIST_SECTION_CLOSE.length()));
                        } catch (NumberFormatException ex) {
                            throw new VersionLstParseException("Malformed timestamp on line " + lineCounter, ex);
                        }
                        parseState = ParseState.TIMESTAMP_MET;
                        break;
                    case TIMESTAMP_MET:
                        // The end tag is tested before any action is read, because its first
                        // character "[" would otherwise be rejected as an invalid action.
                        if (str.equals(UPDATE_LIST_END)) {
                            parseState = ParseState.UPDATE_LIST_ENDED;

                            continue;
                        }

                        // Blank lines were skipped above, so the line has at least one character
                        // and this substring cannot throw.
                        String actionStr = str.substring(0, 1);
                        DownloadFile downloadFile = new DownloadFile();
                        downloadFile.digestAlgorithm = DownloadFile.DigestAlgorithm.SHA256;

                        if ((downloadFile.action = stringToAction(actionStr)) == Action.DELETE_BY_NAME) {
                            // For example, "-old.dat," gives the file name "old.dat". Size and
                            // digest are not set for deletions.
                            if (!str.endsWith(",")) {
                                throw new VersionLstParseException("Malformed list entry on line " + lineCounter);
                            }
                            downloadFile.fileName = str.substring(1, str.length() - 1);
                        } else {
                            // For example, "+app.jar, abc, 1024" splits into three fields: the
                            // name "app.jar" once the "+" is dropped, the digest "abc" and the
                            // size 1024. With five fields, the last two are accepted but never
                            // read.
                            String[] entryData = str.split(LIST_SEPARATOR);
                            if (entryData.length != BASIC_ENTRY_SIZE && entryData.length != EXTENDED_ENTRY_SIZE) {
                                throw new VersionLstParseException("Malformed list entry on line " + lineCounter);
                            }

                            downloadFile.fileName = entryData[0].substring(1);
                            downloadFile.digest = entryData[1];
                            try {
                                downloadFile.size = Long.parseLong(entryData[2]);
                            } catch (NumberFormatException e) {
                                throw new VersionLstParseException("Malformed list entry on line " + lineCounter + ": invalid file size", e);
                            }
                        }

                        downloadList.add(downloadFile);
                        break;
                }
            }
        } catch (IOException ex) {
            throw new VersionLstParseException("Unable to read lst stream", ex);
        }

        // This check runs after the loop, so an empty stream, which stays in INIT, is rejected
        // here as well.
        if (parseState != ParseState.UPDATE_LIST_ENDED) {
            throw new VersionLstParseException("Malformed entry list: end tag not found!");
        }

        return downloadList;
    }

    @Override
    public String getFileName() {
        return "version2.lst";
    }

    @Override
    public SigningProfile getSigningProfile() {
        return SigningProfile.SIGN_HASH_PROFILE_TYPE_LEGACY_INI;
    }

    /**
     * States only move forward, one step for the start tag, one for the timestamp and one for the
     * end tag. Entries are read only while in TIMESTAMP_MET.
     */
    public enum ParseState {
        INIT,
        UPDATE_LIST_STARTED,
        TIMESTAMP_MET,
        UPDATE_LIST_ENDED
    }
}
