package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.braviNix.CarManager;

/**
 * Object representing a single expense for a car
 */
public final class ExpenseRecord {

    /**
     * The record id, -1 for an entry that is not stored yet
     */
    public int id;

    /**
     * The id of the car this expense belongs to.
     */
    public int carId;

    /**
     * A free text note.
     */
    public String note;

    /**
     * The time stamp in milliseconds.
     */
    public long date;

    /**
     * The price of this entry
     */
    public long amount;

    /**
     * The description of this entry
     */
    public String description;

    /**
     * The current mileage
     */
    public long mileage;

    /**
     * True if this is a private expense, false a business one
     */
    public boolean privateUse;

    /**
     * Any other extra stuff we need
     */
    public String extra;

    /**
     * Inizialize the expense
     */
    public ExpenseRecord() {

        // -1 marks an expense not yet stored. toBytes does not write id, so a record from
        // fromBytes keeps -1 until set otherwise.
        this.id = -1;
        this.carId = -1;
        // Strings start empty because writeUTF cannot write null.
        this.note = "";
        this.date = System.currentTimeMillis();
        this.amount = 0;
        this.description = "";
        this.mileage = 0;
        this.privateUse = true;
        this.extra = "";
    }

    /**
     * Converts a byte array to an expense record
     *
     * @param data The serialized record.
     * @return The record.
     */
    public static final ExpenseRecord fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        ExpenseRecord cr = null;

        try {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);

            cr = new ExpenseRecord();
            // Fields are read in exactly the order toBytes writes them; changing one side means
            // changing the other.
            cr.carId = dis.readInt();
            cr.note = dis.readUTF();
            cr.date = dis.readLong();
            cr.amount = dis.readLong();
            cr.description = dis.readUTF();
            cr.mileage = dis.readLong();
            cr.privateUse = dis.readBoolean();
            // If reading fails part way, the fields not yet read keep their constructor defaults.
            cr.extra = dis.readUTF();

        } catch (Exception e) {
        } finally {
            if (dis != null) {
                dis.close();
            }
        }

        return cr;
    }

    /**
     * Converts the record into a byte array
     *
     * @return The byte array.
     */
    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] result;
        result = null;

        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeInt(this.carId);
            dos.writeUTF(this.note);
            dos.writeLong(this.date);
            dos.writeLong(this.amount);
            dos.writeUTF(this.description);
            dos.writeLong(this.mileage);
            dos.writeBoolean(this.privateUse);
            dos.writeUTF(this.extra);

            // Set only after every field is written; any failure returns null.
            result = baos.toByteArray();
        } catch (Exception e) {
        } finally {
            if (dos != null) {
                dos.close();
            }
            if (baos != null) {
                baos.close();
            }
        }

        return result;
    }

    /**
     * Returns this record as a string
     *
     * @return The description followed by the signed amount.
     */
    public final String toString() {
        String amountString = (CarManager.getInstance().getImpostazione().useDecimals) ? FixedPointMath.formatRounded(amount, 2) : FixedPointMath.formatWhole(amount);
        // A plus sign is prefixed unless truncate gives "-", so a non-negative amount reads like
        // "Tolls: +15".
        amountString = (!CommonUtils.truncate(amountString, 1).equals("-")) ? "+" + amountString :
                amountString;
        return new StringBuffer().append(this.description).append(": ").append(amountString).toString();
    }
}
