/*
 * Supplies two orderings behind one raw Comparator. Mode 0 sorts permission groups by their
 * highest granted level; any other mode sorts breach entries by date, using the SimpleDateFormat
 * passed as target.
 */
package app.permission.ui;

import app.breach.BreachEntry;

import java.text.SimpleDateFormat;
import java.util.Comparator;

public final class SortComparator2 implements Comparator {

    public final int mode;
    public final Object target;

    public SortComparator2(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (mode) {
            case 0:
                PermissionGroup group1 = (PermissionGroup) a;
                PermissionGroup group2 = (PermissionGroup) b;
                // The arguments are swapped to give descending order: a group whose highest level
                // is 3 sorts before one whose highest level is 1.
                return Integer.compare(
                        AppGroupAdapter.findHighestLevel(group2).getLevel(),
                        AppGroupAdapter.findHighestLevel(group1).getLevel()
                );
            default:
                SimpleDateFormat sdf = (SimpleDateFormat) target;
                BreachEntry item1 = (BreachEntry) a;
                BreachEntry item2 = (BreachEntry) b;

                try {
                    // Dates are also compared second against first, so the newest breach comes
                    // first; both dates are parsed again on every comparison with the shared
                    // format object.
                    long epoch1 = sdf.parse(item2.getBreachDate()).getTime();
                    long epoch2 = sdf.parse(item1.getBreachDate()).getTime();
                    return Long.compare(epoch1, epoch2);
                } catch (Throwable e) {
                    // unparsable dates compare as equal
                    return 0;
                }
        }
    }
}
