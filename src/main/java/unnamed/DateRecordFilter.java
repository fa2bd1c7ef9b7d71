/*
 * Decides, as a record-store filter, whether a record's timestamp falls inside a chosen window.
 * Each record is read as an int, a UTF string and then a long of milliseconds, and only that long
 * is used. One constructor sets mode 1, which tests the record against a reference date by period
 * code; the other sets mode 2, which tests an inclusive day range. Any read failure or unknown
 * mode rejects the record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordFilter;

public final class DateRecordFilter implements RecordFilter {

    private int mode = 1; // 1 = date/period, 2 = dateFrom -> dateTo
    
    private int period	 = 3;
    private Calendar referenceDate = Calendar.getInstance();

    private Calendar fromDate = Calendar.getInstance();
    private Calendar toDate = Calendar.getInstance();
    /**
     * Overwritten by each matches call with the record's time; it carries nothing from one call to
     * the next.
     */
    private Calendar recordDate = Calendar.getInstance();

    /**
     * Holds the stream of the latest matches call so closeStream can close it; each call replaces
     * it.
     */
    private DataInputStream stream = null;

    public DateRecordFilter(Calendar referenceDate, int period) {
        this.referenceDate = referenceDate;

        mode = 1;
        this.period = period;
    }

    public DateRecordFilter(Calendar fromDate, Calendar toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        
        mode = 2;
        this.period = period;
    }

    public final boolean matches(byte[] candidate) {
        try {
            int matchCode = 0;

            stream = new DataInputStream(new ByteArrayInputStream(candidate));

            if (mode == 1) {
                stream.readInt();
                stream.readUTF();
                recordDate.setTime(new Date(stream.readLong()));
                
                // Periods 1 and 2 both keep records in the reference date's month and year, period
                // 3 keeps every readable record, and any other period keeps none. Example: a
                // record in the same month as the reference but one year earlier gives matchCode
                // 1, so false.
                switch (period) {
                    case 1:
                        if ((referenceDate.get(Calendar.MONTH) == recordDate.get(Calendar.MONTH)) && (referenceDate.get(Calendar.YEAR) == recordDate.get(Calendar.YEAR))) {
                            matchCode = 0;
                        } else {
                            matchCode = 1;
                        }
                        break;
                    case 2:
                        if ((referenceDate.get(Calendar.MONTH) == recordDate.get(Calendar.MONTH)) && (referenceDate.get(Calendar.YEAR) == recordDate.get(Calendar.YEAR))) {
                            matchCode = 0;
                        } else {
                            matchCode = 1;
                        }
                        break;
                    case 3:
                        matchCode = 0;
                        break;
                    default:
                        matchCode = 1;
                        break;
                }

                if (matchCode == 0) {
                    return true;
                } else {
                    return false;
                }

            } else if (mode == 2) {
                
                stream.readInt();
                stream.readUTF();
                recordDate.setTime(new Date(stream.readLong()));

                // after and before compare full instants, so isSameDay widens both ends to whole
                // days: with fromDate at noon, a record at 08:00 on that day is not after it but
                // still passes through isSameDay.
                if ((recordDate.after(fromDate) || isSameDay(recordDate, fromDate)) && (recordDate.before(toDate) || isSameDay(recordDate, toDate))) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    public final void closeStream() {
        try {
            if (stream != null) {
                stream.close();
            }
            
        } catch (Exception e) {
        }
    }

    /**
     * True when both calendars report the same day of month, month and year; the time of day is
     * ignored.
     */
    private boolean isSameDay(Calendar c1, Calendar c2) {
        try {
            if (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
                return true;
            } else {
                return false;
            }
            
        } catch (Exception e) {
            return false;
        }
    }
}
