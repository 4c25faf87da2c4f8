/*
 * Routes opening, deleting and listing of record stores to one RecordStoreManager that init builds
 * from an Activity. Every open overload ends in open(String, boolean). Instances are whatever the
 * manager returns: getName reads the shared manager, and the other instance methods return fixed
 * values without storing anything. init must run before any static method or getName is called.
 */
package app.connector;

import android.app.Activity;

import com.dravovex.host.RecordStoreManager;

/**
 * Opens record stores through a {@link RecordStoreManager}. Apart from
 * {@link #getName()}, the instance methods return default values.
 */
public class RecordStore {
	/**
	 * Read access mode.
	 */
	public static final int MODE_READ = 0;

	/**
	 * Write access mode.
	 */
	public static final int MODE_WRITE = 1;

	/** The manager to open a specific connection. */
	private static RecordStoreManager manager;

	/**
	 * Opens the named record store through the record store manager.
	 * @param name the record store name
	 * @param access passed on to the connection manager
	 * @return the opened record store
	 */
	public static RecordStore open(String name, boolean access) throws RecordStoreException, PermissionException, RecordStoreNotFoundException {
		// manager is set only by init, so calling this first throws NullPointerException. Each
		// overload below ends here.
		return manager.open(name, access);
	}

	/**
	 * Same as {@link #open(String, boolean)}; the other arguments are ignored.
	 * @param name the record store name
	 * @param access passed on to the connection manager
	 * @return the opened record store
	 */
	public static RecordStore open(String name, boolean access, int maxBytesLength,
			 boolean idealFirst) throws RecordStoreException, PermissionException, RecordStoreNotFoundException {
		// Delegating keeps a single path to the manager, so this overload has the same exceptions
		// and the same need for init.
		return open(name, access);
	}

	/**
	 * Same as {@link #open(String, boolean)} with <code>access</code> set to
	 * <code>false</code>; the other arguments are ignored.
	 * @param name the record store name
	 * @return the opened record store
	 */
	public static RecordStore open(String name, String datasource, String key) throws RecordStoreException, RecordStoreNotFoundException {
		// This overload also goes through the shared manager, so a missing init fails here in the
		// same way.
		return open(name, false);
	}

	/**
	 * Removes the named record store through the record store manager.
	 */
	public static void deleteRecordStore(String name) throws RecordStoreException, RecordStoreNotFoundException {
		// Same precondition as open: init must have run.
		manager.delete(name);
	}

	/**
	 * @return the names listed by the connection manager
	 */
	public static String[] listNames() {
		// Also requires init to have run.
		return manager.listNames();
	}
	
	/**
	 * Creates the record store manager.
	 * @param activity the UI activity
	 */
	public static void init(Activity activity) {
		// Each call replaces the manager shared by all static methods and by getName on every
		// instance.
		manager = new RecordStoreManager(activity);
	}

	/**
	 * Not supported.
	 * @return always <code>null</code>
	 */
	public Channel createChannel(ByteFilter recordFilter,
			ByteComparator comparator, boolean includeBinaryContent)
			throws RecordStoreNotOpenException {
		// Callers must check for null; no channel is ever created.
		return null;
	}

	/**
	 * @return the name given by the connection manager
	 */
	public String getName() throws RecordStoreNotOpenException {
		// Reads the shared manager, so every RecordStore instance returns the same name at a given
		// time.
		return manager.getName();
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int write(int index, byte[] data, int length)
			throws RecordStoreNotOpenException, InvalidRecordIDException,
			RecordStoreException {
		// A negative result is the only sign that nothing was stored.
		return -1;
	}

	/**
	 * Not supported; does nothing.
	 */
	public void setRecord(int recordId, byte[] data, int offset, int length)
			throws RecordStoreNotOpenException, InvalidRecordIDException,
			RecordStoreException, PermissionException {
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int addRecord(byte[] data, int offset, int length)
			throws RecordStoreNotOpenException, RecordStoreException, PermissionException {
		// Nothing is stored, so no record id is given.
		return -1;
	}

	/**
	 * Not supported.
	 * @return always <code>null</code>
	 */
	public byte[] getRecord(int recordId) throws RecordStoreNotOpenException,
			InvalidRecordIDException, RecordStoreException {
		// null, not an empty array, so reading its length throws NullPointerException.
		return null;
	}

	/**
	 * Not supported; does nothing.
	 */
	public void deleteRecord(int recordId) throws RecordStoreNotOpenException,
			InvalidRecordIDException, RecordStoreException {
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int getRecordSize(int recordId) throws RecordStoreNotOpenException,
			InvalidRecordIDException, RecordStoreException {
		// No record is held here, so there is no size to give.
		return -1;
	}

	/**
	 * Not supported; does nothing.
	 */
	public void setFlag(int attr, boolean value) throws RecordStoreException {
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int getNextRecordID() throws RecordStoreNotOpenException, RecordStoreException {
		// -1 is also what addRecord returns, so no real record id is ever reported.
		return -1;
	}

	/**
	 * Not supported; does nothing.
	 * @param listener the listener
	 */
	public void addListener(Listener listener) {
	}

	/**
	 * Not supported; does nothing.
	 * @param listener the listener
	 */
	public void removeListener(Listener listener) {
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int available() throws RecordStoreNotOpenException {
		// A negative amount, so a check of the form available() >= n fails for every n of zero or
		// more.
		return -1;
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public long getLength() throws RecordStoreNotOpenException {
		// A long -1, matching the int getters, so callers can test them all against -1 alike.
		return -1;
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int getNumRecords() throws RecordStoreNotOpenException {
		// A loop from 0 up to this count runs no iterations, just as it would with 0.
		return -1;
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int getSize() throws RecordStoreNotOpenException {
		// -1 like getLength, so no size is reported for any store.
		return -1;
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int getMode() throws RecordStoreNotOpenException {
		// -1 is neither MODE_READ (0) nor MODE_WRITE (1), so a test against either mode fails.
		return -1;
	}

	/**
	 * Not supported; does nothing.
	 */
	public void close() throws RecordStoreNotOpenException, RecordStoreException {
	}

}
