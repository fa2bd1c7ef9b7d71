package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An expense value object. Values can be converted to and from byte arrays for
 * storage in the persistent database.
 */
public final class Expense {

    /** Index in sorted order. */
    public int sortIndex = -1;
    
    /** The record number in the expense store. */
    public int recordNumber = -1;
    
    public String category = "";
    /**
     * New expenses default to the current time.
     */
    public long date = System.currentTimeMillis(); // Expense date
    public String description = ""; // Expense description
    /**
     * Amount, kilometers and liters are raw long values, and toString formats amount through
     * FixedPointMath.formatWhole.
     */
    public long amount = (long) 0;

    public long kilometers = (long) 0;
    public long liters = (long) 0;
    public boolean reconciled = true; // Reconciled field
    public String notes = ""; // Notes field

    /**
     * Converts a byte array to an {@link Expense} value object.
     * 
     * @param data
     *            The byte array data to be converted.
     * @return The {@link Expense} value object derived from the byte array.
     * @throws IOException
     */
    public static final Expense fromBytes(byte data[]) throws IOException {

        // Fields must be read in exactly the order toBytes writes them. If a read fails, the
        // exception is swallowed and the object is returned with the fields read so far plus the
        // defaults for the rest.
        DataInputStream in = null;
        Expense expense = null;
        ByteArrayInputStream bytein = null;
        try {

            bytein = new ByteArrayInputStream(data);
            in = new DataInputStream(bytein);

            expense = new Expense();
            // The record number comes from the stored bytes, so it reflects whatever was stored at
            // the time of writing.
            expense.recordNumber = in.readInt();
            expense.category = in.readUTF();
            expense.date = in.readLong();
            expense.description = in.readUTF();
            expense.amount = in.readLong();
            expense.kilometers = in.readLong();
            expense.liters = in.readLong();
            expense.reconciled = in.readBoolean();
            expense.notes = in.readUTF();
        } catch (Exception e) {} finally {
            if (in != null) {
                in.close();
            }
        }
        
        return expense;
    }

    /**
     * Converts an {@link Expense} value object to a byte array.
     * 
     * @return The {@link Expense} value object as a byte array.
     * @throws IOException
     */
    public final byte[] toBytes() throws IOException {

        // Returns null if writing fails. writeUTF throws on a null string or on text longer than
        // 65535 encoded bytes.
        byte[] data = null;
        
        ByteArrayOutputStream byteout = null;
        DataOutputStream out = null;
        
        try {

            byteout = new ByteArrayOutputStream();
            out = new DataOutputStream(byteout);

            out.writeInt(this.recordNumber);
            out.writeUTF(this.category);
            out.writeLong(this.date);
            out.writeUTF(this.description);
            out.writeLong(this.amount);
            out.writeLong(this.kilometers);
            out.writeLong(this.liters);
            out.writeBoolean(this.reconciled);
            out.writeUTF(this.notes);

            data = byteout.toByteArray();
        } catch (Exception e) {} finally {

            if (out != null) {
                out.close();
            }

            if (byteout != null) {
                byteout.close();
            }
        }
        
        return data;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public final String toString() {
        return this.description + ": " + FixedPointMath.formatWhole(amount);
    }
}
