package com.cyrovik.downloader.exception;

/**
 * Exception for update related errors.
 */

public class DownloadException extends Exception {
    /**
     * Unknonw error has been occured.
     */
    public static final int CODE_ERROR_UNKNOWN = 0;
    /**
     * Writing update related file to disk failed.
     */
    public static final int CODE_ERROR_FILE_WRITE = -4;
    /**
     * Reading update related file failed.
     */
    public static final int CODE_ERROR_FILE_READ = -3;
    /**
     * Update related file is corrupted or malformed.
     */
    public static final int CODE_ERROR_FILE_INVALID = -2;
    /**
     * Failed to download update related file.
     */
    public static final int CODE_ERROR_FILE_DOWNLOAD = -1;
    /**
     * Writing version list to disk failed.
     */
    public static final int CODE_ERROR_LIST_WRITE = -8;
    /**
     * Reading version list failed.
     */
    public static final int CODE_ERROR_LIST_READ = -7;
    /**
     * Version list is corrupted or malformed.
     */
    public static final int CODE_ERROR_LIST_INVALID = -6;
    /**
     * Failed to download version list.
     */
    public static final int CODE_ERROR_LIST_DOWNLOAD = -5;
    /**
     * Cannot update a product that requires a key-file to be present on the local machine.
     */
    public static final int CODE_ERROR_KEY_REQUIRED = -9;

    /**
     * Set only by the constructors. It is 0 (CODE_ERROR_UNKNOWN) when only a message is given.
     */
    private int mCode;

    /**
     * The code also becomes the message text. For example, new DownloadException(-5) has the
     * message "-5", and getCode() returns -5.
     */
    public DownloadException(int code) {
        this(String.valueOf(code), code);
    }

    /**
     * The code defaults to 0, which is CODE_ERROR_UNKNOWN.
     */
    public DownloadException(String message) {
        this(message, 0);
    }

    /**
     * Constructs exception with specified message and code.
     *
     * @param message The custom exception message.
     * @param code    The code that specifies this exception type.
     */
    public DownloadException(String message, int code) {
        super(message);
        mCode = code;
    }

    /**
     * Returns code, specifying this exception type. See static constants for further info.
     *
     * @return The exception type code.
     */
    public int getCode() {
        return mCode;
    }
}
