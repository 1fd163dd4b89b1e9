package com.cyrovik.downloader.parse;

import com.cyrovik.downloader.data.SigningProfile;

/**
 * Each list parser reports the signing profile its format is verified with.
 */
public interface SignedTextParser {
    /**
     * Provides information on which signing profile needs to be used for the text.
     *
     * @return Signing profile used to verify the text.
     */
    SigningProfile getSigningProfile();
}
