/*
 * Orders record-store records by one long field chosen with a sort key, in ascending or descending
 * order. Each record is read as an int, a UTF string and a run of longs: key 0 takes the first
 * long, key 2 the second, key 3 the third and key 1 the fifth. Any other key, and any record too
 * short or malformed to read, makes the pair compare as equal.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

public final class TimestampRecordComparator implements RecordComparator {

    private DataInputStream stream = null;
    /**
     * Takes 0 to 3 as used in compare; the no-argument constructor picks key 0 in ascending order.
     */
    private int sortKey = 0;
    private boolean ascending = true;
    /**
     * These fields hold only the two values of the current compare call and carry nothing over
     * between calls.
     */
    private long leftValue = 0;
    private long rightValue = 0;
    private long leftTime = 0;
    private long rightTime = 0;
    private long difference = 0;

    public TimestampRecordComparator(int key, boolean isAscending) {
        sortKey = key;
        ascending = isAscending;
    }

    public TimestampRecordComparator() {
        sortKey = 0;
        ascending = true;
    }

    public final int compare(byte[] record1, byte[] record2) {
        try {

            switch (sortKey) {
                case 0:
                    stream = new DataInputStream(new ByteArrayInputStream(record1));
                    stream.readInt();
                    stream.readUTF();
                    leftTime = stream.readLong();

                    stream = new DataInputStream(new ByteArrayInputStream(record2));
                    stream.readInt();
                    stream.readUTF();
                    rightTime = stream.readLong();

                    break;
                case 1:
                    stream = new DataInputStream(new ByteArrayInputStream(record1));
                    stream.readInt();
                    stream.readUTF();
                    // Four longs are skipped so that the fifth one is the value for key 1.
                    stream.readLong();
                    stream.readLong();
                    stream.readLong();
                    stream.readLong();
                    leftValue = stream.readLong();

                    stream = new DataInputStream(new ByteArrayInputStream(record2));
                    stream.readInt();
                    stream.readUTF();
                    stream.readLong();
                    stream.readLong();
                    stream.readLong();
                    stream.readLong();
                    rightValue = stream.readLong();

                    break;
                case 2:
                    stream = new DataInputStream(new ByteArrayInputStream(record1));
                    stream.readInt();
                    stream.readUTF();
                    stream.readLong();
                    leftValue = stream.readLong();

                    stream = new DataInputStream(new ByteArrayInputStream(record2));
                    stream.readInt();
                    stream.readUTF();
                    stream.readLong();
                    rightValue = stream.readLong();

                    break;
                case 3:
                    stream = new DataInputStream(new ByteArrayInputStream(record1));
                    stream.readInt();
                    stream.readUTF();
                    stream.readLong();
                    stream.readLong();
                    leftValue = stream.readLong();

                    stream = new DataInputStream(new ByteArrayInputStream(record2));
                    stream.readInt();
                    stream.readUTF();
                    stream.readLong();
                    stream.readLong();
                    rightValue = stream.readLong();

                    break;
                default:
                    return EQUIVALENT;
            }

            // Key 0 reads into the time fields and the other keys into the value fields, so the
            // difference is taken from whichever pair was just filled.
            if (sortKey == 0) {
                difference = leftTime - rightTime;
            } else {
                difference = leftValue - rightValue;
            }


            // the records are equal
            if (difference == 0) {
                return EQUIVALENT;

                // the records differ
            } else {
                // Descending order flips the result: values 5 and 9 give a difference of -4, which
                // returns PRECEDES when ascending and FOLLOWS when descending.
                if (ascending) {
                    if (difference < 0) {
                        return PRECEDES;
                    } else {
                        return FOLLOWS;
                    }

                } else {
                    if (difference < 0) {
                        return FOLLOWS;
                    } else {
                        return PRECEDES;
                    }
                }
            }

        } catch (Exception e) {
            return EQUIVALENT;
        }
    }

    /**
     * Closes only the stream of the record read last, and rethrows any failure.
     */
    public final void closeStream() throws Exception {
        try {
            if (stream != null) {
                stream.close();
            }
            
        } catch (Exception e) {
            throw e;
        }
    }
}
