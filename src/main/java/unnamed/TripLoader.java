/*
 * Stores the expense records of one trip in a record store of their own, named by a fixed prefix
 * plus the trip id, and keeps one loader per trip id in a static cache. After getInstance returns
 * a loader, open must be called before loads, adds, updates, searches or summaries can reach the
 * store. delete drops the loader from the cache and removes its store. Searches build a date
 * filter and an ordering comparator, run them over an enumeration and close both afterwards.
 * summarizeTrips reduces the matching records to a fixed list of seven labelled Expense rows.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.braviNix.CarManager;

public final class TripLoader
{
    /**
     * Null until open succeeds, and every store call before then fails inside its catch.
     */
    private RecordStore   store;
    /**
     * For trip 12 this is the fixed prefix followed by "12", so each trip gets a separate store.
     */
    private String storeName;

    public int tripId;

    /**
     * The loader returned by the latest getInstance call, for any trip id.
     */
    private static TripLoader instance;
    /**
     * Created on the first getInstance call and shared by every trip id, with entries matched by
     * tripId.
     */
    private static Vector instances = null;

    private TripLoader(int tripId)
    {
        this.tripId = tripId;
        storeName = "8_CarManager_Viaggio".concat(Integer.toString(tripId));
    }
    
    /**
     * Looks up a cached loader by tripId, creating and caching one if none is found. The returned
     * loader is also kept in instance.
     */
    public static final TripLoader getInstance(int tripId)
    {
        // Linear search. With ids 4 and 9 cached, asking for 9 returns the second entry, and
        // asking for 5 appends a new loader.
        if (instances != null)
        {
            TripLoader tripStore = null;
            boolean found = false;
            int size = instances.size();
            for (int i = 0; i < size; i++)
            {
                tripStore = (TripLoader)instances.elementAt(i);
                if (tripStore.tripId == tripId)
                {
                    found = true;
                    instance = tripStore ;      
                    break;
                }
            }            
            if (!found)
            {             
                instance = new TripLoader(tripId);
                instances.addElement(instance);
            }   
        }        
        else
        {
            instances = new Vector();
            instance = new TripLoader(tripId);
            instances.addElement(instance);
        }
        return instance;
    }
    
    /**
     * Returns null if the record is missing, fails to decode or the store is not open. The record
     * id is copied onto the Expense so later updates and deletes address the same record.
     */
    public final Expense loadTrip(int Id)
    {
        Expense trip = null;
        try {
            byte[] date = store.getRecord(Id);
            trip = Expense.fromBytes(date);
            if (trip != null)
                trip.id = Id;
        }
        catch (Exception e){
        }
        return trip;
    }
    
    public final void addTrip(Expense trip) throws IOException, RecordStoreException
    {
        final byte[] data = trip.toBytes();
        // Takes the id that addRecord assigns, so trip.id matches the stored record and a
        // failed add, which reaches the caller, leaves it unchanged.
        trip.id = store.addRecord(data, 0, data.length);
    }    

    /**
     * Unlike deleteTrip, failures here reach the caller.
     */
    public final void updateTrip(Expense trip) throws IOException, RecordStoreException
    {
        byte[] data = trip.toBytes();
        // trip.id must be an existing record id, such as one set by loadTrip or addTrip.
        store.setRecord(trip.id, data, 0, data.length);
    }    

    /**
     * Failures, including an unknown id or an unopened store, are caught and ignored.
     */
    public final void deleteTrip(Expense trip)
    {
        try {
            store.deleteRecord(trip.id);
        }
        catch (Exception e){
        }
    }

    /**
     * Returns null rather than an empty Vector if building the comparator or the filter throws.
     */
    public final Vector searchTripsByDate(Calendar date, int type, int sort, boolean order)
    {
        Vector result = null;
        try {
            // sort and order go straight to the comparator, while date and type configure the
            // filter.
            RecordOrderComparator sorter = new RecordOrderComparator(sort, order);
            RecordDateFilter filter = new RecordDateFilter(date, type);
            result = queryTrips(filter, sorter);
            filter.close();
            sorter.closeStream();
        }
        catch (Exception e){
        }
        return result;
    }

    public final Vector searchTrips(ReportCriteria criteria)
    {
        Vector result = null;
        try {
            RecordDateFilter filter = null;
            // Without a range, only endDate is used, with filter type 3.
            if (  criteria.useRange  )
            {
                filter = new RecordDateFilter(criteria.startDate, criteria.endDate);
            }    
            else
            {
                filter = new RecordDateFilter(criteria.endDate, 3); 
            }    
            // Sort 3, descending. The summary only takes the earliest and latest dates plus counts
            // and sums, so this order does not change its rows.
            RecordOrderComparator sorter = new RecordOrderComparator(3, false); 
            result = summarizeTrips(filter, sorter, criteria);
            filter.close();
            sorter.closeStream();
        }
        catch (Exception e){
        }
        return result;
    }

    public final Vector listTrips(ReportCriteria criteria)
    {
        Vector result = null;
        try {
            RecordDateFilter filter = null;
            if (  criteria.useRange  )
            {
                filter = new RecordDateFilter(criteria.startDate, criteria.endDate);
            }    
            else
            {
                filter = new RecordDateFilter(criteria.endDate, 3); 
            }    
            // Ordered by sort value 0, ascending.
            RecordOrderComparator sorter = new RecordOrderComparator(0, true);
            result = queryTrips(filter, sorter);
            filter.close();
            sorter.closeStream();
        }
        catch (Exception e){
        }
        return result;    
    }

    /**
     * Each entry is a Expense loaded by id, in comparator order. It may be null where a record
     * fails to decode.
     */
    private Vector queryTrips(RecordFilter filter, RecordComparator cmp)
    {
        Vector result = new Vector();
        try
        {
            // The enumeration is not kept updated, so the ids are fixed when it is built.
            RecordEnumeration e = store.enumerateRecords(filter, cmp, false);
            byte[] data = null;
            for (; e.hasNextElement(); )
            {
                int tripID = e.nextRecordId();
                result.addElement(loadTrip(tripID));
            }
            e.destroy();
        }
        catch (Exception e)
        {
        }
        return result;
    }
    
    /**
     * Builds one pass of totals over the matching trips. The output order is fixed: earliest date,
     * latest date, elapsed days, count, private count, business count, total amount.
     */
    private Vector summarizeTrips(RecordFilter filter, RecordComparator cmp, ReportCriteria criteria)
    {
        Vector result = new Vector();
        try
        {
            RecordEnumeration e = store.enumerateRecords(filter, cmp, false);
            byte[] data = null;
            Expense trip = null, initDate = null, finishDate = null;
            Expense summary = null;
            long elapsedDays = 0L, totalFuel = 0L, d = 0L, r = 0L, nr = 0L, amount = 0, numRecords = 0;
            int ix = 0;
            // With no matching records the loop and all rows are skipped and an empty Vector is
            // returned.
            if ( e.numRecords() > 0 )
            {
                numRecords = e.numRecords();
                Calendar earliest = Calendar.getInstance();
                Calendar latest = Calendar.getInstance();
                Calendar tripDate = Calendar.getInstance();
                for (; e.hasNextElement(); ix++)
                {
                    // If a trip fails to load, trip.date throws. Rows are only added after the
                    // loop, so the catch then returns an empty Vector.
                    trip = loadTrip(e.nextRecordId());
    
                    tripDate.setTime( new Date(trip.date) );
                    // The first trip seeds both earliest and latest. For example, trips dated the
                    // 3rd, 1st and 7th leave earliest at the 1st and latest at the 7th.
                    if ( ix == 0 ){
                        earliest.setTime( tripDate.getTime() );
                        latest.setTime( tripDate.getTime() );
                    }
                    if (  tripDate.before(earliest) )
                        earliest.setTime( tripDate.getTime() );    
                    if (  tripDate.after(latest) )
                        latest.setTime( tripDate.getTime() );    
                    // r counts trips marked for private use and nr the rest. For example, three
                    // trips with privateUse true, false and true give r 2 and nr 1.
                    amount += trip.amount;
                    if( trip.privateUse )
                        r +=1L;
                    else
                        nr +=1L;
                }
    
                // calcola numero di giorni tra la data minima e la massima
                elapsedDays = CommonUtils.daysBetween(earliest, latest);
                // Date rows carry carId 1 and the date in date. Numeric rows carry carId 0 and
                // their value in endKm.
                summary = new Expense();
                summary.notes = CarManager.getInstance().getManageResource().getString(122);
                summary.date = earliest.getTime().getTime();
                summary.privateUse = false;
                summary.carId = 1;
                result.addElement(summary);         
              
                summary = new Expense();
                summary.notes = CarManager.getInstance().getManageResource().getString(123);
                summary.date = latest.getTime().getTime();
                summary.privateUse = false;
                summary.carId = 1;
                result.addElement(summary);
                
                summary = new Expense();
                summary.notes = CarManager.getInstance().getManageResource().getString(141);
                summary.endKm = elapsedDays;
                summary.privateUse = false;
                summary.carId = 0;
                result.addElement(summary);
                
                summary = new Expense();
                summary.notes = CarManager.getInstance().getManageResource().getString(73);
                summary.endKm = numRecords;
                summary.privateUse = false;
                summary.carId = 0;
                result.addElement(summary);

                // Private-use count row, labelled by resource string 73 joined to string 144 with
                // a space.
                summary = new Expense();
                summary.notes = CarManager.getInstance().getManageResource().getString(73) + " " + 
                            CarManager.getInstance().getManageResource().getString(144);
                summary.endKm = r;
                summary.privateUse = false;
                summary.carId = 0;
                result.addElement(summary);
                
                // Count of the remaining trips, labelled by string 73 joined to string 63.
                summary = new Expense();
                summary.notes = CarManager.getInstance().getManageResource().getString(73) + " " + 
                            CarManager.getInstance().getManageResource().getString(63);
                summary.endKm = nr;
                summary.privateUse = false;
                summary.carId = 0;
                result.addElement(summary);

                // Sum of amount over every matching trip.
                summary = new Expense();
                summary.notes = CarManager.getInstance().getManageResource().getString(93);
                summary.endKm = amount;
                summary.privateUse = false;
                summary.carId = 0;
                summary.carId = 0;
                result.addElement(summary);
              } // if ( e.numRecords() > 0 )
            // destroy is reached only when nothing above throws.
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
            // Passing true creates the store if it does not exist yet.
            store = RecordStore.openRecordStore(storeName, true);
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
    
    /**
     * Removes this loader from the cache, then closes and deletes its store. Nothing happens if
     * the store was never opened.
     */
    public final void delete()
    {
        try
        {
            if (store != null) 
            {
                // The loader leaves the cache before closing, so a failed close or delete still
                // leaves it out of the cache.
                instances.removeElement(this);
                store.closeRecordStore();
                // MIDP refuses to delete a store that is still open, so it is closed first; any
                // failure is caught and ignored.
                RecordStore.deleteRecordStore(storeName);
            }
        }
        catch (Exception e)
        {
        }
    }    

}
