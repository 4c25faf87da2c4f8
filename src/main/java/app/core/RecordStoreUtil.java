package app.core;

import app.connector.RecordStore;
import app.connector.RecordStoreException;
import app.connector.PermissionException;
import app.connector.RecordStoreNotFoundException;

public final class RecordStoreUtil {
  /**
   * Stores data as record recordId+1, since caller IDs are 0-based. Every exception is printed and
   * swallowed, so a failed write is silent to the caller.
   */
  public static void writeRecord(byte[] data, String name, int recordId) {
    // Adjust record ID to 1-based indexing
    recordId++;
    try {
      // Open record store
      RecordStore store = RecordStore.open(name, true);
      if (store != null) {
        // Pad existing records if needed
        int currentRecords = store.getNumRecords();
        // Pads the store up to recordId entries before writing. For example, position 2 and caller
        // ID 4 give three pad calls.
        while (currentRecords < recordId) {
          store.addRecord(null, 0, 0);
          currentRecords++;
        }

        // Write the data
        store.setRecord(recordId, data, 0, data.length);
        store.close();
      }
    } catch (PermissionException e) {
      e.printStackTrace();
    } catch (RecordStoreNotFoundException e) {
      e.printStackTrace();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
  }

  /**
   * Exact, case-sensitive match against listNames().
   */
  public static boolean recordExists(String name) {
    // Check if record store exists by name
    boolean exists = false;
    String[] storeNames = RecordStore.listNames();
    for (int i = 0; i < storeNames.length; i++) {
      if (storeNames[i].equals(name)) {
        exists = true;
        break;
      }
    }
    return exists;
  }

  /**
   * Returns null when the store holds fewer than recordId+1 records or on any exception;
   * RecordStoreNotFoundException is the only one not printed.
   */
  public static byte[] readRecord(String name, int recordId) {
    // Adjust record ID to 1-based indexing
    recordId++;
    try {
      // Open record store
      RecordStore store = RecordStore.open(name, false);
      if (store != null && store.getNumRecords() >= recordId) {
        // Read the record
        byte[] data = store.getRecord(recordId);
        store.close();
        return data;
      } else {
        return null;
      }
    } catch (PermissionException e) {
      e.printStackTrace();
    } catch (RecordStoreNotFoundException e) {
      return null;
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
    return null;
  }
}
