/*
 * Maps store names to files and shares one RecordFile per name while it is open. open creates or
 * reuses the store and raises its count, and RecordFile.close calls closed to lower it. Names are
 * URL-encoded into file names and decoded back when listed.
 */
package com.dravovex.host;

import android.app.Activity;

import app.connector.RecordStore;
import app.connector.RecordStoreException;
import app.connector.PermissionException;
import app.connector.RecordStoreNotFoundException;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Record stores, one file each in the app's private storage. An open store is shared by all who
 * open it until the last of them closes it.
 */
public class RecordStoreManager {
	private final File dir;
	private final Map open = new HashMap();
	private String name;

	public RecordStoreManager(Activity activity) {
		dir = new File(activity.getFilesDir(), "rms");
		dir.mkdirs();
	}

	/**
	 * A missing store is made when create is set; otherwise it is a RecordStoreNotFoundException.
	 */
	public synchronized RecordStore open(String name, boolean create) throws RecordStoreException, PermissionException, RecordStoreNotFoundException {
		// A store that is already open is returned as the same object, so all openers see each
		// other's changes.
		RecordFile store = (RecordFile) open.get(name);
		if (store == null) {
			File file = fileOf(name);
			if (!file.exists() && !create) {
				throw new RecordStoreNotFoundException(name);
			}
			store = new RecordFile(this, name, file);
			open.put(name, store);
		}
		store.openCount++;
		this.name = name;
		return store;
	}

	synchronized void closed(RecordFile store) {
		if (--store.openCount == 0) {
			open.remove(store.name);
		}
	}

	public synchronized void delete(String name) throws RecordStoreException, RecordStoreNotFoundException {
		if (open.containsKey(name)) {
			// Open stores are refused first, so a store is deleted only after every opener has
			// closed it.
			throw new RecordStoreException(name + " is open");
		}
		if (!fileOf(name).delete()) {
			throw new RecordStoreNotFoundException(name);
		}
	}

	public String[] listNames() {
		String[] files = dir.list();
		// dir.list gives null when the folder cannot be read, and that becomes an empty list.
		String[] names = new String[files == null ? 0 : files.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = decode(files[i]);
		}
		return names;
	}

	/** Name of the store opened last. */
	public String getName() {
		return name;
	}

	private File fileOf(String name) {
		try {
			// A name such as "my store" becomes the file my+store; Java always supports UTF-8, so
			// the catch is not reached in practice.
			return new File(dir, URLEncoder.encode(name, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalArgumentException(name);
		}
	}

	private static String decode(String file) {
		try {
			return URLDecoder.decode(file, "UTF-8");
		} catch (IOException e) {
			return file;
		}
	}
}
