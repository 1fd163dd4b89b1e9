/*
 * Sorts BreachEntry items by breach date, newest first. It parses both dates with the given format
 * and compares b's date to a's, so a later date sorts earlier. If either date fails to parse, the
 * pair counts as equal.
 */
package ui;

import app.breach.BreachEntry;

public final class BreachDateComparator implements java.util.Comparator {
    public final java.text.SimpleDateFormat dateFormat;

    public BreachDateComparator(java.text.SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public int compare(Object a, Object b) {
        java.text.SimpleDateFormat dateFormat = this.dateFormat;
        BreachEntry item1 = (BreachEntry) a;
        BreachEntry item2 = (BreachEntry) b;
        try {
            Long date1 = dateFormat.parse(item2.getBreachDate()).getTime();
            Long date2 = dateFormat.parse(item1.getBreachDate()).getTime();
            return date1.compareTo(date2);
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
