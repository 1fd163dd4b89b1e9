package schedule;

import java.util.Calendar;

/**
 * The weekly scan schedule, stored as JSON under "live_time": the days it runs on and the time of
 * day.
 */
public final class LiveTime {
    public boolean monday, tuesday, wednesday, thursday, friday, saturday, sunday;
    public int hour = 12, minute = 0;

    /**
     * Days from today to the next scheduled run: 0 when today is a scan day and its time is still
     * ahead, 7 when today is the only day and its time has passed, -1 when no day is chosen.
     */
    public int dayOffset() {
        boolean[] days = {sunday, monday, tuesday, wednesday, thursday, friday, saturday};
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        boolean timeAhead = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) < hour * 60 + minute;
        for (int offset = timeAhead ? 0 : 1; offset <= 7; offset++)
            if (days[(today + offset) % 7]) return offset;
        return -1;
    }
}
