package com.dravovex.host;

import app.connector.ConnectionLostException;
import app.connector.Connector;
import app.connector.ConnectorException;
import app.connector.TransferException;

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
class RecordFile extends Connector {
	final String name;
	int openCount;
	private final ConnectionManager manager;
	private final File file;
	private final TreeMap records = new TreeMap();
	private int nextId = 1;

	RecordFile(ConnectionManager manager, String name, File file) throws ConnectorException {
		this.manager = manager;
		this.name = name;
		this.file = file;
		try {
			if (file.exists()) {
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				try {
					nextId = in.readInt();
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
				save();
			}
		} catch (IOException e) {
			throw new ConnectorException(e.toString());
		}
	}

	private void save() throws ConnectorException {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(nextId);
				out.writeInt(records.size());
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
			throw new ConnectorException(e.toString());
		}
	}

	private void checkOpen() throws TransferException {
		if (openCount == 0) {
			throw new TransferException(name);
		}
	}

	private byte[] record(int id) throws TransferException, ConnectionLostException {
		checkOpen();
		byte[] data = (byte[]) records.get(id);
		if (data == null) {
			throw new ConnectionLostException("record " + id);
		}
		return data;
	}

	/** Adds a record and returns its id. */
	@Override
	public synchronized int read(byte[] data, int offset, int length) throws TransferException, ConnectorException {
		checkOpen();
		byte[] copy = new byte[length];
		if (length > 0) {
			System.arraycopy(data, offset, copy, 0, length);
		}
		int id = nextId++;
		records.put(id, copy);
		save();
		return id;
	}

	/** The record's data, or null when it is empty. */
	@Override
	public synchronized byte[] readBlock(int id) throws TransferException, ConnectionLostException, ConnectorException {
		byte[] data = record(id);
		return data.length == 0 ? null : (byte[]) data.clone();
	}

	/** Replaces the record's data. */
	@Override
	public synchronized void writeBlock(int id, byte[] data, int offset, int length) throws TransferException, ConnectionLostException, ConnectorException {
		record(id);
		byte[] copy = new byte[length];
		System.arraycopy(data, offset, copy, 0, length);
		records.put(id, copy);
		save();
	}

	/** Deletes the record. */
	@Override
	public synchronized void seek(int id) throws TransferException, ConnectionLostException, ConnectorException {
		record(id);
		records.remove(id);
		save();
	}

	/** Size of the record in bytes. */
	@Override
	public synchronized int skip(int id) throws TransferException, ConnectionLostException, ConnectorException {
		return record(id).length;
	}

	/** The id the next added record gets. */
	@Override
	public synchronized int sync() throws TransferException, ConnectorException {
		checkOpen();
		return nextId;
	}

	/** Number of records. */
	@Override
	public synchronized int getPosition() throws TransferException {
		checkOpen();
		return records.size();
	}

	@Override
	public void close() throws TransferException, ConnectorException {
		checkOpen();
		manager.closed(this);
	}
}
