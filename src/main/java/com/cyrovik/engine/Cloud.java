package com.cyrovik.engine;

import android.content.Context;

/**
 * This class loads no library, so its native methods link only after the library is loaded, as
 * SDK's static initializer does.
 */
@SuppressWarnings("WeakerAccess")
public class Cloud {
    public static void initialize(Context context) {
        initialize(context, "3rd_party_vendor");
    }

    public static native void onNetworkEnabled();

    /**
     * Checking whether a URL is malicious/suspicious.
     *
     * @param url URL to be checked.
     *
     * @return Url check status.
     */
    public static native int checkUrl(String url);

    /**
     * Set the credentials to use in cloud queries
     *
     * @param user       Username to use cloud queries as
     * @param password   Password to use cloud queries as
     * @param secretCode Secret code to use cloud queries as
     */
    public static native void setCredentials(String user, String password, String secretCode);

    /**
     * This overload is private, so callers cannot choose the vendor name.
     */
    private static native void initialize(Context context, String appVendor);
}
