/*
 * Reads a package's shared library file paths once, at construction, into a list without repeats,
 * plus a space-joined copy. listContains checks the list for an exact path, containsText and
 * getTextOrEmpty use the joined text, and toString prints the list.
 */
package app.manifest;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The shared library files of a package (the ApplicationInfo role, kind 0, of the merged
 * ResourceHolder): holder is their list, target their space-joined
 * text.
 */
public final class LibraryList {
    // What holder and target contain depends on kind.
    public final int kind;
    public Object holder;
    public Object target;

    public LibraryList(ApplicationInfo info) {
        this.kind = 0;
        this.holder = new ArrayList();
        if (info.sharedLibraryFiles != null) {
            ((List) this.holder).addAll(new HashSet<>(Arrays.asList(info.sharedLibraryFiles)));
        }

        // With no libraries, target stays null, so containsText returns false and getTextOrEmpty
        // returns "".
        if (!((List) this.holder).isEmpty()) {
            this.target = TextUtils.join(" ", (List) this.holder);
        }

    }

    public String getTextOrEmpty() {
        return this.target == null ? "" : (String) this.target;
    }

    public boolean containsText(String text, boolean ignoreCase) {
        boolean result;
        if (this.target == null) {
            result = false;
        } else if (ignoreCase) {
            result = ((String) this.target).toLowerCase().contains(text.toLowerCase());
        } else {
            result = ((String) this.target).contains(text);
        }

        return result;
    }


    public boolean listContains(String name) {
        return ((ArrayList) this.holder).contains(name);
    }

    @Override
    public String toString() {
        String text;
        switch (this.kind) {
            case 0:
                // kind is always 0 from this constructor, giving the bracketed list, for example
                // [/a.jar, /b.jar].
                text = Arrays.toString(((List) this.holder).toArray());
                break;
            case 6:
                text = (String) this.target + "=" + (String) this.holder;
                break;
            default:
                text = super.toString();
        }

        return text;
    }
}
