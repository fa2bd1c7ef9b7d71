package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * recordId is not part of the serialised form and stays -1 after fromBytes.
 */
public final class Settings
{
    public int recordId          = -1;
    public int schemaVersion     = 1;
    public int revision          = 1;
    public String name           = "";
    public boolean archived      = false;
    public boolean notify        = false;
    public String notes          = "";
    public boolean reminderEnabled = false;
    public String reminderText     = "";
    public String brand          = "";
    public String model          = "";
    public boolean fuelTracked    = false;
    public String fuelType       = "";
    public String unit           = "";
    public boolean showCosts      = true;
    public boolean showDates      = true;
    public boolean showTrips      = true;
    public int decimals           = 0;
    public int firstDay           = 0;
    public int startPage          = 0;
    public int pageSize           = 3;
    public boolean sortAscending = true;
    public String country        = "ITA";
    public int theme              = 0;
    public boolean confirmDelete  = true;

    public static final int getFormatVersion()
    {
        return 2;
    }

    /**
     * Fields must be read in exactly the order toBytes writes them, which is not declaration
     * order: pageSize comes before sortAscending and decimals.
     */
    public static final Settings fromBytes(final byte[] bytes) throws IOException
    {
        Settings impostazioni = null;
        DataInputStream in = null;
        try
        {
            in = new DataInputStream(new ByteArrayInputStream(bytes));
            // Created before any read, so short or corrupt data stops at the first failing read.
            // Fields read so far keep their values and the rest keep their defaults.
            impostazioni = new Settings();
            impostazioni.schemaVersion = in.readInt();
            impostazioni.revision      = in.readInt();
            impostazioni.name          = in.readUTF();
            impostazioni.archived      = in.readBoolean();
            impostazioni.notify        = in.readBoolean();  
            impostazioni.notes         = in.readUTF();
            impostazioni.reminderEnabled = in.readBoolean();
            impostazioni.reminderText  = in.readUTF();
            impostazioni.brand         = in.readUTF();
            impostazioni.model         = in.readUTF();
            impostazioni.fuelTracked   = in.readBoolean();
            impostazioni.fuelType      = in.readUTF();
            impostazioni.unit          = in.readUTF();
            impostazioni.showCosts     = in.readBoolean();
            impostazioni.showDates     = in.readBoolean();
            impostazioni.showTrips     = in.readBoolean();
            impostazioni.pageSize      = in.readInt();
            impostazioni.sortAscending = in.readBoolean();
            impostazioni.decimals      = in.readInt();
            impostazioni.firstDay      = in.readInt();
            impostazioni.startPage     = in.readInt();
            impostazioni.country       = in.readUTF();
            impostazioni.theme         = in.readInt();
            impostazioni.confirmDelete = in.readBoolean();
        }
        catch (Exception e){}
        finally {
            if (in != null) 
                in.close();
        }
        return impostazioni;
    }

    /**
     * Returns null if any write fails. For example, a null String field, or one whose encoded form
     * exceeds 65535 bytes, makes writeUTF throw.
     */
    public final byte[] toBytes() throws IOException
    {
        ByteArrayOutputStream out = null;
        DataOutputStream dos = null;
        byte[] bytes = null;
        try
        {
            out = new ByteArrayOutputStream();
            dos = new DataOutputStream(out);
            // Write order is the stored format. Any change here must be mirrored in fromBytes, or
            // stored settings will be misread.
            dos.writeInt(this.schemaVersion); 
            dos.writeInt(this.revision);      
            dos.writeUTF(this.name);         
            dos.writeBoolean(this.archived);  
            dos.writeBoolean(this.notify);
            dos.writeUTF(this.notes);         
            dos.writeBoolean(this.reminderEnabled);
            dos.writeUTF(this.reminderText);
            dos.writeUTF(this.brand);         
            dos.writeUTF(this.model);         
            dos.writeBoolean(this.fuelTracked);
            dos.writeUTF(this.fuelType);      
            dos.writeUTF(this.unit);          
            dos.writeBoolean(this.showCosts);
            dos.writeBoolean(this.showDates);
            dos.writeBoolean(this.showTrips);
            dos.writeInt(this.pageSize);      
            dos.writeBoolean(this.sortAscending);
            dos.writeInt(this.decimals);
            dos.writeInt(this.firstDay);      
            dos.writeInt(this.startPage);
            dos.writeUTF(this.country);       
            dos.writeInt(this.theme);
            dos.writeBoolean(this.confirmDelete);
            bytes = out.toByteArray();
        }
        catch (Exception e){}
        finally
        {
            if (dos != null) 
                dos.close();
            if (out != null) 
                out.close();
        }
        return bytes;
    }

}
