/*
 * Keeps Car objects as byte records in one device record store, reached through a single lazily
 * created instance. open must run before anything else. Until it does, store is null and every
 * operation fails inside its own catch: loads give null, addCar gives -1 and the rest do nothing.
 * Each Car is written with toBytes and read back with fromBytes, and the record id is copied into
 * Car.id on load. listCars enumerates the records in comparator order and loads each one by id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

public final class CarStore
{
    private RecordStore   store;
    private static CarStore  instance;
    
    private CarStore()
    {
    }
    
    /**
     * Creates the instance on the first call and returns the same one afterwards; it does not open
     * the store, so callers call open themselves.
     */
    public static final CarStore getInstance()
    {
        if (instance == null)
        {
            instance = new CarStore();
        }
        return instance;
    }
        
    /**
     * Returns null when the id has no record, the bytes fail to decode or the store is not open,
     * because every exception is caught here.
     */
    public final Car loadCar(int carId)
    {
        Car car = null;
        try
        {
            byte[] date = store.getRecord(carId);
            car = Car.fromBytes(date);
            if (car != null)
            {
                car.id = carId;
            }
        }
        catch (Exception e)
        {
        }
        return car;
    }
    
    public final int addCar(Car veicolo)
    {
        int carId = -1;
        try
        {
            final byte[] data = veicolo.toBytes();
            // The predicted id goes into the Car before addRecord runs. The value returned is the
            // id addRecord actually assigned, or -1 if encoding or adding failed.
            veicolo.id = store.getNextRecordID();
            carId = store.addRecord(data, 0, data.length);
        }
        catch (Exception e)
        {
        }
        return carId;
    }
    
    public final void updateCar(Car car)
    {
        try
        {
            byte[] data = car.toBytes();
            store.setRecord(car.id, data, 0, data.length);
        }
        catch (Exception e)
        {
        }
    }
    
    public final void deleteCar(Car car)
    {
        try
        {
            store.deleteRecord(car.id);
        }
        catch (Exception e)
        {
        }
    }

    public final Vector listCars()
    {
        Vector daTornare = null;
        try
        {
            StringKeyComparator order = new StringKeyComparator();
            // A null filter lists every record, in the order the comparator gives.
            daTornare = queryCars(null, order);
            order.closeReader();
        }
        catch (Exception e)
        {
        }
        return daTornare;
    }
    
    private Vector queryCars(RecordFilter filter, RecordComparator cmp)
    {
        Vector result = new Vector();
        try
        {
            // The enumeration is not kept updated. The Vector may hold null where loadCar failed,
            // and on an exception it holds the cars loaded so far.
            RecordEnumeration e = store.enumerateRecords(filter, cmp, false);
            byte[] data = null;
            for (; e.hasNextElement(); )
            {
                int carID = e.nextRecordId();
                result.addElement(loadCar(carID));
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
            store = RecordStore.openRecordStore("8_CarManager_Macchina", true);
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
