package engine.input.combo;

import engine.input.KeyState;

/**
 * Key combination pattern for special inputs.
 * <p>
 * Represents a sequence of key presses within timeout constraints.
 * Tracks completion state and emits a coded 16-bit value when the
 * sequence is matched.
 * </p>
 */
public class KeyCombo {
    private static final byte STATE_ACTIVE = 1;
    /**
     * Both constants equal 1, and each serves as the index of the repeat flag; STATE_ACTIVE is
     * also its true value and the default timeout.
     */
    private static final byte STATE_REPEAT = 1;
    private int[] keys;
    /**
     * The layout is [0] priority, [1] repeat flag, [2] command high byte, [3] timeout, [4]
     * sequence index (-1 once complete), and [5] updates without progress.
     */
    private byte[] state;
    private byte commandLow;

    /**
     * Initializes combo with priority, repeat mode, high byte and timeout; the low byte is 0.
     *
     * @param keys key sequence array
     * @param priority numeric priority (higher = more important)
     * @param repeat stores whether combo repeats
     * @param commandHigh high byte for command value
     * @param timeout frames without progress before the combo resets
     */
    public KeyCombo(int[] keys, byte priority, boolean repeat, byte commandHigh, byte timeout) {
        this(keys, priority, repeat, commandHigh, timeout, (byte) 0);
    }

    /**
     * Initializes combo with full parameters including low-byte command code and repeat mode.
     *
     * @param keys key sequence array
     * @param priority numeric priority (higher = more important)
     * @param repeat stores whether combo repeats
     * @param commandHigh high byte for command value
     * @param timeout frames without progress before the combo resets
     * @param commandLow low byte for command value
     */
    public KeyCombo(int[] keys, byte priority, boolean repeat, byte commandHigh, byte timeout, byte commandLow) {
        this.keys = keys;
        byte[] fields = new byte[6];
        fields[0] = priority;
        fields[STATE_ACTIVE] = (byte) (repeat ? 1 : 0);
        fields[2] = commandHigh;
        fields[3] = timeout;
        state = fields;
        this.commandLow = commandLow;
    }

    /**
     * Constructs combo with repeat mode, default priority 1, timeout 1 and low byte 0.
     *
     * @param keys key sequence array
     * @param repeat if true, combo keeps firing while its last key is held
     * @param commandHigh high byte for command value
     */
    public KeyCombo(int[] keys, boolean repeat, byte commandHigh) {
        // The default timeout is 1, so every update without a match resets the sequence and the
        // keys must come on consecutive updates.
        this(keys, (byte) 1, repeat, commandHigh, (byte) STATE_ACTIVE);
    }

    /**
     * Constructs combo with repeat mode and custom timeout, but default priority.
     *
     * @param keys key sequence array
     * @param repeat if true, combo keeps firing while its last key is held
     * @param commandHigh high byte for command value
     * @param timeout frames without progress before the combo resets
     */
    public KeyCombo(int[] keys, boolean repeat, byte commandHigh, byte timeout) {
        this(keys, repeat, commandHigh, timeout, (byte) 0);
    }

    /**
     * Constructs combo with repeat mode, custom timeout, and low-byte command code.
     *
     * @param keys key sequence array
     * @param repeat if true, combo keeps firing while its last key is held
     * @param commandHigh high byte for command value
     * @param timeout frames without progress before the combo resets
     * @param commandLow low byte for command value
     */
    public KeyCombo(int[] keys, boolean repeat, byte commandHigh, byte timeout, byte commandLow) {
        this(keys, (byte) 1, repeat, commandHigh, timeout, commandLow);
    }

    /**
     * Checks if all key presses in this combo have been completed in sequence.
     *
     * @return true if this combo has matched completely
     */
    public boolean isComplete() {
        return state[4] == -1;
    }

    /**
     * Retrieves coded command value of this combo.
     *
     * @return command code
     */
    public short getCode() {
        // For example, high byte 0x03 and low byte 0x05 give 0x0305.
        return (short) ((state[2] << 8) | (commandLow & 0xFF));
    }

    /**
     * Checks whether this combo stays complete while its last key is held.
     *
     * @return true if combo repeats on continuous key hold
     */
    public boolean isHoldable() {
        return (state[STATE_REPEAT] == STATE_ACTIVE);
    }

    /**
     * Retrieves current progress index position in the key sequence.
     *
     * @return current index in key sequence
     */
    public byte getIndex() {
        return state[4];
    }

    /**
     * Retrieves numeric priority value used for combo conflict resolution.
     *
     * @return priority score for collision handling
     */
    public byte getPriority() {
        return state[0];
    }

    /**
     * Immediately resets all progress and timeout counters.
     */
    public void reset() {
        state[4] = 0;
        state[5] = 0;
    }

    /**
     * Processes current keypress and advances sequence on match.
     * If key matches the next expected one in sequence, progress advances.
     * Otherwise increments timeout counter which triggers reset if exceeded.
     */
    public void advance() {
        // Once complete (index -1), the combo stops advancing until it is reset.
        if (state[4] >= 0) {
            if (KeyState.isPressedOrNone(keys[state[4]])) {
                ++state[4];
                // Any match restarts the timeout count, so the timeout limits the gap between
                // steps, not the whole sequence.
                state[5] = 0;
                if (state[4] >= keys.length) {
                    state[4] = -1;
                }
            } else {
                advanceTimeout();
            }
        }
    }

    /**
     * Resets progress unless this combo is holdable and its last key
     * is still held.
     */
    public void resetIfReleased() {
        // A holdable combo keeps index -1 while its last key is held, so it stays complete on
        // every update.
        if (!isHoldable() || !KeyState.isHeld(keys[keys.length - 1])) {
            reset();
        }
    }

    /**
     * Increments timeout counter and resets progress when timeout frames are reached.
     */
    public void advanceTimeout() {
        ++state[5];
        // The timeout must be non-zero or the modulo throws ArithmeticException; with timeout 3
        // the third update without progress resets, and with 1 every such update does.
        if ((state[5] % state[3]) == 0) {
            reset();
        }
    }
}
