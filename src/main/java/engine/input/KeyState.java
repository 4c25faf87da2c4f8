package engine.input;

import app.ui.Canvas;

/**
 * Unified input state manager for key controls.
 * <p>
 * Maintains a circular buffer of pending key events and tracks both current and previous key
 * states to detect new presses and quick double taps. Provides bit-mask-based
 * queries for current and per-frame key state. Key events are queued in a six-slot ring buffer for frame-synchronous processing.
 * </p>
 */
public class KeyState {
    private static final byte BUFFER_SIZE = 6;
    private static int prevMask;
    private static int pressedMask;
    private static int tapMask;
    private static int lastPressMask;
    private static int pressFrames;
    private static int currentMask;
    private static int queueWrite;
    private static int queueRead;
    /**
     * This is a ring buffer with one slot always left empty to tell full from empty, so at most
     * five events wait and events arriving while it is full are dropped.
     */
    private static int[] queue = new int[BUFFER_SIZE];

    /**
     * Resets all input state including masks and queue.
     */
    public static void reset() {
        prevMask = 0;
        pressedMask = 0;
        tapMask = 0;
        lastPressMask = 0;
        pressFrames = 0;
        currentMask = 0;
        for (int i = 0; i < BUFFER_SIZE; ++i) {
            queue[i] = 0;
        }
        queueRead = 0;
        queueWrite = 0;
    }
    
    /**
     * Adds pressed key to current mask and enqueues the event.
     *
     * @param key platform key code
     */
    public static void pressKey(int key) {
        currentMask |= keyToMask(key);
        // The whole current mask is queued, not just the new bit, so a press and a release within
        // one frame are seen on two separate updates.
        enqueue(currentMask);
    }

    /**
     * Clears all keys and enqueues the reset event.
     */
    public static void releaseAll() {
        currentMask = 0;
        enqueue(currentMask);
    }

    /**
     * Merges virtual mask bits into the current state and enqueues.
     *
     * @param mask virtual control mask bits
     */
    public static void holdMask(int mask) {
        currentMask = currentMask | mask;
        enqueue(currentMask);
    }

    /**
     * Updates all state this tick: transitions current queue to previous,
     * detecting new presses and the same press repeated within four frames.
     */
    public static void update() {
        int newState = nextState();
        // These are the bits set now but not in the previous state, e.g. prev 0x1 and new 0x5 give
        // 0x4.
        pressedMask = ~prevMask & newState;
        prevMask = newState;
        ++pressFrames;
        if (pressedMask != 0) {
            // An identical second press within three updates of the first is a tap: press at
            // pressFrames 0, release, and press again at 2 sets tapMask. Clearing lastPressMask
            // makes a third quick press start over instead of tapping again.
            if (lastPressMask != 0 && pressFrames < 4 && lastPressMask == pressedMask) {
                tapMask = pressedMask;
                lastPressMask = 0;
            } else {
        	    pressFrames = 0;
        	    tapMask = 0;
    	        lastPressMask = pressedMask;
            }
        } else if (tapMask != 0) {
    	    // tapMask lasts for a single update.
    	    tapMask = 0;
        }
    }

    /**
     * Removes specified key from current mask and enqueues the event.
     *
     * @param key platform key code
     */
    public static void releaseKey(int key) {
        currentMask &= ~keyToMask(key);
        enqueue(currentMask);
    }

    /**
     * Queries if any new key presses occurred this frame.
     *
     * @return true if pressedMask is non-zero
     */
    public static boolean hasNewPress() {
        return pressedMask != 0;
    }

    /**
     * Tests if any bits in the mask are currently held.
     *
     * @param mask virtual control mask bits
     * @return true if any mask bit is set in prevMask
     */
    public static boolean isHeld(int mask) {
        return (prevMask & mask) != 0;
    }

    /**
     * Advances queue read pointer and returns next state, or current state if queue empty.
     *
     * @return next pending input state, or current state if queue empty
     */
    private static int nextState() {
        int state;
        if (queueWrite == queueRead) {
            // With nothing queued the live mask is used, so a dropped event still takes effect
            // once the queue drains.
            state = currentMask;
        } else {
            state = queue[queueRead];
            queueRead = (queueRead + 1) % BUFFER_SIZE;
        }
        return state;
    }

    /**
     * Tests if any bits in the mask were pressed again within four frames
     * of the same press.
     *
     * @param mask virtual control mask bits
     * @return true if any mask bit is set in tapMask
     */
    public static boolean isTapped(int mask) {
        return (tapMask & mask) != 0;
    }

    /**
     * Checks if any bits in the mask are pressed this frame, or, for a zero
     * mask, whether nothing was newly pressed.
     *
     * @param mask virtual control mask bits
     * @return true if (pressedMask & mask) is non-zero, or both mask and pressedMask are zero
     */
    public static boolean isPressedOrNone(int mask) {
        // A zero mask matches any update without a new press, so a zero entry in a key sequence
        // waits one update.
        return ((mask == 0) && (pressedMask == 0)) || ((pressedMask & mask) != 0);
    }

    /**
     * Translates platform key codes to virtual input masks.
     * Maps numeric keys, '*' and '#', and special keys to game control bits.
     *
     * @param key platform key code
     * @return corresponding virtual control mask bit
     */
    public static int keyToMask(int key) {
        switch (key) {
            case -4:
            case Canvas.KEY_NUM6:
                return 0x8;
            case -3:
            case Canvas.KEY_NUM4:
                return 0x4;
            case -2:
            case Canvas.KEY_NUM8:
                return 0x2;
            case -1:
            case Canvas.KEY_NUM2:
                return 0x1;
            case Canvas.KEY_POUND:
                return 0x8000;
            case -5:
            case Canvas.KEY_NUM5:
                return 0x40000;
            case Canvas.KEY_NUM7:
                return 0x800;
            case Canvas.KEY_NUM9:
                return 0x2000;
            case Canvas.KEY_STAR:
                return 0x4000;
            case -6:
                return 0x10000;
            case -7:
                return 0x20000;
            case Canvas.KEY_NUM1:
                return 0x20;
            case Canvas.KEY_NUM0:
                return 0x10;
            case Canvas.KEY_NUM3:
                return 0x80;
            default:
                // Unmapped codes give 0, so pressing or releasing them still queues an unchanged
                // state and uses a queue slot.
                return 0x0;
        }
    }

    /**
     * Appends event to circular queue if space available.
     *
     * @param mask input state to enqueue
     * @return true if successfully enqueued, false if queue full
     */
    private static boolean enqueue(int mask) {
        if ((queueWrite + 1) % BUFFER_SIZE == queueRead) {
            return false;
        } else {
            queue[queueWrite] = mask;
            queueWrite = (queueWrite + 1) % BUFFER_SIZE;
            return true;
        }
    }
}
