package sorting;

import java.util.Comparator;

import model.AppInfo;

/**
 * Orders licences by expiration date (the ISO text sorts by time; permanent ones last), then by
 * product name.
 */
public final class LicenseComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo first, AppInfo second) {
        String a = first.hasExpiry() ? first.getExpirationDate() : "\uffff";
        String b = second.hasExpiry() ? second.getExpirationDate() : "\uffff";
        int byDate = a.compareTo(b);
        return byDate != 0 ? byDate : first.getName().compareToIgnoreCase(second.getName());
    }
}
