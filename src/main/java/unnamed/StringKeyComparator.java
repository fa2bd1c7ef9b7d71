/*
 * Orders RMS records by the UTF string each record starts with, using String.compareTo, so the
 * order is case-sensitive by UTF-16 code unit. Any read failure makes the two records compare as
 * equivalent. p keeps only the stream of the second record from the last compare, which
 * closeReader closes, rethrowing any close error.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

/**
 * Comparator re-implementation that interprets the record keys as UTF encoded
 * strings.
 */
public final class StringKeyComparator implements RecordComparator {

    private DataInputStream p = null;

    private String r1 = null,  r2 = null;

    public StringKeyComparator() {
    }

    public final int compare(byte[] s1, byte[] s2) {

        try {

            int risultato = 0;

            p = new DataInputStream(new ByteArrayInputStream(s1));
            r1 = p.readUTF();

            p = new DataInputStream(new ByteArrayInputStream(s2));
            r2 = p.readUTF();

            risultato = r1.compareTo(r2);

            if (risultato < 0) {
                return RecordComparator.PRECEDES;
            } else if (risultato == 0) {
                return RecordComparator.EQUIVALENT;
            } else {
                return RecordComparator.FOLLOWS;
            }

        } catch (Exception e) {
            return RecordComparator.EQUIVALENT;
        }
    }

    public final void closeReader() throws Exception {

        try {

            if (p != null) {
                p.close();
            }
        } catch (Exception e) {
            throw e;
        }
    }

}
