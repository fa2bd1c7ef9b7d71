/*
 * Builds day, month and year text from a Date or a Calendar, pads each part to at least two digits
 * and joins the parts with slashes. formatDate cuts the year to two digits, while formatCalendar
 * keeps all of it.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Date output formatting.
 */
public final class DateFormatter {

    /**
     * Return a DD/MM/YY or MM/DD/YY date string depending on the given flag.
     */
    public static final String formatDate(Date date, boolean italianFormat) {
        String fData = "";

        Calendar cal = Calendar.getInstance();
        String year = null;
        String month = null;
        String day = null;

        cal.setTime(date);

        year = String.valueOf(cal.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added to get the usual month number.
        month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

        year = padTwoDigits(year);
        month = padTwoDigits(month);
        day = padTwoDigits(day);

        // Day 5 of month index 2 gives "05/03" when the flag is set and "03/05" otherwise; a
        // four-digit year is then cut to its last two digits.
        if (italianFormat) {
            fData = new StringBuffer().append(day).append("/").append(month).toString();
        } else {
            fData = new StringBuffer().append(month).append("/").append(day).toString();
        }

        //two-digit year
        fData = new StringBuffer().append(fData)
                .append("/")
                .append((year.length() == 4 ? year.substring(2) : year))
                .toString();

        return fData;
    }

    /**
     * Return a DD/MM/YYYY date string from a Calendar instance, or an empty string for null.
     */
    public static final String formatCalendar(Calendar cal) {
        String fData = "";

        if (cal != null) {
            String year = String.valueOf(cal.get(Calendar.YEAR));
            String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
            String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            fData = new StringBuffer().append(padTwoDigits(day))
                    .append("/")
                    .append(padTwoDigits(month))
                    .append("/")
                    .append(padTwoDigits(year))
                    .toString();
        }
        return fData;
    }

    /**
     * Ensure that dates are two digits formatted.
     */
    public static final String padTwoDigits(String s) {
        String date = s;

        // Only one-character input is padded. An empty string, or one of three or more characters,
        // comes back unchanged, and a null argument throws NullPointerException.
        if (s.length() == 1) {
            date = new StringBuffer().append("0").append(s).toString();
        }

        return date;
    }
}
