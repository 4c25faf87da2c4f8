package app.net;

import java.io.IOException;

/**
 * A SocketConnection that also returns a response Header.
 */
public interface Endpoint extends SocketConnection {
    Header getResponse() throws IOException;
}
