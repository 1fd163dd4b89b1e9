/*
 * Provides one day in milliseconds (86,400,000) as a shared constant.
 */
package app.work.internal;

import java.util.concurrent.TimeUnit;

public final class DurationConstants {

    public static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
}
