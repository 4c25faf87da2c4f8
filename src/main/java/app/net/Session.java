/*
 * Releasable session that works with DataStream objects: it opens them over buffers or numbered
 * channels, optionally with a tag, sends and receives them, and reports a count and a length.
 */
package app.net;

import java.io.IOException;

public interface Session extends Releasable {
    int readCount() throws IOException;

    DataStream openWithBuffer(byte[] buffer, int seed) throws IOException;

    DataStream openNamedBuffer(byte[] buffer, int seed, String tag) throws IOException;

    void sendData(DataStream stream) throws IOException;

    DataStream openChannel(int id) throws IOException;

    DataStream openNamedChannel(int id, String tag) throws IOException;

    int readLength() throws IOException;

    void receiveData(DataStream stream) throws IOException;
}
