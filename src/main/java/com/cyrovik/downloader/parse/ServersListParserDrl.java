/*
 * Reads a line-based servers list and collects the server URLs in file order, each passed through
 * UrlUtils.switchToSSLIfNeeded. Lines starting with "url=" add an address, lines starting with
 * "sign=" are accepted and ignored, and blank lines are skipped. Any other line fails the whole
 * parse, and the error names its line number.
 */
package com.cyrovik.downloader.parse;

import com.cyrovik.downloader.data.SigningProfile;
import com.cyrovik.downloader.exception.ServersListParseException;
import com.cyrovik.downloader.util.UrlUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Functionality for parsing drl servers list.
 */
public class ServersListParserDrl extends ServersListParser {
    private static final String URL_PREFIX = "url=";
    private static final String SIGNATURE_PREFIX = "sign=";

    @Override
    public List<String> parse(InputStream stream) throws ServersListParseException {
        List<String> urls = new ArrayList<>();

        try (BufferedReader br = new BufferedReader(new InputStreamReader(stream))) {
            String str;
            // Blank lines are counted too, so the number in an error message matches the physical
            // line in the file.
            int lineCounter = 0;

            while ((str = br.readLine()) != null) {
                ++lineCounter;

                if (str.isEmpty()) {
                    continue;
                }

                if (str.startsWith(URL_PREFIX)) {
                    urls.add(UrlUtils.switchToSSLIfNeeded(str.substring(URL_PREFIX.length())));
                } else if (!str.startsWith(SIGNATURE_PREFIX)) {
                    throw new ServersListParseException("Malformed drl stream on line " + lineCounter);
                }
            }
        } catch (IOException ex) {
            // Closing the reader also closes the caller's stream.
            throw new ServersListParseException("Unable to parse drl stream", ex);
        }

        // A stream with no "url=" lines gives an empty list, not an error.
        return urls;
    }

    @Override
    public SigningProfile getSigningProfile() {
        return SigningProfile.SIGN_HASH_PROFILE_TYPE_LEGACY_DRL;
    }
}
