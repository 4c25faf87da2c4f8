/*
 * Stream that also exposes remote and local address and port, plus socket options read and written
 * by byte code.
 */
package app.net;

import java.io.IOException;

public interface SocketConnection extends Stream {
    /**
     * Socket options 0 to 4: TCP no-delay, linger, keep-alive, receive and send buffer size.
     * getSocketOption and setSocketOption carry the value as an int for every option.
     */
    byte DELAY = 0, LINGER = 1, KEEPALIVE = 2, RCVBUF = 3, SNDBUF = 4;

    /**
     * option is one of DELAY to SNDBUF; both option methods declare IllegalArgumentException
     * alongside IOException.
     */
    int getSocketOption(byte option) throws IllegalArgumentException, IOException;

    String getAddress() throws IOException;

    void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException;

    String getLocalAddress() throws IOException;

    int getLocalPort() throws IOException;

    int getPort() throws IOException;
}
