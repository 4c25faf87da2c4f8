/*
 * IOException subtype that callers can catch separately, built with or without a message.
 */
package app.net;

import java.io.IOException;

public class NetException extends IOException {
    private static final long serialVersionUID = 1L;

    public NetException() {
    }

    public NetException(String msg) {
        super(msg);
    }
}
