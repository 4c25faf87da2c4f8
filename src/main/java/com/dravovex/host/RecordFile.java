/*
 * Keeps one store's records in a TreeMap from id to bytes and rewrites the whole file after every
 * change, so after each successful call the file matches memory. The constructor loads an existing
 * file or writes an empty one. RecordStoreManager counts opens in openCount and drops the store
 * when close brings the count to zero. Every record access first checks that count.
 */
package com.dravovex.host;

import app.connector.InvalidRecordIDException;
import app.connector.RecordStore;
import app.connector.RecordStoreException;
import app.connector.RecordStoreNotOpenException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * One record store. Records have ids from 1 up; an id is never given twice. Every change is
 * written to the store's file at once: the next id, the record count, then each id, length and
 * data.
 */
class RecordFile extends RecordStore {
	final String name;
	/**
	 * Changed only by RecordStoreManager under its own lock; zero means closed for every access.
	 */
	int openCount;
	private final RecordStoreManager manager;
	private final File file;
	private final TreeMap records = new TreeMap();
	/**
	 * Saved in the file, so ids stay unique across restarts: add 1, 2 and 3, delete 3, and the
	 * next add still gets 4.
	 */
	private int nextId = 1;

	RecordFile(RecordStoreManager manager, String name, File file) throws RecordStoreException {
		this.manager = manager;
		this.name = name;
		this.file = file;
		try {
			if (file.exists()) {
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				try {
					nextId = in.readInt();
					// Reads exactly count entries of id, length and data; a short file ends in an
					// EOFException, which is wrapped below.
					for (int count = in.readInt(); count > 0; count--) {
						int id = in.readInt();
						byte[] data = new byte[in.readInt()];
						in.readFully(data);
						records.put(id, data);
					}
				} finally {
					in.close();
				}
			} else {
				// A new store gets its file at once, holding next id 1 and no records.
				save();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	private void save() throws RecordStoreException {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(nextId);
				out.writeInt(records.size());
				// A TreeMap iterates in ascending id order, so records are written sorted by id.
				for (Object o : records.entrySet()) {
					Map.Entry e = (Map.Entry) o;
					byte[] data = (byte[]) e.getValue();
					out.writeInt((Integer) e.getKey());
					out.writeInt(data.length);
					out.write(data);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	private void checkOpen() throws RecordStoreNotOpenException {
		if (openCount == 0) {
			throw new RecordStoreNotOpenException(name);
		}
	}

	private byte[] record(int id) throws RecordStoreNotOpenException, InvalidRecordIDException {
		checkOpen();
		byte[] data = (byte[]) records.get(id);
		if (data == null) {
			throw new InvalidRecordIDException("record " + id);
		}
		return data;
	}

	/** Adds a record and returns its id. */
	@Override
	public synchronized int addRecord(byte[] data, int offset, int length) throws RecordStoreNotOpenException, RecordStoreException {
		checkOpen();
		// The copy keeps later changes to the caller's array out of the store; with length 0, data
		// is never read.
		byte[] copy = new byte[length];
		if (length > 0) {
			System.arraycopy(data, offset, copy, 0, length);
		}
		// The id and the map change before save, so if writing fails they stay changed in memory.
		int id = nextId++;
		records.put(id, copy);
		save();
		return id;
	}

	/** The record's data, or null when it is empty. */
	@Override
	public synchronized byte[] getRecord(int id) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		byte[] data = record(id);
		// A clone is returned so callers cannot change the stored bytes.
		return data.length == 0 ? null : (byte[]) data.clone();
	}

	/** Replaces the record's data. */
	@Override
	public synchronized void setRecord(int id, byte[] data, int offset, int length) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		// Called only for its checks: the store is open and the id exists.
		record(id);
		byte[] copy = new byte[length];
		System.arraycopy(data, offset, copy, 0, length);
		records.put(id, copy);
		save();
	}

	/** Deletes the record. */
	@Override
	public synchronized void deleteRecord(int id) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		record(id);
		records.remove(id);
		save();
	}

	/** Size of the record in bytes. */
	@Override
	public synchronized int getRecordSize(int id) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		return record(id).length;
	}

	/** The id the next added record gets. */
	@Override
	public synchronized int getNextRecordID() throws RecordStoreNotOpenException, RecordStoreException {
		checkOpen();
		return nextId;
	}

	/** Number of records. */
	@Override
	public synchronized int getNumRecords() throws RecordStoreNotOpenException {
		checkOpen();
		return records.size();
	}

	@Override
	public void close() throws RecordStoreNotOpenException, RecordStoreException {
		checkOpen();
		// close does not save, because every change was written when it was made.
		manager.closed(this);
	}
}
