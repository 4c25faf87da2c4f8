/*
 * A Stream that also reports a status and reads a code with a timeout.
 */
package app.net;

public interface Channel extends Stream {
    int readStatus();

    int readCode(int timeout);
}
