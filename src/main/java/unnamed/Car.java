package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Generic vehicle information.
 */
public final class Car {

    /**
     * The id is not part of the serialized form. fromBytes leaves it at -1, so it must be set from
     * the record ID after loading.
     */
    public int id;
    public String model;
    public long createdAt;
    public String manufacturer;
    public long odometer;
    public long mileage;

    public Car() {
        id = -1;
        model = "";
        createdAt = System.currentTimeMillis();
        manufacturer = "";
        odometer = 0L;
        mileage = 0L;
    }

    /**
     * Create a Car object from a byte array.
     *
     * @param data Serialized object data
     * @return Deserialized Car instance
     * @throws IOException Thrown in the event of a serialization error
     */
    public static final Car fromBytes(byte[] data) throws IOException {
        DataInputStream dis = null;
        Car object = null;

        try {
            // The read order must match toBytes exactly: model, createdAt, manufacturer, odometer,
            // mileage. The Car is created before any read, so truncated data gives a partly
            // filled Car with defaults, not null.
            dis = new DataInputStream(new ByteArrayInputStream(data));

            object = new Car();
            object.model = dis.readUTF();
            object.createdAt = dis.readLong();
            object.manufacturer = dis.readUTF();
            object.odometer = dis.readLong();
            object.mileage = dis.readLong();
        } catch (Exception e) {
        } finally {
            if (dis != null) {
                dis.close();
            }
        }

        return object;
    }

    /**
     * Serialize a car instance.
     *
     * @return Serialized object data
     */
    public final byte[] toBytes() throws IOException {
        byte[] data = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // writeUTF throws on a null String or on text longer than 65535 encoded bytes. The
            // catch then leaves data as null, so the method returns null.
            dos.writeUTF(this.model);
            dos.writeLong(this.createdAt);
            dos.writeUTF(this.manufacturer);
            dos.writeLong(this.odometer);
            dos.writeLong(this.mileage);
            data = baos.toByteArray();
        } catch (Exception e) {
        } finally {
            if (dos != null) {
                dos.close();
            }

            if (baos != null) {
                baos.close();
            }
        }

        return data;
    }

    /**
     * Use the vehicle's manufacturer and model as its string representation.
     *
     * @return Manufacturer and model name
     */
    public final String toString() {
        return this.manufacturer + " " + this.model;
    }
}
