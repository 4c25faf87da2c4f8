/*
 * Exercises the record store the host gives MIDlets: record ids, null for empty records, deletion,
 * the next id, refusal of missing, open or closed stores, and RecordStoreUtil's saves by index.
 * The example() helper starts the example MIDlet and keeps its activity. Tests pass that activity
 * to RecordStore.init to simulate a restart, which must read back what was written before.
 */
package com.dravovex.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.connector.InvalidRecordIDException;
import app.connector.RecordStore;
import app.connector.RecordStoreException;
import app.connector.RecordStoreNotFoundException;
import app.core.RecordStoreUtil;
import example.ExampleMidlet;

import java.util.Arrays;

import org.junit.Test;

public class RecordStoreTest extends HostTestCase {
    /**
     * Set by example(); RecordStore.init needs it to reload the stores as after a restart.
     */
    private MidletActivity activity;

    private ExampleMidlet example() {
        activity = Launcher.start("example.ExampleMidlet");
        return (ExampleMidlet) AppController.getInstance().getCurrentMidlet().midlet;
    }

    @Test
    public void exampleRecordsAreReadBackAfterARestart() throws Exception {
        ExampleMidlet midlet = example();
        // The first Records run writes "run 1"; after init reloads the stores, the second run sees
        // it, adds "run 2", and the canvas echo lists both records and the store names.
        Launcher.play(activity, "menu Records");
        RecordStore.init(activity);
        Launcher.play(activity, "menu Records");
        assertEquals("records: run 1 run 2; stores: example", midlet.canvas.echo);
    }

    @Test
    public void recordsAreAddedReadSetDeletedAndCounted() throws Exception {
        example();
        RecordStore store = RecordStore.open("s", true);
        // Ids start at 1; only the slice at offset 1 with length 2, {1, 2}, is stored, as
        // getRecord shows.
        assertEquals(1, store.addRecord(new byte[] {9, 1, 2}, 1, 2));
        // A null array with length 0 still takes the next id and reads back as null.
        assertEquals(2, store.addRecord(null, 0, 0));
        assertArrayEquals(new byte[] {1, 2}, store.getRecord(1));
        assertNull(store.getRecord(2));
        store.setRecord(2, new byte[] {7}, 0, 1);
        assertEquals(1, store.getRecordSize(2));
        store.deleteRecord(1);
        assertEquals(1, store.getNumRecords());
        // The deleted id is not reused: after ids 1 and 2 the next is still 3, and this survives
        // the reopen.
        assertEquals(3, store.getNextRecordID());
        try {
            store.getRecord(1);
            fail("deleted record");
        } catch (InvalidRecordIDException e) {
        }
        store.close();
        // Re-initialising after close checks that the set record, the deletion and the next id
        // were all written out.
        RecordStore.init(activity);
        store = RecordStore.open("s", false);
        assertArrayEquals(new byte[] {7}, store.getRecord(2));
        assertEquals(3, store.getNextRecordID());
    }

    @Test
    public void missingStoresAreRefused() throws Exception {
        example();
        try {
            RecordStore.open("none", false);
            fail("no such store");
        } catch (RecordStoreNotFoundException e) {
        }
        try {
            RecordStore.deleteRecordStore("none");
            fail("no such store");
        } catch (RecordStoreNotFoundException e) {
        }
        // After the create, close and delete, no store is left, so listNames gives an empty array.
        RecordStore.open("gone", true).close();
        RecordStore.deleteRecordStore("gone");
        assertTrue(Arrays.asList(RecordStore.listNames()).isEmpty());
    }

    @Test
    public void openStoresCannotBeDeletedAndClosedOnesRefuseReads() throws Exception {
        example();
        RecordStore store = RecordStore.open("s", true);
        try {
            // Deleting a store that is still open throws a RecordStoreException.
            RecordStore.deleteRecordStore("s");
            fail("the store is open");
        } catch (RecordStoreException e) {
        }
        store.close();
        try {
            // Once the store is closed, any read throws.
            store.getNumRecords();
            fail("the store is closed");
        } catch (RecordStoreException e) {
        }
    }

    @Test
    public void savesPadMissingRecords() {
        example();
        // Writing index 2 of a new save pads the earlier indexes: index 0 exists but reads null,
        // an unknown save also reads null, and recordExists reports the save.
        RecordStoreUtil.writeRecord(new byte[] {5}, "save", 2);
        assertArrayEquals(new byte[] {5}, RecordStoreUtil.readRecord("save", 2));
        assertNull(RecordStoreUtil.readRecord("save", 0));
        assertNull(RecordStoreUtil.readRecord("other", 0));
        assertTrue(RecordStoreUtil.recordExists("save"));
    }
}
