/*
 * Static logger that sends messages to Android's log under one tag, filtered by a single
 * process-wide threshold. The threshold starts at ERROR until setLogLevel changes it for all
 * callers.
 */
package com.cyrovik.downloader;

class DownloadLogger
{

    public static void setLogLevel(LogLevel logLevel)
    {
        DownloadLogger.logLevel = logLevel;
    }

    public static void error(String text)
    {
        log(LogLevel.ERROR, text);
    }

    public static void warn(String text)
    {
        log(LogLevel.WARN, text);
    }

    public static void info(String text)
    {
        log(LogLevel.INFO, text);
    }

    public static void debug(String text)
    {
        log(LogLevel.DEBUG, text);
    }

    public static void trace(String text)
    {
        log(LogLevel.TRACE, text);
    }

    public static void log(LogLevel level, String text)
    {
        final int logLevel = logLevelToAndroidLogLevel(level);
        // Lower ordinals are more severe. With the threshold at INFO (2), ERROR, WARN and INFO
        // pass and DEBUG (3) is dropped.
        if (level.ordinal() <= DownloadLogger.logLevel.ordinal())
            android.util.Log.println(logLevel, TAG, text);
    }

    private static int logLevelToAndroidLogLevel(LogLevel logLevel)
    {
        switch (logLevel)
        {
        case ERROR:
            return android.util.Log.ERROR;
        case WARN:
            return android.util.Log.WARN;
        case INFO:
            return android.util.Log.INFO;
        case DEBUG:
            return android.util.Log.DEBUG;
        case TRACE:
            // Android has no TRACE priority, so VERBOSE is used for it.
            return android.util.Log.VERBOSE;
        default:
            return android.util.Log.INFO;
        }
    }

    private static final String TAG = "CyroVikDownloader";
    private static LogLevel     logLevel = LogLevel.ERROR;

}
