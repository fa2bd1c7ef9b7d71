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

/**
 * Per-car expense record store.
 */
public final class ExpenseStore {

    /**
     * This holds whichever store the latest forCar call returned, for any car.
     */
    private static ExpenseStore instance;
    private RecordStore store;
    private String storeName;
    public int carId;
    /**
     * This list holds at most one ExpenseStore per car id. It is created lazily on the first
     * forCar call.
     */
    private static Vector instances = null;

    private ExpenseStore(int carId) {
        this.carId = carId;
        // Each car gets its own record store. For example, car 12 uses "8_CarManager_Spesa12".
        this.storeName = new StringBuffer().append("8_CarManager_Spesa")
                .append(Integer.toString(carId))
                .toString();
    }

    /**
     * Find an existing shared collection instance, or else create a new one.
     */
    public static final ExpenseStore forCar(int id) {
        // A new instance is not opened here. Callers must call open() before any record method;
        // otherwise store is null, addExpense and updateExpense throw and every other method
        // fails silently.
        if (instances != null) {
            int index = 0;
            ExpenseStore temp = null;
            boolean found = false;

            while (index < instances.size()) {
                temp = (ExpenseStore) instances.elementAt(index);

                if (temp.carId == id) {
                    found = true;
                    instance = temp;
                    break;
                }
                index++;
            }

            if (!found) {
                instance = new ExpenseStore(id);
                instances.addElement(instance);
            }
        } else {
            instances = new Vector();
            instance = new ExpenseStore(id);
            instances.addElement(instance);
        }

        return instance;
    }

    /**
     * Read a record and instantiate an ExpenseRecord object.
     */
    public final ExpenseRecord getExpense(int id) {
        ExpenseRecord object = null;

        try {
            byte[] data = null;

            data = store.getRecord(id);
            object = ExpenseRecord.fromBytes(data);
            if (object != null) {
                // The record ID is stored on the entry so that later update and delete calls can
                // find the record.
                object.remoteId = id;
            }
        } catch (Exception e) {
        }

        return object;
    }

    /**
     * Insert a new record into the collection.
     */
    public final void addExpense(ExpenseRecord expense) throws IOException, RecordStoreException {
        byte[] data = null;

        data = expense.toBytes();
        // remoteId takes the ID that addRecord assigns, so a failed add leaves it at -1 and the
        // failure reaches the caller.
        expense.remoteId = store.addRecord(data, 0, data.length);
    }

    /**
     * Modify a record's binary data.
     */
    public final void updateExpense(ExpenseRecord expense) throws IOException, RecordStoreException {
        byte[] data = null;

        data = expense.toBytes();
        // remoteId must come from an earlier getExpense or addExpense call.
        store.setRecord(expense.remoteId, data, 0, data.length);
    }

    /**
     * Delete a record from the collection.
     */
    public final void deleteExpense(ExpenseRecord expense) {
        try {
            store.deleteRecord(expense.remoteId);
        } catch (Exception e) {
        }
    }

    /**
     * Query expense records for a period, sorted by the given criteria.
     */
    public final Vector queryPeriod(Calendar q, int limitMode, int criteria, boolean secondSwap) {
        Vector response = null;
        ExpenseRecordFilter searchFilter = null;
        RecordSorter sorter = null;

        // This returns null only when building the filter or sorter throws. enumerate catches its
        // own errors and returns an empty Vector, so the readers are still closed.
        try {
            sorter = new RecordSorter(criteria, secondSwap);
            searchFilter = new ExpenseRecordFilter(q, limitMode);
            response = enumerate(searchFilter, sorter);
            searchFilter.closeReader();
            sorter.close();
        } catch (Exception e) {
        }

        return response;
    }

    /**
     * Query transaction records for a specific category.
     */
    public final Vector queryCategory(String category) {
        Vector response = null;
        ExpenseRecordFilter searchFilter = null;

        try {
            searchFilter = new ExpenseRecordFilter(category);
            response = this.enumerate(searchFilter, null);
            searchFilter.closeReader();
        } catch (Exception e) {
        }

        return response;
    }

    /**
     * Query transaction records with a given filter and return the summary data.
     */
    public final Vector queryReport(ReportCriteria criteria) {
        Vector response = null;
        ExpenseRecordFilter searchFilter = null;
        RecordSorter sorter = null;

        try {
            searchFilter = (criteria.useRange
                    ? new ExpenseRecordFilter(criteria.startDate, criteria.endDate)
                    : new ExpenseRecordFilter(criteria.endDate, 3));
            sorter = new RecordSorter(3, false);
            response = this.buildSummary(searchFilter, sorter, criteria);
            searchFilter.closeReader();
            sorter.close();
        } catch (Exception e) {
        }

        return response;
    }

    /**
     * Query transaction records for a listing.
     */
    public final Vector queryList(ReportCriteria criteria) {
        Vector response = null;
        ExpenseRecordFilter searchFilter = null;
        RecordSorter sorter = null;

        try {
            searchFilter = (criteria.useRange
                    ? new ExpenseRecordFilter(criteria.startDate, criteria.endDate)
                    : new ExpenseRecordFilter(criteria.endDate, 3));
            sorter = new RecordSorter(0, true);
            response = this.enumerate(searchFilter, sorter);
            searchFilter.closeReader();
            sorter.close();
        } catch (Exception e) {
        }

        return response;
    }

    /**
     * Query transaction records with a filter to collect them in a list.
     */
    private Vector enumerate(RecordFilter filterInstance, RecordComparator sortInstance) {
        ExpenseRecord temp = null;
        Vector response = new Vector();
        int id = 0;
        RecordEnumeration enumerator = null;

        try {
            // With keepUpdated false, the enumeration is a snapshot. Records changed during
            // iteration are not seen.
            enumerator = store.enumerateRecords(filterInstance, sortInstance, false);

            while (enumerator.hasNextElement()) {
                id = enumerator.nextRecordId();
                temp = this.getExpense(id);
                // getExpense returns null when a read fails, and that null is still added. Callers
                // must handle null elements.
                response.addElement(temp);
            }
            enumerator.destroy();
        } catch (Exception e) {
        }

        return response;
    }

    /**
     * Query transaction records with a filter and return summary entries
     * (period, day count, record counts, length and paid total).
     */
    private Vector buildSummary(RecordFilter filterInstance, RecordComparator sortInstance, ReportCriteria criteria) {
        Vector response = new Vector();

        try {
            long totalDays = 0L;
            long totalPaid = 0L;
            long expenses = 0L;
            long privates = 0L;
            long counter = 0L;
            long total = 0L;
            int id = 0;
            RecordEnumeration enumerator = null;
            ExpenseRecord temp = null;
            long amount = 0L;
            Calendar startTime = null;
            Calendar endTime = null;
            Date tempTime = null;
            Calendar tempCalendar = null;
            ExpenseRecord foo0 = null;
            ExpenseRecord foo1 = null;
            ExpenseRecord foo2 = null;
            ExpenseRecord foo3 = null;
            ExpenseRecord foo4 = null;
            ExpenseRecord foo5 = null;
            ExpenseRecord foo6 = null;
            ExpenseRecord foo7 = null;

            // Summary entries are added only after the loop. A failure partway through, or a
            // filter that matches no records, gives an empty Vector.
            enumerator = store.enumerateRecords(filterInstance, sortInstance, false);
            total = enumerator.numRecords();
            startTime = Calendar.getInstance();
            endTime = Calendar.getInstance();
            tempCalendar = Calendar.getInstance();
            if (enumerator.numRecords() > 0) {
                while (enumerator.hasNextElement()) {
                    id = enumerator.nextRecordId();
                    temp = this.getExpense(id);
                    tempTime = new Date(temp.date);
                    tempCalendar.setTime(tempTime);
                    // The first record sets both the start and end dates, so the min and max
                    // comparisons start from a real date.
                    if (counter == 0L) {
                        startTime.setTime(tempCalendar.getTime());
                        endTime.setTime(tempCalendar.getTime());
                    }
                    if (tempCalendar.before(startTime)) {
                        startTime.setTime(tempCalendar.getTime());
                    }
                    if (tempCalendar.after(endTime)) {
                        endTime.setTime(tempCalendar.getTime());
                    }
                    // With one record the length is 0. Otherwise it is the first record's mileage
                    // minus the last one's, and records in between are ignored; 15000 first and
                    // 14200 last give 800.
                    if (total == 1L) {
                        totalDays = 0L;
                    } else if (counter == 0L) {
                        totalDays = temp.mileage;
                    } else if (counter == total - 1L) {
                        totalDays -= temp.mileage;
                    }
                    amount += temp.amount;
                    // Records with income set are counted under key 146; all others are counted
                    // under key 63.
                    if (temp.income) {
                        privates += 1L;
                    } else {
                        expenses += 1L;
                    }
                    counter += 1L;
                }
                // totalPaid is stored in the entry labelled by key 141.
                totalPaid = CommonUtils.daysBetween(startTime, endTime);

                // Entries are always added in this fixed order: start date, end date, key 141,
                // record count, the two flag counts, length, amount. carId is 1 on the two date
                // entries and 0 on the rest, and only the amount entry has income set.
                foo1 = new ExpenseRecord();
                foo1.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(122);
                foo1.date = startTime.getTime().getTime();
                foo1.income = false;
                foo1.carId = 1;
                response.addElement(foo1);
                foo2 = new ExpenseRecord();
                foo2.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(123);
                foo2.date = endTime.getTime().getTime();
                foo2.income = false;
                foo2.carId = 1;
                response.addElement(foo2);
                foo0 = new ExpenseRecord();
                foo0.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(141);
                foo0.mileage = totalPaid;
                foo0.income = false;
                foo0.carId = 0;
                response.addElement(foo0);
                foo3 = new ExpenseRecord();
                foo3.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(72);
                foo3.mileage = total;
                foo3.income = false;
                foo3.carId = 0;
                response.addElement(foo3);
                foo4 = new ExpenseRecord();
                foo4.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(72)
                        + " "
                        + CarManager.getInstance()
                        .getManageResource()
                        .getString(146);
                foo4.mileage = privates;
                foo4.income = false;
                foo4.carId = 0;
                response.addElement(foo4);
                foo5 = new ExpenseRecord();
                foo5.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(72)
                        + " "
                        + CarManager.getInstance()
                        .getManageResource()
                        .getString(63);
                foo5.mileage = expenses;
                foo5.income = false;
                foo5.carId = 0;
                response.addElement(foo5);
                foo6 = new ExpenseRecord();
                foo6.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(93);
                foo6.mileage = totalDays;
                foo6.income = false;
                foo6.carId = 0;
                foo6.carId = 0;
                response.addElement(foo6);
                foo7 = new ExpenseRecord();
                foo7.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(89);
                foo7.mileage = amount;
                foo7.income = true;
                foo7.carId = 0;
                response.addElement(foo7);
            }
            enumerator.destroy();
        } catch (Exception e) {
        }

        return response;
    }

    /**
     * Open the record store, creating it if necessary.
     */
    public final void open() {
        try {
            // Passing true creates the store if it is missing. If opening fails, store stays as it
            // was and the error is swallowed.
            this.store = RecordStore.openRecordStore(this.storeName, true);
        } catch (Exception e) {
        }
    }

    /**
     * If record store is open, shutdown.
     */
    public final void close() {
        try {
            if (this.store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Destroy the current record store.
     */
    public final void deleteStore() {
        try {
            if (this.store != null) {
                instances.removeElement(this);
                // The store must be closed before deleteRecordStore, which throws while the store
                // is still open.
                store.closeRecordStore();
                RecordStore.deleteRecordStore(this.storeName);
            }
        } catch (Exception e) {
        }
    }
}
