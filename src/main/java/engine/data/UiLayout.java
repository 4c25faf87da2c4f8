/*
 * Holds the menu and HUD layout as layers of entries. Each entry is a box plus frame numbers and
 * runtime flags, alongside two tile sets and 60 sprite frames. loadAll reads the layout file and
 * then the tile sets. After that, callers address an entry by layer and index, and each draw
 * method turns the entry's stored box into screen coordinates through getBounds or getCenter.
 * Setters write flag fields that drawEntry and isAnimationDone read back. Animation frames persist
 * per entry in the states table, while drawPagedText's typing state is static and shared.
 */
package engine.data;

import app.core.DataStreamReader;
import app.core.Painter;
import app.core.Point;
import app.core.Rect;
import app.ui.Image;
import app.ui.Graphics;
import engine.sprite.SpriteData;
import engine.sprite.SpriteFrame;
import engine.sound.GameUtils;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The screen layout of the menus and HUD: groups of boxes read from the layout file, with the
 * sprites drawn into them.
 */
public final class UiLayout {
    /**
     * Created on the first getInstance call; every caller shares this one layout.
     */
    private static UiLayout instance;
    private static final byte MODE_NONE = 0;
    private static final byte MODE_SOLID = 1;
    private static final byte MODE_CLIPPED = 2;
    private static final byte MAX_SLOTS = (byte)60;
    private static final int SCREEN_WIDTH_HINT = 176;
    private static final int SCREEN_HEIGHT_HINT = 208;
    /**
     * textLength is lastText's length and textCursor is how many of its characters are shown.
     * frameToggle counts calls after the whole text is shown, for the cursor blink.
     */
    static int textLength;
    static int textCursor;
    static String lastText;
    static int frameToggle;
    /**
     * Two slots, filled by loadResources. An entry's field 2 picks one, and -1 means slot 0.
     */
    public SpriteData[] tileSets;
    /**
     * Sixty slots passed to loadBatch. They are swapped into SpriteData.frames while an entry or a
     * layer is drawn.
     */
    public SpriteFrame[] sprites;
    /**
     * Parallel to headers: names[i] is read right after the shorts of headers[i].
     */
    private String[] names;
    private short[][] headers;
    // Per entry: [2] tile set, [3] frame, [9..12] bounds, [16] alternate frame,
    // [18] alternate flag, [20] hidden flag, [21] pending flag, [22] text scroll offset
    private short[][][] entries;
    /**
     * Subtracted from every stored x and y in getBounds and getCenter. The same pair applies to
     * all layers, and nothing in this class changes it.
     */
    private int offsetX = -112;
    private int offsetY = -16;
    // Animation state per entry, keyed by (layer << 8 | index)
    private Hashtable states = new Hashtable();

    private UiLayout() {
    }

    public static UiLayout getInstance() {
        if (UiLayout.instance == null) {
            UiLayout.instance = new UiLayout();
        }
        return UiLayout.instance;
    }

    /**
     * Format: a header count, then for each header a length, that many shorts and a UTF name.
     */
    private void readHeader(final DataStreamReader reader) throws IOException {
        // A count of 0 gives empty arrays; a negative count makes the allocation throw
        // NegativeArraySizeException.
        this.names = new String[reader.readShort()];
        this.headers = new short[this.names.length][];
        for (int i = 0; i < this.names.length; ++i) {
            this.headers[i] = new short[reader.readShort()];
            for (int j = 0; j < this.headers[i].length; ++j) {
                this.headers[i][j] = reader.readShort();
            }
            this.names[i] = reader.readUTF();
        }
    }

    /**
     * An IOException is printed and not passed on. Fields assigned before the failure keep their
     * new values, so a file that fails in the header leaves entries as it was: null on a first
     * load.
     */
    private void load(final String path) {
        try {
            final DataStreamReader reader = new DataStreamReader(path);
            // The header section precedes the entries in the file, so these two reads must stay in
            // this order.
            this.readHeader(reader);
            this.readEntries(reader);
            reader.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readEntries(final DataStreamReader reader) throws IOException {
        // Stream layout: a layer count, then per layer an entry count followed by 18 shorts per
        // entry. Two layers of 3 and 1 entries take 1 + 1 + 3 * 18 + 1 + 18 = 75 shorts.
        this.entries = new short[reader.readShort()][][];
        for (int i = 0; i < this.entries.length; ++i) {
            this.entries[i] = new short[reader.readShort()][];
            for (int j = 0; j < this.entries[i].length; ++j) {
                // Only the first 18 shorts per entry come from the stream; fields 18 to 22
                // (alternate, hidden, pending, scroll offset) are runtime flags that always start at 0
                // after a load.
                this.entries[i][j] = new short[23];
                for (int k = 0; k < 18; ++k) {
                    this.entries[i][j][k] = reader.readShort();
                }
            }
        }
    }

    /**
     * The fresh arrays make both null checks true. new int[1] is the index list {0}, so tile sets
     * 0 and then 1 are loaded.
     */
    private void loadResources(final String path) {
        // Fresh arrays replace the old ones on every call, so calling loadAll again reloads both
        // tile sets.
        this.tileSets = new SpriteData[2];
        this.sprites = new SpriteFrame[60];
        int i = 0;
        if (this.tileSets[i] == null) {
            LevelAssets.loadBatch(path, new int[1], this.tileSets, this.sprites);
        }
        i = 1;
        if (this.tileSets[i] == null) {
            LevelAssets.loadBatch(path, new int[] { 1 }, this.tileSets, this.sprites);
        }
        System.out.println("hello");
    }

    /**
     * Stored coordinates are shifted by the negated offsets, so (-112, -16) moves every box 112
     * right and 16 down; a stored x of 10 becomes 122.
     */
    public Rect getBounds(final int layer, final int index) {
        // Only x and y are shifted; width and height come unchanged from fields 11 and 12.
        return new Rect(this.entries[layer][index][9] - this.offsetX, this.entries[layer][index][10] - this.offsetY, this.entries[layer][index][11], this.entries[layer][index][12]);
    }

    /**
     * Removing the states makes every entry of the layer restart its animation on the next draw.
     */
    public void clearStates(final int layer) {
        for (int i = this.entries[layer].length, index = 0; index < i; ++index) {
            // The key packs layer and index as layer << 8 | index, so keys stay distinct only
            // while index < 256; layer 0 index 256 would share the key of layer 1 index 0.
            final String stateKey = String.valueOf(layer << 8 | index);
            // One key per entry of this layer is removed; the rest of the states table is kept.
            this.states.remove(stateKey);
        }
    }

    public void setScrollOffset(final int layer, final int index, final short offset) {
        // Read back by getScrollOffset, which drawPagedText and drawWrappedText add to the box
        // top. A negative value moves the text up.
        this.entries[layer][index][22] = offset;
    }

    public void setAlternate(final int layer, final int index, final boolean flag) {
        // While field 18 is 1, drawEntry and isAnimationDone use frame field 16 in place of field
        // 3. The stored animation state is kept, so a multi-frame entry carries on from its
        // current frame.
        this.entries[layer][index][18] = (short)(flag ? 1 : 0);
    }

    /**
     * Entries are drawn in index order, so a later entry paints over an earlier one where they
     * overlap.
     */
    public void drawLayer(final Painter renderer, final int layer) {
        // Sprite frames are looked up through the shared static SpriteData.frames, so this map's
        // sprites are swapped in for the pass and the previous array is put back afterwards.
        final SpriteFrame[] saved = SpriteData.frames;
        SpriteData.frames = this.sprites;
        // drawEntry swaps the frames again inside this loop. It saves this.sprites and puts it
        // back, so the restore below still returns the caller's array.
        for (int i = this.entries[layer].length, index = 0; index < i; ++index) {
            this.drawEntry(renderer, layer, index);
        }
        SpriteData.frames = saved;
    }

    public void drawEntry(final Painter renderer, final int layer, final int index) {
        // Index -1 is taken as no entry and draws nothing. A hidden entry is skipped before any
        // frame or state is touched, so its animation does not advance while it is hidden.
        if (index == -1 || this.isHidden(layer, index)) {
            return;
        }
        short frame;
        if (this.isAlternate(layer, index)) {
            frame = this.entries[layer][index][16];
        }
        else {
            frame = this.entries[layer][index][3];
        }
        final short tileId = this.entries[layer][index][2];
        // A negative frame means nothing is drawn for this entry.
        if (frame < 0) {
            return;
        }
        SpriteData data = this.tileSets[0];
        // A tile set of -1 falls back to tile set 0.
        if (tileId != -1) {
            // A tile set id other than -1, 0 or 1 falls outside the two-slot array and throws
            // ArrayIndexOutOfBoundsException.
            data = this.tileSets[tileId];
        }
        // Drawn with this map's sprites whoever calls it, as drawLayer does for a whole layer.
        final SpriteFrame[] saved = SpriteData.frames;
        SpriteData.frames = this.sprites;
        // Multi-frame sprites keep a short[2] per entry across draws; the first draw starts a new
        // state at frame 0 and stores it below.
        if (data.getFrameCount(frame) > 1) {
            // clearStates, resetState and isAnimationDone build the same string key, so they act
            // on the state kept here.
            final String stateKey = String.valueOf(layer << 8 | index);
            short[] state;
            if (this.states.containsKey(stateKey)) {
                state = (short[])this.states.get(stateKey);
            }
            else {
                state = new short[2];
            }
            // The frame drawn is the one the state held before this call; the advance below shows
            // on the next draw.
            data.render(renderer, frame, state[0], this.getCenter(layer, index), false);
            // A pending entry stops advancing once it reaches its last frame, so it holds that
            // frame; other entries keep advancing.
            if (!this.isPending(layer, index) || !data.isAtLastFrame(frame, state)) {
                data.advanceFrame(frame, state);
            }
            // The put matters on the first draw, when state is a new array that is not yet in the
            // table.
            this.states.put(stateKey, state);
        }
        else {
            // Single-frame sprites always draw frame 0 and store no state.
            data.render(renderer, frame, 0, this.getCenter(layer, index), false);
        }
        // The early returns above come before the swap, so only this path has frames to restore.
        SpriteData.frames = saved;
    }

    /**
     * Draws the decimal digits of value, minus sign included, with drawText's left/top anchor.
     */
    public void drawNumber(final Painter renderer, final int value, final int color, final int layer, final int index) {
        this.drawText(renderer, String.valueOf(value), color, layer, index);
    }

    /**
     * A single value gives one strip covering the whole box height.
     */
    public void drawSingleBar(final Painter renderer, final int color, final int layer, final int index, final int scale, final int divisor) {
        this.drawBarsInRect(renderer, new int[] { color }, layer, index, scale, divisor);
    }

    public void drawSegment(final Painter renderer, final int layer, final int index, final int segment, final int segmentCount, final int backgroundColor, final int color) {
        final int prevColor = renderer.getGraphics().getColor();
        final Rect rect = this.getBounds(layer, index);
        // The integer division can leave rows uncovered. With height 100 and 3 segments, segment 2
        // covers rows 66 to 98 of the box, and no segment fills row 99.
        final int segmentHeight = rect.getHeight() / segmentCount;
        // For example, height 100, segmentCount 3 and segment 2 give y 66 and height 33; a
        // segmentCount of 0 throws ArithmeticException.
        final int segmentY = rect.getHeight() * segment / segmentCount;
        final Graphics canvas = renderer.getGraphics();
        // -1 leaves the background undrawn
        if (backgroundColor != -1) {
            canvas.setColor(backgroundColor);
            canvas.fillRect(rect.getLeft(), rect.getTop(), rect.getWidth(), rect.getHeight());
        }
        canvas.setColor(color);
        canvas.fillRect(rect.getLeft(), segmentY + rect.getTop(), rect.getWidth(), segmentHeight);
        // The colour in effect before the call is put back, so callers need not save it.
        canvas.setColor(prevColor);
    }

    /**
     * With includeEntryOne true, this draws the same as drawLayer.
     */
    public void drawLayerFiltered(final Painter renderer, final int layer, final boolean includeEntryOne) {
        final SpriteFrame[] saved = SpriteData.frames;
        SpriteData.frames = this.sprites;
        for (int i = this.entries[layer].length, entry = 0; entry < i; ++entry) {
            // Only entry index 1 is left out here, whatever its hidden flag says.
            if (includeEntryOne || entry != 1) {
                this.drawEntry(renderer, layer, entry);
            }
        }
        SpriteData.frames = saved;
    }

    /**
     * value 0 gives a zero-wide region and value equal to max gives the full image width. Only the
     * image's left part is drawn, always at the box's top-left.
     */
    public void drawBar(final Painter renderer, final Image image, final int layer, final int index, final int value, final int max) {
        final Rect rect = this.getBounds(layer, index);
        // The percentage is truncated before it is scaled. With 1 of 3 and a 90 px image, 100 / 3
        // = 33 and 33 * 90 / 100 = 29 px. A max of 0 throws.
        renderer.drawImageRegion(image, 0, 0, value * 100 / max * image.getWidth() / 100, image.getHeight(), 0, rect.getLeft(), rect.getTop(), 20);
    }

    /**
     * An image 110 px wide gives 10 px glyphs: digit d comes from x = 10 * d and '/' from x = 100.
     */
    public void drawDigits(final Painter renderer, final Image image, final String text, final int layer, final int index, final int anchor) {
        final int len = text.length();
        // Digit strip: glyphs 0-9 followed by '/'
        final int glyphW = image.getWidth() / 11;
        final int glyphH = image.getHeight();
        final Rect rect = this.getBounds(layer, index);
        int startX = 0;
        int startY = 0;
        // An anchor other than 6, 36, 40 or 3 leaves the start at (0, 0).
        switch (anchor) {
            case 6: {
                startX = rect.getLeft();
                startY = rect.getCenterY();
                break;
            }
            case 36: {
                // Anchor 36 starts one glyph in from the left edge, not at it.
                startX = rect.getLeft() + glyphW;
                startY = rect.getBottom() - glyphH;
                break;
            }
            case 40: {
                // Right-aligned: "12" in 10 px glyphs starts 20 px left of the right edge and ends
                // on it.
                startX = rect.getRight() - len * glyphW;
                startY = rect.getBottom() - glyphH;
                break;
            }
            case 3: {
                // Centred: 3 glyphs of 10 px start 15 px left of the centre.
                startX = rect.getCenterX() - len * glyphW / 2;
                startY = rect.getCenterY();
                break;
            }
        }
        final Graphics canvas = renderer.getGraphics();
        // Glyphs are drawn vertically centred on startY, so the bottom-aligned cases still move up
        // by a further half glyph.
        final int drawY = startY - glyphH / 2;
        for (int i = 0; i < len; ++i) {
            // Glyphs sit side by side, one glyph width apart, with no spacing.
            final int drawX = startX + i * glyphW;
            switch (text.charAt(i)) {
                case '/': {
                    canvas.drawRegion(image, glyphW * 10, 0, glyphW, glyphH, 0, drawX, drawY, 20);
                    break;
                }
                default: {
                    try {
                        canvas.drawRegion(image, glyphW * (text.charAt(i) - '0'), 0, glyphW, glyphH, 0, drawX, drawY, 20);
                    }
                    catch (Exception e) {
                        canvas.drawRegion(image, glyphW * (text.charAt(i) - '0'), 0, glyphW, glyphH, 0, drawX, drawY, 20);
                    }
                    break;
                }
            }
        }
    }

    public void drawText(final Painter renderer, final String text, final int color, final int layer, final int index) {
        // Anchor 20 is left/top, so the text starts at the box's top-left corner.
        this.drawTextAligned(renderer, text, color, layer, index, 20);
    }

    public void drawTextAligned(final Painter renderer, final String text, final int color, final int layer, final int index, final int anchor) {
        final int prevColor = renderer.getGraphics().getColor();
        renderer.getGraphics().setColor(color);
        final Rect rect = this.getBounds(layer, index);
        // 20 is left/top, 24 right/top, 36 left/bottom, 40 right/bottom, 17 centre/top and 33
        // centre/bottom. 3 is drawn as centre/top, raised by half the baseline. Any other value
        // draws nothing.
        switch (anchor) {
            case 20: {
                renderer.drawString(text, rect.getLeft(), rect.getTop(), anchor);
                break;
            }
            case 24: {
                renderer.drawString(text, rect.getRight(), rect.getTop(), anchor);
                break;
            }
            case 36: {
                renderer.drawString(text, rect.getLeft(), rect.getBottom(), anchor);
                break;
            }
            case 40: {
                renderer.drawString(text, rect.getRight(), rect.getBottom(), anchor);
                break;
            }
            case 17: {
                renderer.drawString(text, rect.getCenterX(), rect.getTop(), anchor);
                break;
            }
            case 33: {
                renderer.drawString(text, rect.getCenterX(), rect.getBottom(), anchor);
                break;
            }
            case 3: {
                renderer.drawString(text, rect.getCenterX(), rect.getCenterY() - renderer.getLineHeight() / 2, 17);
                break;
            }
        }
        // The colour is restored even when the anchor matched no case and nothing was drawn.
        renderer.getGraphics().setColor(prevColor);
    }

    public void drawIcon(final Painter renderer, final short frameIndex, final int layer, final int index) {
        final Rect rect = this.getBounds(layer, index);
        // Draws a frame of LevelAssets animation 2 at the box centre, with null in place of a
        // state array.
        LevelAssets.instance().drawAnimation(renderer, 2, frameIndex, rect.getCenter(), null, false);
    }

    public void drawBarsInRect(final Painter renderer, final int[] values, final int layer, final int index, final int scale, final int divisor) {
        final Rect area = this.getBounds(layer, index);
        // Each value gets a horizontal strip of height area height / values.length and length area
        // width * scale / divisor. A 40x30 area with 3 values, scale 1 and divisor 2 gives strips
        // 20 long and 10 high. An empty array throws ArithmeticException.
        final int barLength = area.getWidth() * scale / divisor;
        final int barHeight = area.getHeight() / values.length;
        final Graphics canvas = renderer.getGraphics();
        final int prevColor = canvas.getColor();
        // All strips start at the box's left edge and stack top to bottom in array order. A
        // divisor of 0 throws in the length division above.
        int barX = area.getLeft();
        for (int i = 0; i < values.length; ++i) {
            canvas.setColor(values[i]);
            canvas.fillRect(barX, area.getTop() + i * barHeight, barLength, barHeight);
        }
        canvas.setColor(prevColor);
    }

    public void drawStackedBars(final Painter renderer, final int[] colors, final int layer, final int index, final int scale, final int divisor, final int gap) {
        // getInstance() returns this same object, because the constructor is private and only
        // getInstance creates one.
        final Rect rect = getInstance().getBounds(layer, index);
        final int height = rect.getHeight();
        final int width = rect.getWidth();
        final int left = rect.getLeft();
        final int top = rect.getTop();
        final int barLength = width * scale / divisor;
        // An empty colours array makes this division throw ArithmeticException.
        final int segmentHeight = height / colors.length;
        final Graphics canvas = renderer.getGraphics();
        final int prevColor = canvas.getColor();
        int colorIndex = 0;
        int rowsDrawn = 0;
        int shift = 0;
        int rowsSinceShift = 0;
        // One pixel row is drawn per loop step. The x position starts at left + height and moves
        // one pixel left every gap rows.
        for (int row = 0; row < height; ++row) {
            // With gap 3 and height 10, rows 0-2 start at left + 10, rows 3-5 at left + 9, rows
            // 6-8 at left + 8 and row 9 at left + 7. A gap of 0 shifts only on row 0, so every row
            // starts at left + 9.
            if (rowsSinceShift == gap) {
                rowsSinceShift = 0;
                ++shift;
            }
            canvas.setColor(colors[colorIndex]);
            canvas.fillRect(height - shift + left, top + row, barLength, 1);
            // The colour changes after the matching row has been drawn, so the first segment gets
            // one extra row. With height 10 and 2 colours, rows 0 to 5 use colour 0 and rows 6 to
            // 9 use colour 1. Rows left over after the last segment keep the last colour.
            if (rowsDrawn == (colorIndex + 1) * segmentHeight && colorIndex < colors.length - 1) {
                ++colorIndex;
            }
            ++rowsSinceShift;
            ++rowsDrawn;
        }
        canvas.setColor(prevColor);
    }

    public void drawRowBars(final Painter renderer, final int[] colors, final Rect area, final int scale, final int divisor, final int gap) {
        final int height = area.getHeight();
        final int width = area.getWidth();
        final int left = area.getLeft();
        final int top = area.getTop();
        // The area is used as given, without the offsetX and offsetY shift that entry boxes get.
        final int barLength = width * scale / divisor;
        final int segmentHeight = height / colors.length;
        final Graphics canvas = renderer.getGraphics();
        final int prevColor = canvas.getColor();
        int colorIndex = 0;
        int rowsDrawn = 0;
        int shift = 0;
        int rowsSinceShift = 0;
        // The rows are drawn exactly as in drawStackedBars, but the area is passed in and not
        // taken from an entry.
        for (int row = 0; row < height; ++row) {
            if (rowsSinceShift == gap) {
                rowsSinceShift = 0;
                ++shift;
            }
            canvas.setColor(colors[colorIndex]);
            // Same lean and colour split as drawStackedBars, so the worked numbers there apply
            // here too.
            canvas.fillRect(height - shift + left, top + row, barLength, 1);
            if (rowsDrawn == (colorIndex + 1) * segmentHeight && colorIndex < colors.length - 1) {
                ++colorIndex;
            }
            ++rowsSinceShift;
            ++rowsDrawn;
        }
        canvas.setColor(prevColor);
    }

    public void loadAll(final String mapPath, final String texturePath) {
        // GameEngine's constructor calls this with the layout map and the texture pack. Entries
        // must be loaded before any getBounds or draw call.
        this.load(mapPath);
        this.loadResources(texturePath);
    }

    /**
     * The typing state is static and shared by every entry. It restarts only when text differs
     * from the last text passed in.
     */
    public boolean drawPagedText(final Painter renderer, final String text, final int color, final int layer, final int index, final boolean resetOnly) {
        // A new text resets the cursor and the blink; a call with equal text continues where the
        // last one stopped. With "Hi", call 1 shows nothing and returns true, call 2 shows "H" and
        // returns true, and call 3 shows "Hi" with the cursor and returns false.
        if (!UiLayout.lastText.equals(text)) {
            UiLayout.lastText = text;
            UiLayout.textLength = text.length();
            UiLayout.textCursor = 0;
            UiLayout.frameToggle = 0;
        }
        // resetOnly moves the cursor to the end, so the whole text shows at once.
        if (resetOnly) {
            // One resetOnly call is enough: the cursor stays at the end until a different text
            // arrives.
            UiLayout.textCursor = UiLayout.textLength;
        }
        final Graphics canvas = renderer.getGraphics();
        final int prevColor = canvas.getColor();
        canvas.setColor(color);
        final Rect rect = this.getBounds(layer, index);
        // Clipping to the box hides lines that the scroll offset moves outside it.
        renderer.setClip(rect);
        final int offset = this.getScrollOffset(layer, index);
        final int offsetedY = offset + rect.getTop();
        // Only the first textCursor characters are split at '\n' and wrapped to the box width.
        final String[] lines = GameUtils.splitByChar(UiLayout.lastText.substring(0, UiLayout.textCursor), '\n');
        final int height = renderer.drawWrappedLines(lines, rect.getLeft(), offsetedY, rect.getWidth(), 20);
        // If the drawn text is more than 2 px taller than the box, the scroll offset drops by one
        // each call and the text scrolls up a pixel. Once the text has gone above the top, the
        // offset is set to the box height so it comes back in from the bottom.
        if (height > rect.getHeight() + 2) {
            if (height + offsetedY > rect.getTop()) {
                this.setScrollOffset(layer, index, (short)(offset - 1));
            }
            else {
                // With a box 40 high and 60 px of text, the offset runs 0, -1 and so on down to
                // -60, then jumps to 40, so the text re-enters from the bottom.
                this.setScrollOffset(layer, index, (short)rect.getHeight());
            }
        }
        // Returns false once all the text is shown and true while characters are still being
        // revealed, one per call.
        if (UiLayout.textCursor == UiLayout.textLength) {
            // Whole text shown: draw a blinking cursor after it
            final int cursorX = renderer.measureWrapped(lines, rect.getLeft(), offsetedY, rect.getWidth());
            final int cursorY = renderer.wrappedHeight(lines, rect.getLeft(), offsetedY, rect.getWidth());
            // The cursor switches between 16777215 and 0 on each call.
            final int cursorColor = (UiLayout.frameToggle % 2 == 0) ? 16777215 : 0;
            // The blink advances once per call, so its speed follows how often the caller draws.
            ++UiLayout.frameToggle;
            // The cursor is half a character wide and one line high. It is placed at the position
            // those two measures give for the shown lines.
            renderer.fillRectColor(new Rect(cursorX, cursorY, renderer.getCharWidth() / 2, renderer.getLineHeight()), cursorColor);
            canvas.setColor(prevColor);
            canvas.setClip(0, 0, 400, 240);
        }
        else {
            if (UiLayout.textCursor < UiLayout.textLength) {
                // One character is added per call, so a 30-character text shows in full on the
                // 31st call.
                ++UiLayout.textCursor;
            }
            canvas.setColor(prevColor);
            // The clip is set to a fixed 400x240 area, not to the clip in place before the call.
            canvas.setClip(0, 0, 400, 240);
            return true;
        }
        return false;
    }

    public Point getCenter(final int layer, final int index) {
        // The centre is left + width / 2; a box at x 122 and 30 wide has its centre at 137.
        return new Point(this.entries[layer][index][9] - this.offsetX + (this.entries[layer][index][11] >> 1), this.entries[layer][index][10] - this.offsetY + (this.entries[layer][index][12] >> 1));
    }

    public void setPending(final int layer, final int index, final boolean flag) {
        // While this is 1, drawEntry holds a multi-frame entry on its last frame; clearing it lets
        // the animation run on.
        this.entries[layer][index][21] = (short)(flag ? 1 : 0);
    }

    /**
     * Scrolls like drawPagedText but shows the whole text at once. It draws no cursor and leaves
     * the static typing state alone.
     */
    public void drawWrappedText(final Painter renderer, final String text, final int color, final int layer, final int index) {
        final int prevColor = renderer.getGraphics().getColor();
        renderer.getGraphics().setColor(color);
        final Rect rect = this.getBounds(layer, index);
        renderer.setClip(rect);
        final int offset = this.getScrollOffset(layer, index);
        final int offsetedY = offset + rect.getTop();
        final int yOffset = renderer.drawWrappedLines(GameUtils.splitByChar(text, '\n'), rect.getLeft(), offsetedY, rect.getWidth(), 20);
        if (yOffset > rect.getHeight() + 2) {
            if (yOffset + offsetedY > rect.getTop()) {
                this.setScrollOffset(layer, index, (short)(offset - 1));
            }
            else {
                this.setScrollOffset(layer, index, (short)rect.getHeight());
            }
        }
        renderer.getGraphics().setColor(prevColor);
        renderer.getGraphics().setClip(0, 0, 400, 240);
    }

    public void drawTextAnchored(final Painter renderer, final String text, final int color, final int layer, final int index, final int anchor) {
        final int prevColor = renderer.getGraphics().getColor();
        final Rect rect = this.getBounds(layer, index);
        renderer.getGraphics().setColor(color);
        // Only anchors 20, 24, 36, 40, 17 and 33 draw. Any other value draws nothing but still
        // restores the colour.
        switch (anchor) {
            case 20: {
                renderer.drawFormattedString(text, rect.getLeft(), rect.getTop(), anchor);
                break;
            }
            case 36: {
                renderer.drawFormattedString(text, rect.getLeft(), rect.getBottom(), anchor);
                break;
            }
            case 24: {
                renderer.drawFormattedString(text, rect.getRight(), rect.getTop(), anchor);
                break;
            }
            case 40: {
                renderer.drawFormattedString(text, rect.getRight(), rect.getBottom(), anchor);
                break;
            }
            // Text with tags is centred using its width without the tags, then drawn with a left
            // anchor (20 or 36).
            case 17: {
                // Text 50 px wide without its tags, in a box centred at x 137, starts at 137 - 25
                // = 112.
                final int textWidth = renderer.measureWithoutTags(text, 0, text.length());
                renderer.drawFormattedString(text, rect.getCenterX() - (textWidth >> 1), rect.getTop(), 20);
                break;
            }
            case 33: {
                final int textWidth = renderer.measureWithoutTags(text, 0, text.length());
                renderer.drawFormattedString(text, rect.getCenterX() - (textWidth >> 1), rect.getBottom(), 36);
                break;
            }
        }
        renderer.getGraphics().setColor(prevColor);
    }

    public void setHidden(final int layer, final int index, final boolean flag) {
        // Hiding leaves the animation state in place, so a multi-frame entry resumes from the same
        // frame when shown again.
        this.entries[layer][index][20] = (short)(flag ? 1 : 0);
    }

    public boolean isAlternate(final int layer, final int index) {
        return this.entries[layer][index][18] == 1;
    }

    public void resetState(final int layer, final int index) {
        final String stateKey = String.valueOf(layer << 8 | index);
        // The fresh array restarts the animation at frame 0 on the next draw. It also makes
        // isAnimationDone consult a state even for a single-frame entry.
        this.states.put(stateKey, new short[2]);
    }

    /**
     * The animation restarts from frame 0 and then holds on its last frame, because the entry is
     * pending.
     */
    public void markDone(final int layer, final int index) {
        this.setPending(layer, index, true);
        this.resetState(layer, index);
    }

    public boolean isPending(final int layer, final int index) {
        return this.entries[layer][index][21] == 1;
    }

    public boolean isAnimationDone(final int layer, final int index) {
        final short tileId = this.entries[layer][index][2];
        // The state is created on the first multi-frame draw, so an entry that has never been
        // animated counts as available. A tile set of -1 falls back to tile set 0, as in drawEntry.
        SpriteData data = this.tileSets[0];
        if (tileId != -1) {
            data = this.tileSets[tileId];
        }
        short frame;
        if (this.isAlternate(layer, index)) {
            frame = this.entries[layer][index][16];
        }
        else {
            frame = this.entries[layer][index][3];
        }
        final String stateKey = String.valueOf(layer << 8 | index);
        if (this.states.containsKey(stateKey)) {
            final short[] state = (short[])this.states.get(stateKey);
            // isAtLastFrame decides. A pending entry stops advancing at its last frame, so once
            // reached this stays true.
            return data.isAtLastFrame(frame, state);
        }
        return true;
    }

    public boolean isHidden(final int layer, final int index) {
        return this.entries[layer][index][20] == 1;
    }

    public int getScrollOffset(final int layer, final int index) {
        // Stays 0 after a load until set, because readEntries fills only fields 0 to 17.
        return this.entries[layer][index][22];
    }

    public void clearScrollOffset(final int layer, final int index) {
        // Clearing the offset puts scrolled text back at the box top on the next draw.
        this.entries[layer][index][22] = 0;
    }

    static {
        UiLayout.textLength = 0;
        UiLayout.textCursor = 0;
        // lastText starts non-null, so the equals call in drawPagedText has a receiver on its
        // first use.
        UiLayout.lastText = "";
        // frameToggle is set to 0 when the text changes, so this first value only applies until
        // the first text arrives.
        UiLayout.frameToggle = 1;
    }
}
