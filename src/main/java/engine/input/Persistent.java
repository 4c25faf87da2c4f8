package engine.input;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Interface for serializable game state objects.
 * <p>
 * Implementors provide read/write methods for {@link DataInputStream}
 * and {@link DataOutputStream} persistence.
 * </p>
 */
public interface Persistent {
    /**
     * Reads persisted state from the given stream.
     *
     * @param instream input stream for reading state data
     * @throws IOException if reading fails or stream is corrupted
     */
    void read(DataInputStream instream) throws IOException;

    /**
     * Writes persistent state to the given output stream.
     *
     * @param output output stream for writing state data
     * @throws IOException if writing fails
     */
    void write(DataOutputStream output) throws IOException;
}
