/*
 * Reads a package's required feature names once, at construction, into a list that keeps their
 * first order and skips repeats, plus a joined copy for text searches. containsFeature checks the
 * list for an exact name; matchesText and getText use the joined text.
 */
package app.manifest;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The required features of a package (the PackageInfo role, kind 0, of the merged ServiceAdapter):
 * state is their list, owner their space-joined text.
 */
public final class FeatureList {
    public final int kind;
    public Object state;
    public Object owner;

    // constructor for packageinfo
    public FeatureList(PackageInfo packageInfo) {
        this.kind = 0;
        this.state = new ArrayList<String>();
        FeatureInfo[] featureInfoArray = packageInfo.reqFeatures;
        if (featureInfoArray != null) {
            for (FeatureInfo featureInfo : featureInfoArray) {
                if (!((ArrayList<String>)this.state).contains(featureInfo.name)) {
                    ((ArrayList<String>)this.state).add(featureInfo.name);
                }
            }
        }
        // With no features, owner stays null, so matchesText returns false and getText returns "".
        // Example: features a and b give "a b", and matchesText("A B", true) is true.
        if (!((ArrayList<String>)this.state).isEmpty()) {
            this.owner = TextUtils.join(" ", (ArrayList<String>)this.state);
        }
    }

    public boolean containsFeature(String name) {
        return ((ArrayList)this.state).contains(name);
    }

    public boolean matchesText(String text, boolean ignoreCase) {
        String joined = (String)this.owner;
        if (joined == null) {
            return false;
        }
        if (ignoreCase) {
            return joined.toLowerCase().contains(text.toLowerCase());
        }
        return joined.contains(text);
    }

    public String getText() {
        String joined = (String)this.owner;
        return joined == null ? "" : joined;
    }
}
