/*
 * Selects RMS records by reading a fixed prefix of each record: an int, a UTF string and a date
 * long, then, for string search, a second long and a UTF string. Each constructor fixes the search
 * kind: same month and year, an inclusive day range, or exact string equality. matches opens a new
 * stream per record and keeps it in p, so closeReader closes only the last one opened; the data
 * Calendar is reused across calls. Any read error yields false.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordFilter;

/**
 * Implementation of the interface RecordFilter that selects records by month,
 * by date range or by a string field.
 */
public final class ExpenseRecordFilter implements RecordFilter {

    /**
     * Search kind; month search unless a constructor sets another.
     */
    private int typeOfSearch = SRICERCA_MESE;
    /**
     * In month search 1 and 2 both test month and year and 3 accepts every record; the string and
     * range constructors leave it at 3.
     */
    private int subtype = 3;

    private Calendar d1 = Calendar.getInstance();
    private Calendar da1 = Calendar.getInstance();
    private Calendar da2 = Calendar.getInstance();
    private Calendar data = Calendar.getInstance();

    private DataInputStream p = null;

    private String s1 = null;

    private static final int SRICERCA_STRINGA = 3;
    private static final int SRICERCA_INTERVALLO = 2;
    private static final int SRICERCA_MESE = 1;

    public ExpenseRecordFilter(Calendar month, int sub) {

        this.d1 = month;
        typeOfSearch = SRICERCA_MESE;
        this.subtype = sub;
    }

    public ExpenseRecordFilter(String desc) {

        this.s1 = desc;
        typeOfSearch = SRICERCA_STRINGA;
        this.subtype = 3;
    }

    public ExpenseRecordFilter(Calendar min, Calendar max) {

        this.da1 = min;
        this.da2 = max;
        typeOfSearch = SRICERCA_INTERVALLO;
        this.subtype = subtype;
    }

    public final boolean matches(byte[] candidate) {

        try {

            this.p = new DataInputStream(new ByteArrayInputStream(candidate));

            if (typeOfSearch == SRICERCA_MESE) {

                // skip the fields preceding the date
                p.readInt();
                p.readUTF();
                data.setTime(new Date(p.readLong()));

                // A subtype outside 1 to 3 leaves the switch and returns false at the end.
                switch (subtype) {

                    case 1:
                        if (d1.get(Calendar.MONTH) == data.get(Calendar.MONTH) && d1.get(Calendar.YEAR) == data.get(Calendar.YEAR)) {
                            return true;
                        } else {
                            return false;
                        }
                    case 2:
                        if (d1.get(Calendar.MONTH) == data.get(Calendar.MONTH) && d1.get(Calendar.YEAR) == data.get(Calendar.YEAR)) {
                            return true;
                        } else {
                            return false;
                        }
                    case 3:
                        return true;
                }

            } else if (typeOfSearch == SRICERCA_INTERVALLO) {

                // skip the fields preceding the date
                p.readInt();
                p.readUTF();
                data.setTime(new Date(p.readLong()));

                // Inclusive by calendar day: a record on the min or max day matches even when its
                // time of day lies outside the bounds, e.g. min at noon and a record at 9:00 the
                // same day.
                if ((data.after(da1) || sameDay(data, da1)) && (data.before(da2) || sameDay(data, da2))) {
                    return true;
                } else {
                    return false;
                }

            } else if (typeOfSearch == SRICERCA_STRINGA) {

                // skip the fields preceding the compared string
                p.readInt();
                p.readUTF();

                p.readLong();
                p.readLong();

                // Fifth field, compared for exact, case-sensitive equality; a null s1 never
                // matches.
                String s2 = p.readUTF();

                switch (subtype) {

                    case 1:
                        if (s2.equals(s1)) {
                            return true;
                        } else {
                            return false;
                        }

                    // With no match subtype 2 breaks out and returns false at the end.
                    case 2:
                        if (s2.equals(s1)) {
                            return true;
                        } else {
                        }
                        break;
                    case 3:
                        if (s2.equals(s1)) {
                            return true;
                        } else {
                            return false;
                        }
                }

            }

        } catch (Exception e) {
        }

        return false;
    }

    public final void closeReader() {
        try {
            if (p != null) {
                p.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Compares day of month, month and year only, ignoring the time of day.
     */
    private boolean sameDay(Calendar c1, Calendar c2) {

        boolean same = false;

        try {

            if (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
                same = true;
            }

        } catch (Exception e) {
            same = false;
        }

        return same;

    }

}
