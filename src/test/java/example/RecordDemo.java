/*
 * Opens or creates the "example" store and adds one record per call. It reads back every record ID
 * below the next free one, closes the store and appends the names of all stores, all in one text
 * line for the canvas.
 */
package example;

import app.connector.RecordStore;
import app.connector.RecordStoreException;

/**
 * The record store screen: adds a record for this run, reads every record back and lists the
 * stores.
 */
class RecordDemo {
    static String run() throws RecordStoreException {
        RecordStore store = RecordStore.open("example", true);
        int count = store.getNumRecords();
        // With 3 records already stored the new record is "run 4"; the string length is used as
        // the byte count.
        store.addRecord(("run " + (count + 1)).getBytes(), 0, ("run " + (count + 1)).length());
        StringBuilder text = new StringBuilder("records:");
        // IDs run from 1 up to getNextRecordID minus one, in ascending order.
        for (int id = 1; id < store.getNextRecordID(); id++) {
            text.append(' ').append(new String(store.getRecord(id)));
        }
        // Closed before the names are listed; the listing reads no records.
        store.close();
        text.append("; stores:");
        for (String name : RecordStore.listNames()) {
            text.append(' ').append(name);
        }
        return text.toString();
    }
}
