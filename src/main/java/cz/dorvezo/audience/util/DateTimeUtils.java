/*
 * Date helpers for showing event times and call durations. The constructor computes midnight
 * boundaries for yesterday, today, tomorrow and the day after only once, so an instance keeps the
 * day it was created on. getEventDateTimeFormat compares an event against today's boundary to pick
 * a format pattern. formatDuration turns seconds into a clock-style string.
 */
package cz.dorvezo.audience.util;

import cz.dorvezo.libsoftphone.event.Timestamp;

import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

    /**
     * Indexes into dateBoundaries; they must match the element order returned by getDateObjects.
     */
    private final int ID_TODAY = 0;
    private final int ID_YESTERDAY = 1;
    private final int ID_TOMORROW = 2;
    private final int ID_DAYAFTERTOMORROW = 3;

    private Date[] dateBoundaries;

    private final String mTimeSameDayFormat;
    private final String mTimeSameDay24HourFormat;
    private final String mDateSameYearFormat;
    private final String mDateDifferentYearFormat;

    public DateTimeUtils() {
        dateBoundaries = getDateObjects();

        // These are pattern strings, not formatted text: "hh:mm a" is 12-hour with AM/PM, and in
        // SimpleDateFormat notation "kk" counts hours 1 to 24, so midnight reads 24:00.
        mTimeSameDayFormat = "hh:mm a";
        mTimeSameDay24HourFormat = "kk:mm";
        mDateSameYearFormat = "MM/dd";
        mDateDifferentYearFormat = "MM/dd/yy";
    }

    public Date getDateBoundaryDayAfterTomorrow() {
        return this.dateBoundaries[ID_DAYAFTERTOMORROW];
    }

    public Date getDateBoundaryTomorrow() {
        return this.dateBoundaries[ID_TOMORROW];
    }

    public Date getDateBoundaryToday() {
        return this.dateBoundaries[ID_TODAY];
    }

    public Date getDateBoundaryYesterday() {
        return this.dateBoundaries[ID_YESTERDAY];
    }

    private Date[] getDateObjects() {
        Calendar cal = Calendar.getInstance();

        cal.setTime(new Date());

        // Date - Today at Midnight
        cal.clear(Calendar.HOUR_OF_DAY);
        cal.clear(Calendar.HOUR);
        // AM_PM must be cleared too, otherwise afternoon resolves to noon
        cal.clear(Calendar.AM_PM);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);        
        cal.clear(Calendar.MILLISECOND);

        Date today = cal.getTime();

        // One day before Today at Midnight
        cal.add(Calendar.DATE, -1);
        Date yesterday = cal.getTime();

        // Add two days to get to tomorrow at Midnight
        cal.add(Calendar.DATE, 2);
        Date tomorrow = cal.getTime();

        // Add oneday to get to the day after tomorrow
        cal.add(Calendar.DATE, 1);
        Date dayAfterTomorrow = cal.getTime();

        // The order here must stay in step with the ID_ constants.
        return new Date[] {today, yesterday, tomorrow, dayAfterTomorrow};
    }

    /**
     * Compares day, month and year in the default time zone, ignoring the time of day.
     */
    public boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);

        return (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH))
                && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
                && (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
    }

    public boolean isSameYear(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * Get time format for the event date
     */
    public String getEventDateTimeFormat(Timestamp timestamp, boolean tf24) {

        String timeFormat = "";
        Date eventDate = timestamp.toDate();
        // Uses today's midnight from construction: an event today at 15:30 gives "kk:mm" or "hh:mm
        // a", one from March of this year gives "MM/dd", one from an earlier year "MM/dd/yy".
        Date currentDate = getDateBoundaryToday();

        // Check Today
        if (isSameDay(eventDate, currentDate)) {
            // Generate a simple short-time format
            if (tf24) {
                timeFormat = mTimeSameDay24HourFormat;
            } else {
                timeFormat = mTimeSameDayFormat;
            }

        } else {
            // Check the dates within the same year
            if (isSameYear(eventDate, currentDate)) {
                timeFormat = mDateSameYearFormat;
            } else {
                timeFormat = mDateDifferentYearFormat;
            }
        }

        return timeFormat;
    }

    /**
     * Formats duration for call history.
     * @param duration in seconds
     */
    public String formatDuration(long duration) {
        // Trace for 3725: minutes become 62 and seconds 5, then hours 1 and minutes 2, giving
        // "01:02:05"; 59 gives "00:59" because the hours part is omitted when zero.
        long hours = 0;
        long minutes = 0;
        long seconds = duration;
        if (duration >= 60) {
            minutes = duration / 60;
            seconds = duration - minutes * 60;
        }

        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes - hours * 60;
        }

        StringBuffer str = new StringBuffer();
        // Hours of 10 or more are printed in full, so 36000 seconds gives "10:00:00".
        if (hours > 0) {
            if (hours < 10) {
                str.append("0");
            }
            str.append(hours);
            str.append(":");
        }
        if (minutes < 10) {
            str.append("0");
        }
        str.append(minutes);
        str.append(":");
        if (seconds < 10) {
            str.append("0");
        }
        str.append(seconds);

        return str.toString();
    }
}
