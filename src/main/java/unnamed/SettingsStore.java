/*
 * Wraps one record store of Settings records behind a lazily created shared instance. open must be
 * called before any read or write. Until then store is null and every method fails silently:
 * getSetting returns null and isEmpty returns true.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Record store holding the application settings.
 */
public final class SettingsStore {

    private static SettingsStore instance;
    private RecordStore store;

    private SettingsStore() {
    }

    /**
     * Singleton instantiation.
     */
    public static final SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * Read a record and instantiate a Settings object.
     */
    public final Settings getSetting(int id) {
        Settings object = null;

        try {
            byte[] data = null;

            data = store.getRecord(id);
            object = Settings.fromBytes(data);
            if (object != null) {
                object.recordId = id;
            }
        } catch (Exception e) {
        }

        return object;
    }

    /**
     * Insert a new record into the collection.
     */
    public final void addSetting(Settings impostazione) {
        try {
            byte[] data = null;

            data = impostazione.toBytes();
            // recordId is set from getNextRecordID before addRecord runs, because that is the ID
            // the following addRecord assigns. If addRecord throws, recordId still holds that
            // value.
            impostazione.recordId = store.getNextRecordID();
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
        }
    }

    /**
     * Modify a record's binary data.
     */
    public final void updateSetting(Settings impostazione) {
        try {
            byte[] data = null;

            data = impostazione.toBytes();
            // recordId must come from getSetting or addSetting, or a different record is
            // overwritten.
            store.setRecord(impostazione.recordId, data, 0, data.length);
        } catch (Exception e) {
        }
    }

    /**
     * Open the record store.
     */
    public final void open() {
        try {
            store = RecordStore.openRecordStore("8_CarManager_Impostazione", true);
        } catch (Exception e) {
        }
    }

    /**
     * Close the record store.
     */
    public final void close() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Detect if the collection contains any records.
     */
    public final boolean isEmpty() {
        // The result starts as true, so an unopened store or a failed count reports empty.
        boolean response = true;

        try {
            if (store.getNumRecords() > 0) {
                response = false;
            }
        } catch (Exception e) {
        }

        return response;
    }
}
