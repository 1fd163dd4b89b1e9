/*
 * Rewrites URLs starting with "http:" to "https:" on Android 9 and newer; other URLs pass through.
 */
package com.cyrovik.downloader.util;

import android.os.Build;

public class UrlUtils {
    private static final String HTTP_PREFIX = "http:";

    private static final String HTTPS_PREFIX = "https:";


    public static String switchToSSLIfNeeded(String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && url.startsWith(HTTP_PREFIX)) {
            url = HTTPS_PREFIX + url.substring(HTTP_PREFIX.length());
        }
        return url;
    }
}
