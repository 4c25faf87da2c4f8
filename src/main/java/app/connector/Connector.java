package app.connector;

import android.app.Activity;

import com.dravovex.host.ConnectionManager;

/**
 * Opens connectors through a {@link ConnectionManager}. Apart from
 * {@link #getName()}, the instance methods return default values.
 */
public class Connector {
	/**
	 * Read access mode.
	 */
	public static final int MODE_READ = 0;

	/**
	 * Write access mode.
	 */
	public static final int MODE_WRITE = 1;

	/** The manager to open a specific connection. */
	private static ConnectionManager manager;

	/**
	 * Opens the named connector through the connection manager.
	 * @param name the connector name
	 * @param access passed on to the connection manager
	 * @return the opened connector
	 */
	public static Connector open(String name, boolean access) throws ConnectorException, PermissionException, StateException {
		// manager is set only by init, so calling this first throws NullPointerException. Each
		// overload below ends here.
		return manager.open(name, access);
	}

	/**
	 * Same as {@link #open(String, boolean)}; the other arguments are ignored.
	 * @param name the connector name
	 * @param access passed on to the connection manager
	 * @return the opened connector
	 */
	public static Connector open(String name, boolean access, int maxBytesLength,
			 boolean idealFirst) throws ConnectorException, PermissionException, StateException {
		return open(name, access);
	}

	/**
	 * Same as {@link #open(String, boolean)} with <code>access</code> set to
	 * <code>false</code>; the other arguments are ignored.
	 * @param name the connector name
	 * @return the opened connector
	 */
	public static Connector open(String name, String datasource, String key) throws ConnectorException, StateException {
		return open(name, false);
	}

	/**
	 * Removes the named connector through the connection manager.
	 */
	public static void disconnect(String name) throws ConnectorException, StateException {
		// Same precondition as open: init must have run.
		manager.disconnect(name);
	}

	/**
	 * @return the names listed by the connection manager
	 */
	public static String[] listNames() {
		// Also requires init to have run.
		return manager.listNames();
	}
	
	/**
	 * Creates the connection manager.
	 * @param activity the UI activity
	 */
	public static void init(Activity activity) {
		// Each call replaces the manager shared by all static methods and by getName on every
		// instance.
		manager = new ConnectionManager(activity);
	}

	/**
	 * Not supported.
	 * @return always <code>null</code>
	 */
	public Channel createChannel(ByteFilter recordFilter,
			ByteComparator comparator, boolean includeBinaryContent)
			throws TransferException {
		// Callers must check for null; no channel is ever created.
		return null;
	}

	/**
	 * @return the name given by the connection manager
	 */
	public String getName() throws TransferException {
		// Reads the shared manager, so every Connector instance returns the same name at a given
		// time.
		return manager.getName();
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int write(int index, byte[] data, int length)
			throws TransferException, ConnectionLostException,
			ConnectorException {
		// A negative result is the only sign that nothing was stored.
		return -1;
	}

	/**
	 * Not supported; does nothing.
	 */
	public void writeBlock(int index, byte[] data, int startIndex, int length)
			throws TransferException, ConnectionLostException,
			ConnectorException, PermissionException {
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int read(byte[] data, int index, int length)
			throws TransferException, ConnectorException, PermissionException {
		// data is never filled, so its contents stay as the caller left them.
		return -1;
	}

	/**
	 * Not supported.
	 * @return always <code>null</code>
	 */
	public byte[] readBlock(int length) throws TransferException,
			ConnectionLostException, ConnectorException {
		// null, not an empty array, so reading its length throws NullPointerException.
		return null;
	}

	/**
	 * Not supported; does nothing.
	 */
	public void seek(int offset) throws TransferException,
			ConnectionLostException, ConnectorException {
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int skip(int length) throws TransferException,
			ConnectionLostException, ConnectorException {
		// The position never moves; seek and skip have no effect on later reads.
		return -1;
	}

	/**
	 * Not supported; does nothing.
	 */
	public void setFlag(int attr, boolean value) throws ConnectorException {
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int sync() throws TransferException, ConnectorException {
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
	public int available() throws TransferException {
		return -1;
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public long getLength() throws TransferException {
		return -1;
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int getPosition() throws TransferException {
		return -1;
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int getSize() throws TransferException {
		return -1;
	}

	/**
	 * Not supported.
	 * @return always <code>-1</code>
	 */
	public int getMode() throws TransferException {
		return -1;
	}

	/**
	 * Not supported; does nothing.
	 */
	public void close() throws TransferException, ConnectorException {
	}

}
