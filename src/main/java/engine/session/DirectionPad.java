/*
 * Implements an on-screen control made of one button rectangle and a ring of four arrows. Touches
 * are hit-tested against both areas, the matching key code is pushed into KeyState through
 * sendKey, and activeKey records it so draw can show that key's pressed icon. activeKey,
 * pendingKey and the icon arrays are static, written by the touch handlers and loaders and read by
 * draw. getInstance builds the single object, whose constructor loads the icons; sendKey ignores
 * every key except KEY_NONE until enable has been called.
 */
package engine.session;

import app.core.Painter;
import app.ui.Image;
import engine.input.KeyState;
import engine.sound.GameUtils;

/**
 *  A control widget, that allow user control the avatar's move and action direction
 *
 */
public class DirectionPad {
    /**
     * Zero means no key: both hit tests return it on a miss, and sendKey(0) clears the pressed key
     * even while disabled.
     */
    public static final int KEY_NONE = 0;
    public static final short KEY_A = 22;
    public static final short KEY_B = 23;
    public static final short KEY_C = 24;
    public static final short KEY_D = 25;
    public static final short KEY_E = 26;
    public static final short KEY_F = 27;
    public static final short KEY_G = 28;
    public static final short KEY_H = 29;
    public static final short KEY_I = 30;
    public static final short KEY_J = 31;
    public static final short KEY_K = 32;
    public static final short KEY_L = 33;
    public static final short KEY_M = 34;
    public static final short KEY_N = 35;
    public static final short KEY_O = 36;
    private static DirectionPad instance;

    private static Image[] buttonIcons; // button icon
    private static Image[] pressedButtonIcons;  // pressed button icon
    private static Image[] pressedArrowIcons;
    private static Image[] arrowIcons;
    private static final byte BUTTON_SLOT_COUNT = 9;
    private static final byte ARROW_COUNT = 4;
    private static final byte BUTTON_SHOP = 0;
    private static final byte BUTTON_MENU = 1;
    private static final byte ARROW_UP = 0;
    private static final byte ARROW_DOWN = 1;
    private static final byte ARROW_LEFT = 2;
    private static final byte ARROW_RIGHT = 3;
    private static final byte DEFAULT_INDEX = 0;
    private static final int WAIT_MS = 50;

    public static final short KEY_DEFAULT = 8;
    public static final short KEY_1 = 1;
    public static final short KEY_2 = 2;
    public static final short KEY_3 = 3;
    public static final short KEY_4 = 4;
    public static final short KEY_5 = 5;
    public static final short KEY_6 = 6;
    public static final short KEY_7 = 7;
    public static final short KEY_8 = 8;
    public static final short KEY_9 = 9;
    public static final short KEY_10 = 10;
    public static final short KEY_11 = 11;
    public static final short KEY_12 = 12;
    public static final short KEY_13 = 13;
    public static final short KEY_14 = 14;
    public static final short KEY_15 = 15;
    public static final short KEY_16 = 16;
    public static final short KEY_17 = 17;
    public static final short KEY_18 = 18;
    public static final short KEY_19 = 19;
    public static final short KEY_20 = 20;
    public static final short KEY_21 = 21;
    /**
     * Each row is x, y, width, height from the top-left corner, as containsInclusive reads it, so
     * the single row covers x 345 to 400 and y 130 to 240. Rows line up by index with BUTTON_KEYS
     * and the button icon arrays.
     */
    private static short[][] BUTTON_RECTS = new short[][]{
            {345,130,55,110},
    };

    /**
     * The zone is centre-based: a 100x100 box around (35,205), the middle of the four arrows as
     * draw places them (ARROW_POSITIONS), with hits accepted in the ring between radius 10 and 50.
     */
    private static short[][] ARC_ZONE =
            {new short[]{ 35, 205, 100, 100, 10, 50}}; // cx cy width height innerRadius outerRadius

    /**
     * One row per arrow in ARROW_UP, ARROW_DOWN, ARROW_LEFT, ARROW_RIGHT order: x, y, and the
     * third value that draw passes to drawImageAt with that arrow's icon.
     */
    private static final int[][] ARROW_POSITIONS = new int[][]{{35, 203, 33}, {36, 208, 17}, {33, 206, 10}, {38, 205, 6}};
    private static short[] BUTTON_KEYS = new short[]{-5};
    /**
     * Kept in the arrow order up, down, left, right, matching what hitTestArc returns for each
     * quarter of the ring, so draw highlights the arrow that was hit.
     */
    private static short[] ARROW_KEYS = new short[]{50, 56,-3,-4};
    /**
     * Compared by draw with each button and arrow key; onTouchEnd and reset clear it.
     */
    public static int activeKey = 0;
    /**
     * Key last pressed through sendKey; a different next key makes sendKey reset KeyState first.
     */
    public static int pendingKey = 0;
    private boolean enabled = false;
    /**
     * Monitor for sendKey; wait needs its holder, so the pause sits inside the synchronized block.
     */
    byte[] lock = new byte[0];

    /**
     * Angle 0 returns the same image; any angle other than 90, 180 or 270 throws. Rows are read
     * one at a time and each pixel is written to its rotated slot. For 90, column c, row r goes to
     * column ih-1-r, row c of a result ih pixels wide, so with iw=4, ih=2 pixel (0,0) lands at
     * index 1. Both 90 and 270 swap the width and height; 180 reverses the pixel order.
     */
    public static Image rotateImage(Image image, int rotation) throws Exception {
        if (rotation != 0) {
            if (rotation != 180 && rotation != 90 && rotation!= 270)
                throw new Exception("Invalid angle");
        } else {
            return image;
        }

        int iw = image.getWidth();  // image width
        int ih = image.getHeight();  // image height

        int[] temp = new int[iw];
        int[] img = new int[iw * ih];

        for (int row = 0; row < ih; row++) {
            // read a row from the image
            image.getRGB(temp, 0, iw, 0, row, iw, 1);
            for (int col = 0; col < iw; col++) {
                if (rotation == 90) {
                    img[(ih - row - 1) + col * ih] = temp[col];
                } else if (rotation == 270) {
                    img[(iw - col - 1) * ih + row] = temp[col];
                } else {
                    //180
                    img[(iw * ih) - (row * iw + col) - 1] = temp[col];
                }
            }
        }

        if (rotation == 90 || rotation == 270) {
            return Image.createRGBImage(img, ih, iw, true);
        } else {
            //180
            return Image.createRGBImage(img, iw, ih, true);
        }
    }

    public static DirectionPad getInstance() {
        if (instance == null) {
            instance = new DirectionPad();
        }
        return instance;
    }

    /**
     * Treats rect[0] and rect[1] as the centre and width/2, height/2 as half-sizes, edges
     * included; for ARC_ZONE that is x -15 to 85 and y 155 to 255.
     */
    public static boolean contains(int ox, int oy, short[] rect) {
        int x, y;
        int width, height;

        x = rect[0];
        y = rect[1];

        width = rect[2];
        height = rect[3];

        return (ox >= x - (width / 2)) && (ox <= x + (width / 2)) &&
                (oy >= y - (height / 2)) && (oy <= y + (height / 2));
    }

    /**
     * Treats rect[0] and rect[1] as the top-left corner, with both far edges included.
     */
    public static boolean containsInclusive(int ox, int oy, short[] rect) {
        int x, y;
        int width, height;

        x = rect[0];
        y = rect[1];

        width = rect[2];
        height = rect[3];

        return (ox >= x) && (ox <= x + width) &&
                (oy >= y) && (oy <= y + height);
    }

    private void init() {
        loadButtonIcons();
        loadArrowIcons();
    }

    /**
     * The down and left icons are the up and right images turned 180 degrees. On any exception the
     * trace is printed and slots not yet filled stay null.
     */
    private void loadArrowIcons() {
        try {
            arrowIcons = new Image[4];
            pressedArrowIcons = new Image[4];
            arrowIcons[0] = GameUtils.loadImage("img/vk_up.png");
            arrowIcons[3] = GameUtils.loadImage("img/vk_right.png");
            arrowIcons[1] = rotateImage(arrowIcons[0], 180);
            arrowIcons[2] = rotateImage(arrowIcons[3], 180);
            pressedArrowIcons[0] = GameUtils.loadImage("img/vk_up_ck.png");
            pressedArrowIcons[3] = GameUtils.loadImage("img/vk_right_ck.png");
            pressedArrowIcons[1] = rotateImage(pressedArrowIcons[0], 180);
            pressedArrowIcons[2] = rotateImage(pressedArrowIcons[3], 180);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Nine slots are made, but only 0 and 1 get images and no pressed images are loaded, so draw
     * finds pressedButtonIcons null and skips it.
     */
    private void loadButtonIcons() {
        buttonIcons = new Image[9];
        pressedButtonIcons = new Image[9];
        buttonIcons[0] = GameUtils.loadImage("img/vk_shop.png");
        buttonIcons[1] = GameUtils.loadImage("img/vk_menu.png");
    }

    /**
     * Scans BUTTON_RECTS in order and returns the key of the first rectangle containing the point,
     * or KEY_NONE; with fire set it also sends that key. A touch at (350, 200) returns -5.
     */
    public int hitTest(int x, int y, boolean fire) {
        int ret = 0;
        int i = 0;
        int length = BUTTON_RECTS.length;
        while (i < length) {
            short[] rect = BUTTON_RECTS[i];
            if (containsInclusive(x, y, rect)) {
                if (fire) {
                    sendKey(BUTTON_KEYS[i]);
                }
                ret = BUTTON_KEYS[i];
                break;
            }
            i++;
        }
        return ret;
    }

    /**
     * KEY_NONE presses 0 and clears activeKey and pendingKey whether or not the pad is enabled;
     * other keys are dropped while disabled.
     */
    public void sendKey(int key) {
        if (key == 0) {
            KeyState.pressKey(0);
            activeKey = key;
            pendingKey = activeKey;
        } else if (enabled) {
            synchronized (lock) {
                // A new key clears KeyState first, so the previous key does not stay pressed
                // alongside it.
                if (pendingKey != key) {
                    KeyState.reset();
                }
                KeyState.pressKey(key);
                activeKey = key;
                pendingKey = activeKey;
                try {
                    lock.wait(WAIT_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void noop(int arg0, int[] arg1, int[] arg2) {
    }

    public void draw(Painter g) {
        int length = BUTTON_RECTS.length;
        for (int i = 0; i < length; i++) {
            if (BUTTON_KEYS[i] == activeKey) {
                if (pressedButtonIcons[i] != null)
                    g.drawImageAt(pressedButtonIcons[i],BUTTON_RECTS[i][0] , BUTTON_RECTS[i][1],
                            20);
            }

            // Drawn from the rect's top-left corner, inside the area hitTest answers.
            if (buttonIcons[i] != null)
                g.drawImageAt(buttonIcons[i], BUTTON_RECTS[i][0],
                        BUTTON_RECTS[i][1],
                        20);
        }
        for (int i = 0; i < 4; i++) {
            if (ARROW_KEYS[i] == activeKey) {
                int x = ARROW_POSITIONS[i][0];
                int y = ARROW_POSITIONS[i][1];
                g.drawImageAt(pressedArrowIcons[i], x,y,ARROW_POSITIONS[i][2]);
            } else {
                g.drawImageAt(arrowIcons[i], ARROW_POSITIONS[i][0],
                        ARROW_POSITIONS[i][1], ARROW_POSITIONS[i][2]);
            }
        }

    }

    private DirectionPad() {
        init();
    }

    /**
     * Runs the button test and then the arc test, both firing. A button touch sends its key, after
     * which the arc test sees a button under the point and sends nothing. A touch outside both
     * areas sends KEY_NONE.
     */
    public boolean onTouch(int x, int y) {
        hitTest(x, y, true);
        hitTestArc(x, y, true);
        return false;
    }

    /**
     * ang is asin((y-cy)/d) in degrees, from -90 to 90, cut to short; it tells how far above or
     * below the horizontal the point lies, but not which side. The sign of x - cx then splits left
     * from right. For example, (35,175) gives d=30 and ang=-90, so 50 (up), while (5,205) gives
     * d=30 and ang=0 with x left of centre, so -3.
     */
    public int hitTestArc(int x, int y, boolean fire) {
        short[] rect = ARC_ZONE[0];

        if (contains(x, y, rect)) {
            int cx = rect[0];
            int cy = rect[1];

            short d = (short) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
            short ang = (short) ((180 * Math.asin((double) (y - cy) / d)) / Math.PI);

            int innerR = rect[4];
            int outerR = rect[5];

            // Points in the box but nearer than innerR or beyond outerR return KEY_NONE and send
            // nothing. At the exact centre d is 0, the division gives NaN, ang becomes 0, and this
            // test rejects the point.
            if (d >= innerR && d <= outerR) {

                // Screen y grows downward, so a negative ang lies above the centre. An ang of
                // exactly -45 or 45 after truncation matches no branch and returns KEY_NONE.
                if (-45 < ang && ang < 45) {
                    if (cx > x) {
                        if (fire)
                            sendKey(-3);
                        return -3;
                    } else {
                        if (fire)
                            sendKey(-4);
                        return -4;
                    }
                } else if (-45 > ang && ang >= -90) {
                    if (fire) {
                        sendKey(50);
                    }
                    return 50;
                } else if (45 < ang && ang <= 90) {
                    if (fire) {
                        sendKey(56);
                    }
                    return 56;
                }

            }

        } else if (fire && hitTest(x, y, false) == KEY_NONE) {
            // Reached only when the point is outside the box and also off every button, so a
            // button press is not undone here.
            sendKey(KEY_NONE);
        }

        return 0;
    }

    public void disable() {
        enabled = false;
    }

    public void onRelease(int x, int y) {
        onTouch(x, y);
    }

    public void enable() {
        enabled = true;
    }

    /**
     * Clears activeKey only if the release point maps to the key that is currently active; an
     * arrow let go is released, so the hero stops.
     */
    public void onTouchEnd(int x, int y) {
        // Only arrow keys are released in KeyState; a matching button key just clears activeKey,
        // and pendingKey is kept.
        int keyCode = hitTestArc(x, y, false);

        if (keyCode != KEY_NONE) {
            if (activeKey == keyCode) {
                activeKey = KEY_NONE;
                KeyState.releaseKey(keyCode);
            }
        } else {
            keyCode = hitTest(x, y, false);
            if (keyCode != KEY_NONE) {
                if (activeKey == keyCode) {
                    activeKey = KEY_NONE;
                }
            }
        }
    }

    /**
     * Ignores cx and cy and clears only activeKey; KeyState and pendingKey are left as they are.
     */
    public void reset(int cx, int cy) {
        activeKey = KEY_NONE;
    }
}
