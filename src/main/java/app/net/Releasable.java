/*
 * Base contract for objects freed by release, which may throw IOException.
 */
package app.net;

import java.io.IOException;

public interface Releasable {
    void release() throws IOException;
}
