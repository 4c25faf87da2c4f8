/*
 * Releasable source that opens its data as a raw InputStream or as a DataInputStream.
 */
package app.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface InputSource extends Releasable {
    DataInputStream openDataInput() throws IOException;

    InputStream openInputStream() throws IOException;
}
