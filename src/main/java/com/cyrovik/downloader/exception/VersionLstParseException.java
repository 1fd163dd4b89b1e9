package com.cyrovik.downloader.exception;

/**
 * Exception for version list parsing related errors.
 */

public class VersionLstParseException extends Exception {
    public VersionLstParseException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying I/O or number failure as the cause.
     */
    public VersionLstParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
