/*
 * Declares native file checks; the backing library loads when the class is first initialised.
 */
package com.cyrovik.downloader;

import com.cyrovik.downloader.data.SigningProfile;

public class DownloadVerifier
{

    static
    {
        System.loadLibrary("cyrovik-mobile-engine");
    }

    public static native boolean checkFile(String path, SigningProfile profile);

    public static native long getKeyNumber(String path);

}
