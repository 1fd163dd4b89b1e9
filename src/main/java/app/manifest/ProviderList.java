/*
 * Collects the names of a package's content providers in first-seen order, skipping repeats, and
 * joins them with spaces for substring search. The list and the joined string are fixed once the
 * constructor returns. The getter returns empty text in place of the null left for a package with
 * no providers.
 */
package app.manifest;

import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public final class ProviderList {
    public final ArrayList<String> providerNames;
    public String joinedProviders;

    public ProviderList(PackageInfo info) {
        this.providerNames = new ArrayList<>();
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();
        if (info.providers != null) {
            ProviderInfo[] providers = info.providers;

            for (int index = 0; index < providers.length; ++index) {
                ProviderInfo provider = providers[index];
                // The linear contains check keeps declaration order while dropping duplicates, at
                // a cost that grows quadratically with the provider count.
                if (!this.providerNames.contains((provider.name))) {
                    this.providerNames.add(provider.name);
                }
            }
        }

        if (!this.providerNames.isEmpty()) {
            this.joinedProviders = TextUtils.join(" ", this.providerNames);
        }

    }

    public final boolean hasProvider(String name) {
        return this.providerNames.contains(name);
    }

    public final boolean matchesProvider(String text, boolean ignoreCase) {

        boolean result;
        // joinedProviders is null only when no providers were found, so any text, even empty,
        // yields false; a non-null string matches empty text.
        if (this.joinedProviders == null) {
            result = false;
        } else if (ignoreCase) {
            result = this.joinedProviders.toLowerCase().contains(text.toLowerCase());
        } else {
            result = this.joinedProviders.contains(text);
        }

        return result;
    }


    public final String getJoinedProviders() {
        String joined;
        if (this.joinedProviders == null) {
            joined = "";
        } else {
            joined = this.joinedProviders;
        }

        return joined;
    }
}
