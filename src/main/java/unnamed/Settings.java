/*
 * Holds user preferences in public fields and turns them into and back from a byte array with
 * DataOutputStream and DataInputStream. toBytes writes every field except recordId in a fixed
 * sequence, and fromBytes reads them in that same sequence, so a new field must go at the same
 * place in both methods. getFormatVersion returns the constant 2, which is not written into the
 * bytes. Both methods catch failures themselves: toBytes then returns null, and fromBytes returns
 * whatever it had filled in.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Settings
{
    /**
     * Not part of the byte form, so a Settings built by fromBytes keeps -1 here until the caller
     * sets it.
     */
    public int recordId                  = -1;
    public int volumeUnit                = 1;
    public int distanceUnit              = 1;
    public String name                   = "";
    public boolean archived              = false;
    public boolean securityEnabled       = false;
    public String password               = "";
    public boolean smtpEnabled           = false;
    public String email                  = "";
    public String reportRecipient        = "";
    public String smtpAddress            = "";
    public boolean smtpAuthentication    = false;
    public String smtpUsername           = "";
    public String smtpPassword           = "";
    public boolean refuelSortAscending   = true;
    public boolean expenseSortAscending  = true;
    public boolean tripSortAscending     = true;
    public int expenseSortField          = 0;
    public int refuelSortField           = 0;
    public int tripSortField             = 0;
    /**
     * The default 3 stays in place when the data ends before this field is read.
     */
    public int pageSize                  = 3;
    public boolean useDecimals           = true;
    public String country                = "ITA";
    public int theme                     = 0;
    public boolean italianDateFormat     = true;

    public static final int getFormatVersion()
    {
        return 2;
    }

    /**
     * Fields must be read in exactly the order toBytes writes them, which is not declaration
     * order: pageSize comes before useDecimals and expenseSortField.
     */
    public static final Settings fromBytes(final byte[] bytes) throws IOException
    {
        // If the input stream cannot be built, both variables stay null and null is returned.
        Settings impostazioni = null;
        DataInputStream in = null;
        try
        {
            in = new DataInputStream(new ByteArrayInputStream(bytes));
            // Created before the first read, so a read that runs past the end keeps the fields
            // already decoded and leaves the later ones at their declared defaults. For example,
            // bytes that stop after name give volumeUnit, distanceUnit and name from the data and
            // all the rest as declared.
            impostazioni = new Settings();
            impostazioni.volumeUnit           = in.readInt();
            impostazioni.distanceUnit         = in.readInt();
            impostazioni.name                 = in.readUTF();
            impostazioni.archived             = in.readBoolean();
            impostazioni.securityEnabled      = in.readBoolean();  
            impostazioni.password             = in.readUTF();
            impostazioni.smtpEnabled          = in.readBoolean();
            impostazioni.email                = in.readUTF();
            impostazioni.reportRecipient      = in.readUTF();
            impostazioni.smtpAddress          = in.readUTF();
            impostazioni.smtpAuthentication   = in.readBoolean();
            impostazioni.smtpUsername         = in.readUTF();
            impostazioni.smtpPassword         = in.readUTF();
            impostazioni.refuelSortAscending  = in.readBoolean();
            impostazioni.expenseSortAscending = in.readBoolean();
            impostazioni.tripSortAscending    = in.readBoolean();
            impostazioni.pageSize             = in.readInt();
            impostazioni.useDecimals          = in.readBoolean();
            impostazioni.expenseSortField     = in.readInt();
            impostazioni.refuelSortField      = in.readInt();
            impostazioni.tripSortField        = in.readInt();
            impostazioni.country              = in.readUTF();
            impostazioni.theme                = in.readInt();
            impostazioni.italianDateFormat    = in.readBoolean();
        }
        catch (Exception e){}
        finally {
            // in.close may throw IOException, which the method declares.
            if (in != null) 
                in.close();
        }
        return impostazioni;
    }

    public final byte[] toBytes() throws IOException
    {
        ByteArrayOutputStream out = null;
        DataOutputStream dos = null;
        byte[] bytes = null;
        try
        {
            out = new ByteArrayOutputStream();
            dos = new DataOutputStream(out);
            // writeUTF throws on a null String field, and on a string whose encoded form exceeds
            // 65535 bytes; the catch then leaves bytes null.
            dos.writeInt(this.volumeUnit); 
            dos.writeInt(this.distanceUnit);      
            dos.writeUTF(this.name);         
            dos.writeBoolean(this.archived);  
            dos.writeBoolean(this.securityEnabled);
            dos.writeUTF(this.password);         
            dos.writeBoolean(this.smtpEnabled);
            dos.writeUTF(this.email);
            dos.writeUTF(this.reportRecipient);         
            dos.writeUTF(this.smtpAddress);         
            dos.writeBoolean(this.smtpAuthentication);
            dos.writeUTF(this.smtpUsername);      
            dos.writeUTF(this.smtpPassword);          
            dos.writeBoolean(this.refuelSortAscending);
            dos.writeBoolean(this.expenseSortAscending);
            dos.writeBoolean(this.tripSortAscending);
            dos.writeInt(this.pageSize);      
            dos.writeBoolean(this.useDecimals);
            dos.writeInt(this.expenseSortField);
            dos.writeInt(this.refuelSortField);      
            dos.writeInt(this.tripSortField);
            dos.writeUTF(this.country);       
            dos.writeInt(this.theme);
            dos.writeBoolean(this.italianDateFormat);
            // DataOutputStream passes each write straight to out, so the array is complete here
            // without a flush.
            bytes = out.toByteArray();
        }
        catch (Exception e){}
        finally
        {
            // Closing dos also closes out, and a second close on a ByteArrayOutputStream has no
            // effect.
            if (dos != null) 
                dos.close();
            if (out != null) 
                out.close();
        }
        return bytes;
    }

}
