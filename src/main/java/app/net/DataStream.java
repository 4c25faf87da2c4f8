/*
 * Combines DataInput and DataOutput with text, byte-range and code writes, plus byte access, size,
 * position and reset.
 */
package app.net;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface DataStream extends DataInput, DataOutput {
    String getText();

    void writeText(String text) throws IOException;

    void writeRange(byte[] values, int offset, int length);

    void copyFrom(DataStream other);

    void writeCode(int code);

    byte[] getBytes();

    int size();

    int position();

    void reset();
}
