package com.app.connection;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.net.Connector;

import com.dravovex.host.AppController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;

/**
 * TCP socket connection backed by {@link Socket}: socket options, addresses, ports and streams.
 */
public class SocketConnection implements app.net.SocketConnection {
    /** Socket option: TCP_NODELAY. */
    private static final byte OPTION_TCP_NODELAY = 0;
    /** Socket option: SO_LINGER. */
    private static final byte OPTION_SO_LINGER = 1;
    /** Socket option: KEEP ALIVE. */
    private static final byte OPTION_KEEP_ALIVE = 2;
    /** Socket option: RECEIVE BUFFER SIZE. */
    private static final byte OPTION_RECEIVE_BUFFER_SIZE = 3;
    /** Socket option: SEND BUFFER SIZE. */
    private static final byte OPTION_SEND_BUFFER_SIZE = 4;
    /**
     * IO connection mode
     */
    private int mode;
    /**
     * Actual socket object
     */
    private Socket socket;

    /**
     * Opens a socket to the host and port of the given URI. Any failure is
     * reported as an IOException.
     * 
     * @param name
     *            - URI of the remote end
     * @param mode
     *            - mode of opening connection (1 read only, 2 write only)
     * @param timeouts
     *            - not used
     */
    public SocketConnection(String name, int mode, boolean timeouts) throws UnknownHostException, IOException {
        // 1 means read only, 2 means write only, and any other value allows both. The open*Stream
        // methods check this.
        this.mode = mode;
        // Any failure is rethrown as a new IOException with the fixed text "URISyntaxException"
        // and no cause attached. This covers no network, a bad URI, an unknown host, a refused
        // connection, or a missing port.
        try {
            if (!checkNetwork()) {
                throw new IOException("No avaliable connection.");
            }
            URI uri = new URI(name);
            // The Socket constructor connects immediately and blocks with no timeout. A URI
            // without a port gives -1, which Socket rejects.
            this.socket = new Socket(uri.getHost(), uri.getPort());
            Log.d("SocketConnection", "Connection " + uri.toString() + " established.");
        } catch (Exception e) {
            throw new IOException("URISyntaxException");
        }
    }

    /**
     * Same rule as the HTTP check: true only for an active, connected network in state CONNECTED.
     * Any exception counts as no network.
     */
    private final boolean checkNetwork() {
        try {
            ConnectivityManager connectivityManager = AppController.getInstance().getPlatform().getConnectivityManager();
            if (connectivityManager == null) {
                return false;
            } else {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.v("error", e.toString());
        }
        return false;
    }

    /**
     * Reads a socket option. Throws IllegalArgumentException if the option is
     * not a valid option. IOException - if an I/O error occurs while reading
     * the socket option
     * 
     * @param option
     *            - identifier byte of the option to read
     * @return value of the option; 1 or 0 for boolean options
     */
    @Override
    public int getSocketOption(byte option) throws IllegalArgumentException, IOException {
        // Boolean options read back as 1 or 0. SO_LINGER returns -1 when lingering is off.
        switch (option) {
        case OPTION_TCP_NODELAY:
            return this.socket.getTcpNoDelay() ? 1 : 0;
        case OPTION_SO_LINGER:
            return this.socket.getSoLinger();
        case OPTION_KEEP_ALIVE:
            return this.socket.getKeepAlive() ? 1 : 0;
        case OPTION_RECEIVE_BUFFER_SIZE:
            return this.socket.getReceiveBufferSize();
        case OPTION_SEND_BUFFER_SIZE:
            return this.socket.getSendBufferSize();
        default:
            throw new IllegalArgumentException("Invalid socket option");
        }
    }

    /**
     * IOException if Some other I/O error occurs.
     * 
     * @return host address this socket is connected to.
     */
    @Override
    public String getAddress() throws IOException {
        return this.socket.getInetAddress().getHostAddress();
    }

    /**
     * Writes a socket option. Unknown options are ignored. IOException - if an
     * I/O error occurs while writing the socket option
     * 
     * @param field
     *            identifier byte of the option to write
     * @param value
     *            new value of the option; non-zero means true for boolean
     *            options
     */
    @Override
    public void setSocketOption(byte field, int value) throws IllegalArgumentException, IOException {
        switch (field) {
        case OPTION_TCP_NODELAY:
            this.socket.setTcpNoDelay(value != 0);
            break;
        case OPTION_SO_LINGER:
            // A non-zero value turns lingering on for that many seconds, and 0 turns it off. A
            // negative value makes Socket throw IllegalArgumentException.
            this.socket.setSoLinger(value != 0, value);
            break;
        case OPTION_KEEP_ALIVE:
            this.socket.setKeepAlive(value != 0);
            break;
        case OPTION_RECEIVE_BUFFER_SIZE:
            // The size must be greater than zero, or Socket throws IllegalArgumentException. The
            // platform may treat it only as a hint.
            this.socket.setReceiveBufferSize(value);
            break;
        case OPTION_SEND_BUFFER_SIZE:
            this.socket.setSendBufferSize(value);
            break;
        }
    }

    /**
     * IOException if Some other I/O error occurs.
     * 
     * @return local address this socket is bound to.
     */
    @Override
    public String getLocalAddress() throws IOException {
        return this.socket.getLocalAddress().getHostAddress();
    }

    /** @return The local port this socket is bound to. */
    @Override
    public int getLocalPort() throws IOException {
        return this.socket.getLocalPort();
    }

    /**
     * 
     * @return The port number this socket is connected to.
     */
    @Override
    public int getPort() throws IOException {
        return this.socket.getPort();
    }

    /** @return a data input stream over the socket input */
    @Override
    public DataInputStream openDataInput() throws IOException {
        return new DataInputStream(this.openInputStream());
    }

    /**
     * @return the socket input stream
     * @throws IOException
     *             - if the connection is write only
     */
    @Override
    public InputStream openInputStream() throws IOException {
        // The mode is checked before the socket is touched, so a write-only connection never
        // exposes input.
        if (this.mode == Connector.MODE_WRITE) {
            throw new IOException("Connection is write only.");
        }
        Log.d("SocketConnection", "Connection " + this.socket.getInetAddress().getHostAddress() + " openInputStream.");
        return this.socket.getInputStream();
    }

    /** @return a data output stream over the socket output */
    @Override
    public DataOutputStream openDataOutput() throws IOException {
        return new DataOutputStream(this.openOutputStream());
    }

    /**
     * @return An output stream for writing bytes to this SocketConnection.
     * @throws IOException
     *             - if the connection is read only or an I/O error occurs
     *             creating the output stream
     */
    @Override
    public OutputStream openOutputStream() throws IOException {
        if (this.mode == Connector.MODE_READ) {
            throw new IOException("Connection is read only.");
        }
        Log.d("SocketConnection", "Connection " + this.socket.getInetAddress().getHostAddress() + " openOutputStream.");
        return this.socket.getOutputStream();
    }

    @Override
    public void release() throws IOException {
        // The socket keeps its connected address after close, so the log line still works. Nulling
        // the field means any later call on this object throws NullPointerException.
        this.socket.close();
        Log.d("SocketConnection", "Connection " + this.socket.getInetAddress().getHostAddress() + " close.");
        this.socket = null;
        System.gc();
    }
}
