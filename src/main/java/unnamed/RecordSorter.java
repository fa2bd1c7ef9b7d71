/*
 * Orders stored records for a record enumeration by reading one field out of each record's bytes.
 * Both records are decoded with the same layout: an int, a string, two longs, a string and a long.
 * The constructor's sort value picks which of these to compare, and its boolean picks ascending or
 * descending. The no-argument constructor sorts on the second string, ascending. Each compare call
 * replaces the shared stream field, so close only closes the stream opened last.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

public final class RecordSorter implements RecordComparator
{
    private DataInputStream stream;

    /**
     * 0 compares the first long, 1 the second string, 2 the second long and 3 the final long; any
     * other value makes every pair compare equal.
     */
    private int sortField;
    private boolean ascending;  
    /**
     * Scratch fields overwritten by every compare call, so after a call they hold the values of
     * the last pair compared.
     */
    private String primaStringa, secondaStringa;
    private long primoNumero, secondoNumero, 
                primaData, secondaData, diff;
        
    public RecordSorter(int sort, boolean filter)
    {
        stream = null;
        sortField = 0;
        primaStringa = null;
        secondaStringa = null;
        primoNumero = 0L;
        secondoNumero = 0L;
        primaData = 0L;
        secondaData = 0L;
        diff = 0L;
        sortField = sort;
        ascending = filter;
    }
    
    public RecordSorter()
    {
        stream = null;
        sortField = 0;
        primaStringa = null;
        secondaStringa = null;
        primoNumero = 0L;
        secondoNumero = 0L;
        primaData = 0L;
        secondaData = 0L;
        sortField = 1;
        ascending = true;
    }

    public final int compare(byte[] primoRecord, byte[] secondoRecord)
    {
        try
        {
            // Leading fields are read and discarded only to move the stream to the wanted field.
            switch(sortField)
            {
                case 0: // primo campo long dopo int e stringa
                    stream = new DataInputStream(new ByteArrayInputStream(primoRecord));
                    stream.readInt();
                    stream.readUTF();
                    primaData = stream.readLong();
                    stream = new DataInputStream(new ByteArrayInputStream(secondoRecord));
                    stream.readInt(); 
                    stream.readUTF();
                    secondaData = stream.readLong();
                    
                    // Example: dates 100 and 250 give a diff of -150, so ascending returns -1 and
                    // descending returns 1.
                    diff = primaData - secondaData;
                    if(diff == 0L)
                        return 0;
                    if(ascending)
                    {
                        if(diff < 0L)
                            return -1;
                        return 1;
                    }
                    if(diff < 0L)
                        return 1;
                    return -1;
    
                case 1: // stringa dopo i due campi long
                    stream = new DataInputStream(new ByteArrayInputStream(primoRecord));
                    stream.readInt();
                    stream.readUTF();
                    stream.readLong();
                    stream.readLong();
                    primaStringa = stream.readUTF();
                    stream = new DataInputStream(new ByteArrayInputStream(secondoRecord));
                    stream.readInt(); 
                    stream.readUTF();
                    stream.readLong();
                    stream.readLong();
                    secondaStringa = stream.readUTF();
                    
                    // Descending swaps the operands rather than negating the result. With "b"
                    // first and "a" second, ascending returns 1 and descending returns -1.
                    if(ascending)
                    {
                        int c = primaStringa.compareTo(secondaStringa);
                        if(c < 0)
                            return -1;
                        if(c == 0)
                            return 0;
                        return 1;
                    }
                    int c = secondaStringa.compareTo(primaStringa);
                    if(c < 0)
                        return -1;
                    if(c == 0)
                        return 0;
                    return 1;
                
                case 2: // secondo campo long
                    stream = new DataInputStream(new ByteArrayInputStream(primoRecord));
                    stream.readInt();
                    stream.readUTF();
                    stream.readLong();
                    primoNumero = stream.readLong();
                    stream = new DataInputStream(new ByteArrayInputStream(secondoRecord));
                    stream.readInt(); 
                    stream.readUTF();
                    stream.readLong();
                    secondoNumero = stream.readLong();
                    
                    diff = primoNumero - secondoNumero;
                    if(diff == 0L)
                        return 0;
                    if(ascending)
                    {
                        if(diff < 0L)
                            return -1;
                        return 1;
                    }
                    // In descending order a positive diff falls through to the break and reaches
                    // the final return -1, matching cases 0 and 3.
                    if(diff < 0L)
                        return 1;
                    break;
                
                case 3: // campo long dopo la stringa
                    stream = new DataInputStream(new ByteArrayInputStream(primoRecord));
                    stream.readInt();
                    stream.readUTF();
                    stream.readLong();
                    stream.readLong();
                    stream.readUTF();
                    primoNumero = stream.readLong();
                    stream = new DataInputStream(new ByteArrayInputStream(secondoRecord));
                    stream.readInt();
                    stream.readUTF();
                    stream.readLong();
                    stream.readLong();
                    stream.readUTF();
                    secondoNumero = stream.readLong();

                    diff = primoNumero - secondoNumero;
                    if (diff == 0L)
                        return 0;
                    if (ascending)
                    {
                        if (diff < 0L)
                            return -1;
                        return 1;
                    }
                    if (diff < 0L)
                        return 1;
                    return -1;

                default:
                    return 0;
            }
        }
        catch(Exception e)
        {
            // A record too short or malformed for the chosen field ends here and is treated as
            // equal to the other record.
            return 0;
        }
        return -1;
    }
    
    /**
     * Any IOException from closing the stream reaches the caller.
     */
    public final void close() throws Exception
    {
        if(stream != null)
            stream.close();
    }
                
}
