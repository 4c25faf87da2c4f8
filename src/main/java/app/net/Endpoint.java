package app.net;

import java.io.IOException;

/**
 * A Codec that also returns a response Header.
 */
public interface Endpoint extends Codec {
    Header getResponse() throws IOException;
}
