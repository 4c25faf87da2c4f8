/*
 * Releasable sink that opens its data as a raw OutputStream or as a DataOutputStream.
 */
package app.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public interface OutputSink extends Releasable {
    DataOutputStream openDataOutput() throws IOException;

    OutputStream openOutputStream() throws IOException;
}
