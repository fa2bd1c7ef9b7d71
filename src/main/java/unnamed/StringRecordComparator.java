/*
 * Orders record-store records by the first UTF string in each record using String.compareTo, so
 * the order follows character codes and is case sensitive; a record that cannot be read compares
 * as equal.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

public final class StringRecordComparator implements RecordComparator {

    /**
     * Reassigned for each record, so after compare it holds only the second record's stream.
     */
    private DataInputStream stream = null;
    private String string1 = null;
    private String string2 = null;

    public final int compare(byte[] record1, byte[] record2) {
        try {
            stream = new DataInputStream(new ByteArrayInputStream(record1));
            string1 = stream.readUTF();

            stream = new DataInputStream(new ByteArrayInputStream(record2));
            string2 = stream.readUTF();

            int comparisonResult = string1.compareTo(string2);

            // the records are equal
            if (comparisonResult == 0) {
                return EQUIVALENT;

                // rec1 < rec2
            } else if (comparisonResult < 0) {
                return PRECEDES;

                // rec1 > rec2
            } else {
                return FOLLOWS;
            }
            
        } catch (Exception e) {
            return EQUIVALENT;
        }
    }

    /**
     * Closes the stream used by the last comparison.
     */
    public final void closeStream() throws Exception {
        // Closes only the stream left by the last compare call, and passes any failure on to the
        // caller.
        try {
            if (stream != null) {
                stream.close();
            }
            
        } catch (Exception e) {
            throw e;
        }
    }
}
