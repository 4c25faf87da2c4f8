package engine.input.combo;

import app.core.DataStreamReader;

import java.io.IOException;

/**
 * Multi-input command combo sequence matcher.
 * <p>
 * Manages a collection of {@link KeyCombo} objects representing
 * combinations or even special moves input sequences. Advances all combos simultaneously each
 * frame and selects the highest-priority completed combo for execution.
 * When multiple combos complete in the same frame, executes the one with
 * strictly higher priority than the current candidate.
 * </p>
 */
public class ComboSet {
    private KeyCombo[] combos;

    /**
     * Loads combo definitions from a binary combo file.
     * File format: first byte gives combo count, then for each combo:
     * first byte gives key count, then int key codes follow,
     * after keys come priority, repeat flag, command high byte, timeout, and command low byte.
     *
     * @param filename path to binary combo data file
     */
    public ComboSet(String filename) {
        DataStreamReader instream = new DataStreamReader(filename);
        try {
            // Counts are signed bytes, so a file can hold at most 127 combos of at most 127 keys
            // each.
            combos = new KeyCombo[instream.readByte()];
            for (int i = 0; i < combos.length; ++i) {
                byte keyCount = instream.readByte();
                int[] keys = new int[keyCount];
                for (int j = 0; j < keyCount; ++j) {
                    keys[j] = instream.readInt();
                }
                byte priority = instream.readByte();
                // Only the value 1 sets repeat, and any other byte reads as false.
                boolean repeat = (instream.readByte() == 1);
                byte commandHigh = instream.readByte();
                byte timeout = instream.readByte();
                byte commandLow = instream.readByte();
                combos[i] = new KeyCombo(keys, priority, repeat, commandHigh, timeout, commandLow);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initializes the combo set directly from an array of key combo objects.
     *
     * @param combos pre-built KeyCombo instances to register
     */
    public ComboSet(KeyCombo[] combos) {
        this.combos = combos;
    }

    /**
     * Updates each combo's internal state machine to match the next
     * keypress in the input sequence, or its timeout conditions.
     */
    private void advanceAll() {
        for (int i = 0; i < combos.length; ++i) {
            combos[i].advance();
        }
    }

    /**
     * Polls all combos for completion, selects the highest-priority
     * winner, resets its state, and returns its code.
     *
     * @return packed 16-bit command code of the completed combo, or 0 if none complete
     */
    public short nextCommand() {
        // Every combo advances before any is checked, so all of them see the same frame's input.
        advanceAll();
        short code = 0;
        int winner = -1;
        for (int i = 0; i < combos.length; ++i) {
            if (combos[i].isComplete()) {
                // The first completed combo wins unless a later one has strictly higher priority,
                // so on equal priority the lower index keeps it.
                if (code == 0) {
                    code = combos[i].getCode();
                    // A holdable combo whose last key is still down stays complete and fires again
                    // on the next call.
                    combos[i].resetIfReleased();
                    winner = i;
                } else if (combos[i].getPriority() > combos[winner].getPriority()) {
                    // A later, higher-priority winner is cleared here regardless of hold, while a
                    // completed combo that loses is not reset and stays complete for the next
                    // call.
                    combos[i].reset();
                    code = combos[i].getCode();
                    combos[i].resetIfReleased();
                    winner = i;
                }
            }
        }
        return code;
    }
}
