/*
 * Orders Files by name, ignoring case, for listChildren; arguments that are not Files fail the
 * cast.
 */
package storage.picker;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator {

    @Override
    public final int compare(Object obj1, Object obj2) {
        final File f1 = (File) obj1;
        final File f2 = (File) obj2;
        return f1.getName().compareToIgnoreCase(f2.getName());
    }
}
