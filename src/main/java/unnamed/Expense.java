package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A trip value object. Values can be converted to and from byte arrays for
 * storage in the persistent database.
 */
public final class Expense {

    /** The record id in the trip store; it is not serialized. */
    public int id = -1;
    
    /** The id of the car this trip belongs to. */
    public int carId = -1;
    
    public String category = "";
    /**
     * New trips default to the current time.
     */
    public long date = System.currentTimeMillis(); // Trip date
    public String description = ""; // Trip description
    /**
     * Amount, startKm and endKm are raw long values, and toString formats amount through
     * FixedPointMath.formatWhole.
     */
    public long amount = 0L;

    public long startKm = 0L;
    public long endKm = 0L;
    public boolean privateUse = true; // true is Private, false Business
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
            // The car id comes from the stored bytes, so it reflects whatever was stored at
            // the time of writing.
            expense.carId = in.readInt();
            expense.category = in.readUTF();
            expense.date = in.readLong();
            expense.description = in.readUTF();
            expense.amount = in.readLong();
            expense.startKm = in.readLong();
            expense.endKm = in.readLong();
            expense.privateUse = in.readBoolean();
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

            out.writeInt(this.carId);
            out.writeUTF(this.category);
            out.writeLong(this.date);
            out.writeUTF(this.description);
            out.writeLong(this.amount);
            out.writeLong(this.startKm);
            out.writeLong(this.endKm);
            out.writeBoolean(this.privateUse);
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
