/*
 * Releasable that opens a combined input and output Stream.
 */
package app.net;

import java.io.IOException;

public interface Opener extends Releasable {
    Stream openStream() throws IOException;
}
