package com.cyrovik.downloader.parse;

import com.cyrovik.downloader.exception.ServersListParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Contains functionality for parsing servers list.
 */

public abstract class ServersListParser implements SignedTextParser {
    /**
     * The file is closed even when parsing throws. A missing or unreadable file becomes
     * ServersListParseException with the IOException as its cause. Parse errors from the stream
     * overload pass through unchanged.
     */
    public List<String> parse(File file) throws ServersListParseException {
        try (InputStream is = new FileInputStream(file)) {
            return parse(is);
        } catch (IOException ex) {
            throw new ServersListParseException("Unable to read servers list file", ex);
        }
    }

    /**
     * Extracts list of active servers from servers list file stream.
     *
     * @param stream Stream to read from.
     * @return List of servers that were retrieved form the servers list file.
     * @throws ServersListParseException When parsing servers list failed.
     */
    public abstract List<String> parse(InputStream stream) throws ServersListParseException;
}
