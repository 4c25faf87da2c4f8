/*
 * Opener that also reports a URI and an integer length.
 */
package app.net;

import java.io.IOException;

public interface Request extends Opener {
    String getUri() throws IOException;

    int getLength() throws IOException;
}
