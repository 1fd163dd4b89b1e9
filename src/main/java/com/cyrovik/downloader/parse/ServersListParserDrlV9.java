/*
 * Collects server URLs from every line that begins with "Servers=", splits each such line on ", "
 * and passes each piece through UrlUtils.switchToSSLIfNeeded. Other non-empty lines are ignored
 * rather than rejected, so content never makes this parser fail. Only a read error does. Several
 * "Servers=" lines add their URLs one after another into the same list.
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

public class ServersListParserDrlV9 extends ServersListParser {
    private static final String SERVER_PREFIX = "Servers=";
    private static final String SERVER_SEPARATOR = ", ";

    @Override
    public List<String> parse(InputStream stream) throws ServersListParseException {
        List<String> urls = new ArrayList<>();

        try (BufferedReader br = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }

                if (!line.startsWith(SERVER_PREFIX)) {
                    continue;
                }

                // Scanning starts right after the prefix. For example, "Servers=a, b" starts at 8,
                // finds ", " at 9 and adds "a", moves to 11, finds no further separator, adds "b"
                // and stops.
                int pos = SERVER_PREFIX.length();

                while (true) {
                    int nextPos = line.indexOf(SERVER_SEPARATOR, pos);
                    if (nextPos == -1) {
                        // The last or only piece is everything after the final separator, so a
                        // bare "Servers=" line adds an empty string.
                        urls.add(UrlUtils.switchToSSLIfNeeded(line.substring(pos)));
                        break;
                    } else {
                        String url = line.substring(pos, nextPos);
                        urls.add(UrlUtils.switchToSSLIfNeeded(url));
                    }

                    // Skipping both separator characters keeps the space out of the next URL. A
                    // plain "," without a space is not treated as a separator.
                    pos = nextPos + SERVER_SEPARATOR.length();
                }
            }
        } catch (IOException ex) {
            throw new ServersListParseException("Unable to parse drl stream", ex);
        }

        return urls;
    }

    @Override
    public SigningProfile getSigningProfile() {
        return SigningProfile.SIGN_HASH_PROFILE_TYPE_LEGACY_INI;
    }
}
