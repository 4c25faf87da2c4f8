package app.net;

import java.io.IOException;

public interface Codec extends Stream {
    /**
     * Type codes 0 to 4 select the field encoding. readField and writeField carry the value as an
     * int for every code.
     */
    byte TYPE_BYTE = 0, TYPE_SHORT = 1, TYPE_INT = 2, TYPE_LONG = 3, TYPE_STRING = 4;

    int readField(byte valueType) throws IllegalArgumentException, IOException;

    String getAddress() throws IOException;

    void writeField(byte valueType, int value) throws IllegalArgumentException, IOException;

    String getLocalAddress() throws IOException;

    int getLocalPort() throws IOException;

    int getPort() throws IOException;
}
