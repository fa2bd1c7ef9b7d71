package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps one shared instance for the category record store. Call open() before use.
 */
public final class CategoryStore
{
    private RecordStore   store;
    private static CategoryStore  instance;
    
    private CategoryStore()
    {
    }
    
    public static final CategoryStore getInstance()
    {
        if (instance == null)
        {
            instance = new CategoryStore();
        }
        return instance;
    }
    
    /** 
     * carica una categoria dallo storage 
     * @param Id id della categoria nel record store
     * @return TextRecord categoria letta
     */
    public final TextRecord loadCategory(int Id)
    {
        TextRecord trec = null;
        try {
            byte[] date = store.getRecord(Id);
            // On a missing record or a decoding error, the catch clause forces the result to null.
            // The index is taken from the store id.
            trec = TextRecord.fromBytes(date);
            if (trec != null)
                trec.index = Id;
        }
        catch (Exception e){
            trec=null;
        }
        return trec;
    }

    /** 
     * aggiunge una categoria nello storage 
     * @param categoria TextRecord da aggiungere
     */
    public final void addCategory(TextRecord categoria) throws IOException, RecordStoreException
    {
        final byte[] data = categoria.toBytes();
        // Taken before addRecord so that the index equals the id the record receives.
        categoria.index = store.getNextRecordID();
        store.addRecord(data, 0, data.length);            
    }

    /** 
     * aggiorna una categoria nello storage 
     * @param rec TextRecord da aggiornare
     */
    public final void updateCategory(TextRecord rec)
    {
        try {
            byte[] data = rec.toBytes();
            store.setRecord(rec.index, data, 0, data.length);
        }
        catch (Exception e){
        }        
    }

    /** 
     * cancella una categoria nello storage 
     * @param rec TextRecord da cancellare
     */
    public final void deleteCategory(TextRecord rec)
    {
        try {
            store.deleteRecord(rec.index);
        }
        catch (Exception e){
        }
    }

    /** 
     * Elenca tutte le categorie nello storage 
     * @return Vector delle categorie
     */
    public final Vector listCategories()
    {
        // Returns null only if an exception escapes before queryCategories returns. An empty store
        // gives an empty Vector.
        Vector daTornare = null;
        try
        {
            StringRecordComparator daOrdinare = new StringRecordComparator();
            daTornare = queryCategories(null, daOrdinare);
            // Closed after the query because the comparator reads records while the enumeration is
            // built.
            daOrdinare.closeStream();
        }
        catch (Exception e)
        {
        }
        return daTornare;
    }
    
    /** 
     * interroga le categorie nello storage 
     * @param filter filtro utilizzato
     * @param cmp comparatore/ordinatore usato
     * @return Vector
     */
    private Vector queryCategories(RecordFilter filter, RecordComparator cmp)
    {
        Vector result = new Vector();
        try
        {
            RecordEnumeration e = store.enumerateRecords(filter, cmp, false);
            byte[] data = null;
            for (; e.hasNextElement(); )
            {
                int pEid = e.nextRecordId();
                // Entries can be null when a record fails to load.
                result.addElement(loadCategory(pEid));
            }
            e.destroy();
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public final void open()
    {
        try
        {
            // Keep this store name unchanged; a different name opens a different, empty store.
            store = RecordStore.openRecordStore("8_CarManager_Catogoria", true);
        }
        catch (Exception e)
        {
        }
    }

    public final void close()
    {
        try
        {
            if (store != null) 
                store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }    

}
