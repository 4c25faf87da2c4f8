/*
 * Session that also reports a transfer encoding and an integer chunk size.
 */
package app.net;

import java.io.IOException;

public interface Transfer extends Session {
    String getTransferEncoding() throws IOException;

    int getChunkSize() throws IOException;
}
