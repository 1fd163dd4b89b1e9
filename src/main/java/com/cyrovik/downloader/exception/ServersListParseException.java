package com.cyrovik.downloader.exception;

/**
 * Exception for servers list parsing related errors.
 */

public class ServersListParseException extends Exception {
    public ServersListParseException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying I/O failure as the cause.
     */
    public ServersListParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
