/*
 * Severity levels, most severe first; DownloadLogger filters by ordinal.
 */
package com.cyrovik.downloader;

public enum LogLevel {
    ERROR,      // 0
    WARN,       // 1
    INFO,       // 2
    DEBUG,      // 3
    TRACE       // 4
}
