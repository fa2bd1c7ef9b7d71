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
                object.id = id;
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
        // id takes the ID that addRecord assigns, so a failed add leaves it at -1 and the
        // failure reaches the caller.
        expense.id = store.addRecord(data, 0, data.length);
    }

    /**
     * Modify a record's binary data.
     */
    public final void updateExpense(ExpenseRecord expense) throws IOException, RecordStoreException {
        byte[] data = null;

        data = expense.toBytes();
        // id must come from an earlier getExpense or addExpense call.
        store.setRecord(expense.id, data, 0, data.length);
    }

    /**
     * Delete a record from the collection.
     */
    public final void deleteExpense(ExpenseRecord expense) {
        try {
            store.deleteRecord(expense.id);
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
            long totalLength = 0L;
            long elapsedDays = 0L;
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
            ExpenseRecord daysRow = null;
            ExpenseRecord startRow = null;
            ExpenseRecord endRow = null;
            ExpenseRecord countRow = null;
            ExpenseRecord privateRow = null;
            ExpenseRecord businessRow = null;
            ExpenseRecord lengthRow = null;
            ExpenseRecord amountRow = null;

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
                        totalLength = 0L;
                    } else if (counter == 0L) {
                        totalLength = temp.mileage;
                    } else if (counter == total - 1L) {
                        totalLength -= temp.mileage;
                    }
                    amount += temp.amount;
                    // Records with privateUse set are counted under key 146; all others are
                    // counted under key 63.
                    if (temp.privateUse) {
                        privates += 1L;
                    } else {
                        expenses += 1L;
                    }
                    counter += 1L;
                }
                // elapsedDays is stored in the entry labelled by key 141 (Days).
                elapsedDays = CommonUtils.daysBetween(startTime, endTime);

                // Entries are always added in this fixed order: start date, end date, key 141,
                // record count, the two flag counts, length, amount. carId is 1 on the two date
                // entries and 0 on the rest, and only the amount entry has privateUse set.
                startRow = new ExpenseRecord();
                startRow.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(122);
                startRow.date = startTime.getTime().getTime();
                startRow.privateUse = false;
                startRow.carId = 1;
                response.addElement(startRow);
                endRow = new ExpenseRecord();
                endRow.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(123);
                endRow.date = endTime.getTime().getTime();
                endRow.privateUse = false;
                endRow.carId = 1;
                response.addElement(endRow);
                daysRow = new ExpenseRecord();
                daysRow.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(141);
                daysRow.mileage = elapsedDays;
                daysRow.privateUse = false;
                daysRow.carId = 0;
                response.addElement(daysRow);
                countRow = new ExpenseRecord();
                countRow.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(72);
                countRow.mileage = total;
                countRow.privateUse = false;
                countRow.carId = 0;
                response.addElement(countRow);
                privateRow = new ExpenseRecord();
                privateRow.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(72)
                        + " "
                        + CarManager.getInstance()
                        .getManageResource()
                        .getString(146);
                privateRow.mileage = privates;
                privateRow.privateUse = false;
                privateRow.carId = 0;
                response.addElement(privateRow);
                businessRow = new ExpenseRecord();
                businessRow.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(72)
                        + " "
                        + CarManager.getInstance()
                        .getManageResource()
                        .getString(63);
                businessRow.mileage = expenses;
                businessRow.privateUse = false;
                businessRow.carId = 0;
                response.addElement(businessRow);
                lengthRow = new ExpenseRecord();
                lengthRow.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(93);
                lengthRow.mileage = totalLength;
                lengthRow.privateUse = false;
                lengthRow.carId = 0;
                lengthRow.carId = 0;
                response.addElement(lengthRow);
                amountRow = new ExpenseRecord();
                amountRow.extra = CarManager.getInstance()
                        .getManageResource()
                        .getString(89);
                amountRow.mileage = amount;
                amountRow.privateUse = true;
                amountRow.carId = 0;
                response.addElement(amountRow);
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
