package com.dravovex.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.connector.ConnectionLostException;
import app.connector.Connector;
import app.connector.ConnectorException;
import app.connector.StateException;
import app.core.RecordStoreUtil;
import example.ExampleMidlet;

import java.util.Arrays;

import org.junit.Test;

public class RecordStoreTest extends HostTestCase {
    private MidletActivity activity;

    private ExampleMidlet example() {
        activity = Launcher.start("example.ExampleMidlet");
        return (ExampleMidlet) AppController.getInstance().getCurrentMidlet().context;
    }

    @Test
    public void exampleRecordsAreReadBackAfterARestart() throws Exception {
        ExampleMidlet midlet = example();
        Launcher.play(activity, "menu Records");
        Connector.init(activity);
        Launcher.play(activity, "menu Records");
        assertEquals("records: run 1 run 2; stores: example", midlet.canvas.echo);
    }

    @Test
    public void recordsAreAddedReadSetDeletedAndCounted() throws Exception {
        example();
        Connector store = Connector.open("s", true);
        assertEquals(1, store.read(new byte[] {9, 1, 2}, 1, 2));
        assertEquals(2, store.read(null, 0, 0));
        assertArrayEquals(new byte[] {1, 2}, store.readBlock(1));
        assertNull(store.readBlock(2));
        store.writeBlock(2, new byte[] {7}, 0, 1);
        assertEquals(1, store.skip(2));
        store.seek(1);
        assertEquals(1, store.getPosition());
        assertEquals(3, store.sync());
        try {
            store.readBlock(1);
            fail("deleted record");
        } catch (ConnectionLostException e) {
        }
        store.close();
        Connector.init(activity);
        store = Connector.open("s", false);
        assertArrayEquals(new byte[] {7}, store.readBlock(2));
        assertEquals(3, store.sync());
    }

    @Test
    public void missingStoresAreRefused() throws Exception {
        example();
        try {
            Connector.open("none", false);
            fail("no such store");
        } catch (StateException e) {
        }
        try {
            Connector.disconnect("none");
            fail("no such store");
        } catch (StateException e) {
        }
        Connector.open("gone", true).close();
        Connector.disconnect("gone");
        assertTrue(Arrays.asList(Connector.listNames()).isEmpty());
    }

    @Test
    public void openStoresCannotBeDeletedAndClosedOnesRefuseReads() throws Exception {
        example();
        Connector store = Connector.open("s", true);
        try {
            Connector.disconnect("s");
            fail("the store is open");
        } catch (ConnectorException e) {
        }
        store.close();
        try {
            store.getPosition();
            fail("the store is closed");
        } catch (ConnectorException e) {
        }
    }

    @Test
    public void savesPadMissingRecords() {
        example();
        RecordStoreUtil.writeRecord(new byte[] {5}, "save", 2);
        assertArrayEquals(new byte[] {5}, RecordStoreUtil.readRecord("save", 2));
        assertNull(RecordStoreUtil.readRecord("save", 0));
        assertNull(RecordStoreUtil.readRecord("other", 0));
        assertTrue(RecordStoreUtil.recordExists("save"));
    }
}
