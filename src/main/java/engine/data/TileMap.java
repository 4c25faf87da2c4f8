/*
 * Loads and renders a tile map with two tile layers and one flag layer, each holding one byte per
 * cell. readHeader reads the sizes and the three cell arrays. load then builds both TileLayers,
 * finds which sprite atoms they need, releases atoms no longer used, reads newly needed ones into
 * the static atomTypes table, and picks a background by level number. updateView paints layer A,
 * and layer B outside scaled view, into a static wrap-around cache image. draw copies that cache
 * to the screen, adds the background, and in scaled view draws layer B directly. The cache, the
 * view settings and the atom masks are static and shared by all instances.
 */
package engine.data;

import app.core.DataStreamReader;
import app.core.Painter;
import app.core.Point;
import app.ui.Image;
import engine.GameEngine;
import engine.sprite.SpriteFrame;

import java.io.IOException;

public class TileMap {

    /**
     * Cache size in pixels, set by ensureBuffer slightly larger than the 400 by 240 screen so
     * partly visible tiles fit.
     */
    private static int cacheWidth;
    private static int cacheHeight;
    private static Image cacheImage;
    private static Painter cacheGraphics;
    private static final int reserved0 = 0;
    private static final int reserved1 = 0;
    /**
     * Tile range painted by the last updateView call, compared on the next call to paint only
     * newly exposed columns and rows.
     */
    private static int lastStartX;
    private static int lastEndX;
    private static int lastStartY;
    private static int lastEndY;
    public static Image bgImage;
    private TileLayer layerA;
    public static final byte NONE_MINUS_ONE = -1;
    public static final byte NONE_UNSET = -1;
    public static final byte LAYER_MAIN = 0;
    public static final byte LAYER_ZERO = 0;
    public static final byte LAYER_SECOND = 1;
    private TileLayer layerB;
    public static final byte LAYER_FLAGS = 2;
    /**
     * Record indices passed to TileLayer.load for layers A and B; readHeader sets them.
     */
    byte layerAMode;
    byte layerBMode;
    public static SpriteFrame[] atomTypes;
    /**
     * Bit mask of the atoms now held in atomTypes, with bit i in word i / 64. It persists across
     * maps so load can keep atoms that both maps share.
     */
    public static long[] loadedAtoms;
    long[] usedAtoms;
    int tilesPerRow;
    private int tilesPerColumn;
    byte tileWidth;
    byte tileHeight;
    private short pixelWidth;
    private short pixelHeight;
    private byte[] layerAData;
    private byte[] layerBData;
    private byte[] flagBytes;
    public static int scrollX = 0;
    public static int viewWidth;
    public static int viewHeight;
    public static boolean ignoreBounds = false;
    public static boolean scaledView = true;
    public static int viewMode = 0;
    private SubwayBackground subwayBg;
    private ScrollBackground scrollBg;
    /**
     * When set, the next draw paints only the backgrounds and layer B instead of the cache, then
     * clears the flag.
     */
    public static boolean redrawPending;

    /**
     * Unknown layer numbers are ignored. Layers 0 and 1 drop out-of-range indices, while layer 2
     * indexes the array directly.
     */
    private void writeLayer(byte layer, byte value, int index) {
        switch (layer) {
        case 0:
            this.layerA.setByte(index, value);
            break;
        case 1:
            this.layerB.setByte(index, value);
            break;
        case 2:
            this.flagBytes[index] = value;
            break;
        default:
            break;
        }
    }

    /**
     * Ranges are clamped to the map, and each tile goes to its pixel position modulo the cache
     * size, so the cache works as a ring in both directions.
     */
    private void drawTiles(Painter renderer, int startCol, int startRow, int endCol, int endRow) {
        if (startCol < 0)
            startCol = 0;

        if (startRow < 0)
            startRow = 0;

        if (endCol >= this.tilesPerRow)
            endCol = this.tilesPerRow - 1;

        if (endRow >= this.tilesPerColumn)
            endRow = this.tilesPerColumn - 1;

        for (; startRow <= endRow; ++startRow) {
            // Example: with 16-pixel tiles the cache is 272 high, so row 20 lands at y 320 % 272 =
            // 48.
            int destY = this.tileHeight * startRow % cacheHeight;
            int rowOffset = startRow * this.tilesPerRow;

            for (int col = startCol; col <= endCol; ++col) {
                int destX = this.tileWidth * col % cacheWidth;
                this.layerA.drawCell(renderer, destX, destY, rowOffset + col);
                // In scaled view layer B stays out of the cache and is drawn straight to the
                // screen each frame by drawLayerB.
                if (!scaledView) {
                    this.layerB.drawCell(renderer, destX, destY, rowOffset + col);
                }
            }
        }

    }

    private void drawBlock(Painter renderer, int viewX, int viewY, int width, int height, int posX, int posY) {
        // Draws the whole cache image shifted so that cache point (viewX, viewY) lands at screen
        // point (posX, posY).
        renderer.drawImageAt(cacheImage, posX - viewX, posY - viewY, 20);
    }

    private void drawLayerB(Painter renderer, int startX, int startY, int offsetX, int offsetY) {
        // The screen size is rounded up to whole tiles and then shifted right by 4. Example:
        // 16-pixel tiles give 240 >> 4 = 15, so rows startY to startY + 15 are drawn, which covers
        // the partial row exposed by offsetY.
        int endY = startY + ((240 % this.tileHeight != 0 ? (240 / this.tileHeight + 1) * this.tileHeight : 240) >> 4);
        int endX = startX + ((400 % this.tileWidth == 0 ? 400 : (400 / this.tileWidth + 1) * this.tileWidth) >> 4);

        for (int tileY = startY; tileY <= endY; ++tileY) {
            // Tiles before the map are skipped and tiles past its end stop the loop.
            if (tileY >= 0) {
                if (tileY >= this.tilesPerColumn) {
                    break;
                }

                int rowOffset = tileY * this.tilesPerRow;
                // offsetX and offsetY are the position inside the first tile, so tiles scroll by
                // single pixels.
                int destY = (tileY - startY) * this.tileHeight - offsetY;

                for (int tileX = startX; tileX <= endX; ++tileX) {
                    if (tileX >= 0) {
                        if (tileX >= this.tilesPerRow) {
                            break;
                        }

                        int destX = (tileX - startX) * this.tileWidth - offsetX;
                        this.layerB.drawCell(renderer, destX, destY, rowOffset + tileX);
                    }
                }
            }
        }
    }

    private void updateCache() {
        this.ensureBuffer();
    }

    private void ensureBuffer() {
        if (cacheImage == null) {
            int requiredWidth;
            // Example: with 24-pixel tiles, 400 % 24 = 16, so the width is (16 + 2) * 24 = 432.
            if (400 % this.tileWidth == 0) {
                requiredWidth = this.tileWidth + 400;
            } else {
                requiredWidth = (400 / this.tileWidth + 2) * this.tileWidth;
            }

            int requiredHeight;
            if (240 % this.tileHeight == 0) {
                requiredHeight = this.tileHeight * 2 + 240;
            } else {
                requiredHeight = (240 / this.tileHeight + 2) * this.tileHeight;
            }

            // The block only runs while cacheImage is null, and release does not clear it, so the
            // cache stays across maps.
            if (requiredWidth != cacheWidth || requiredHeight != cacheHeight) {
                cacheWidth = requiredWidth;
                cacheHeight = requiredHeight;
                cacheImage = Image.create(cacheWidth, cacheHeight);
                this.initGraphics();
            }
        }
    }

    private void initGraphics() {
        // The cache painter gets colour 0 and a clip equal to the cache bounds.
        cacheGraphics = new Painter(cacheImage.getGraphics());
        cacheGraphics.getGraphics().setColor(0);
        cacheGraphics.getGraphics().setClip(0, 0, cacheWidth, cacheHeight);
    }

    /**
     * Layer 0 is read unsigned, so out of range gives 255. Layer 1 is signed, so out of range
     * gives -1. Layer 2 is read directly and throws on a bad index. Unknown layers give -1.
     */
    public int readLayer(byte layer, int index) {
        int value = -1;
        switch (layer) {
        case 0:
            value = this.layerA.getByte(index) & 255;
            break;
        case 1:
            value = this.layerB.getByte(index);
            break;
        case 2:
            value = this.flagBytes[index];
        }

        return value;
    }

    public int readIndex(byte layer, int x, int y) {
        // Example: with 16-pixel tiles and 50 tiles per row, pixel (40, 35) is row 2, column 2,
        // index 102.
        int index = y / this.tileHeight * this.tilesPerRow + x / this.tileWidth;
        return this.readLayer(layer, index);
    }

    public short writeIndex(byte layer, int x, int y, byte value) {
        int index = y / this.tileHeight * this.tilesPerRow + x / this.tileWidth;
        this.writeLayer(layer, value, index);
        return (short) index;
    }

    /**
     * Order matters: usedAtoms must exist before the layer loads, because TileLayer.load sets a
     * bit in it for every atom the layer uses. readHeader must already have filled layerAData and
     * layerBData. atomTypes must already hold at least atomCount entries.
     */
    public void load() {
        DataStreamReader reader = null;
        int counter = 0;
        short count = LevelAssets.instance().spriteCount;

        try {
            if (loadedAtoms == null) {
                // Allocated once with a spare word; for example, 100 sprites give 100 / 64 + 1 = 2
                // words.
                loadedAtoms = new long[count / 64 + 1];
            }

            this.usedAtoms = new long[loadedAtoms.length];
            long[] releasedBits = new long[loadedAtoms.length];
            long[] addedBits = new long[loadedAtoms.length];
            DataStreamReader layerReader = new DataStreamReader("/res/maps/config.mi");
            this.layerA = new TileLayer(this, this.layerAData);
            this.layerA.load(layerReader, this.layerAMode);
            layerReader.close();
            layerReader = new DataStreamReader("/res/maps/config.bi");
            this.layerB = new TileLayer(this, this.layerBData);
            this.layerB.load(layerReader, this.layerBMode);
            layerReader.close();
            reader = new DataStreamReader("/res/maps/config.atoms");

            // atoms loaded before but no longer used get released, newly used ones get read
            int[] offsets;
            for (int i = 0; i < loadedAtoms.length; ++i) {
                // XOR marks atoms whose state changed. ANDing with the old mask keeps atoms that
                // were loaded but are now unused, and ANDing with the new mask keeps those newly
                // needed.
                releasedBits[i] = (loadedAtoms[i] ^ this.usedAtoms[i]) & loadedAtoms[i];
                addedBits[i] = (loadedAtoms[i] ^ this.usedAtoms[i]) & this.usedAtoms[i];
            }

            // The used set becomes the loaded set that the next load call compares against.
            loadedAtoms = this.usedAtoms;
            offsets = new int[count + 1];

            for (int i = 0; i < offsets.length; ++i) {
                offsets[i] = reader.readInt();
            }

            for (int i = 0; i < count; ++i) {
                if ((releasedBits[i / 64] & 1L << i % 64) != 0L) {
                    atomTypes[i].release();
                }
            }

            for (int i = 0; i < count; ++i) {
                if ((addedBits[i / 64] & 1L << i % 64) != 0L) {
                    // Atoms are read in ascending order, and counter holds the end offset of the
                    // last atom read. Example: after an atom ending at 500, an atom starting at
                    // 800 needs a skip of 300.
                    reader.skip(offsets[i] - counter);
                    atomTypes[i] = SpriteFrame.read(reader);
                    counter = offsets[i + 1];
                }
            }

            // The cache is sized from the tile size, which readHeader has set by this point.
            this.updateCache();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Level numbers 2 to 46 get the three-copy scrolling strip, 47 to 61 get the looping
        // backdrop, and others get neither.
        if (GameEngine.level.levelNumber >= 2 && GameEngine.level.levelNumber <= 46) {
            this.scrollBg = new ScrollBackground(this, GameEngine.level.levelNumber);
        } else if (GameEngine.level.levelNumber >= 47 && GameEngine.level.levelNumber <= 61) {
            this.subwayBg = new SubwayBackground(this);
        }
    }

    public void readHeader(DataStreamReader reader) throws IOException {
        // Both dimensions are masked to 0..255 although read as shorts.
        this.tilesPerRow = reader.readShort() & 255;
        this.tilesPerColumn = reader.readShort() & 255;
        this.tileWidth = reader.readByte();
        this.tileHeight = reader.readByte();
        this.layerAMode = reader.readByte();
        this.layerBMode = reader.readByte();
        this.pixelWidth = (short) (this.tilesPerRow * this.tileWidth);
        this.pixelHeight = (short) (this.tilesPerColumn * this.tileHeight);
        // The three cell arrays each hold tilesPerRow * tilesPerColumn bytes, stored row by row,
        // and follow in A, B, flag order.
        this.layerAData = new byte[this.tilesPerRow * this.tilesPerColumn];
        reader.readBytes(this.layerAData);
        this.layerBData = new byte[this.tilesPerRow * this.tilesPerColumn];
        reader.readBytes(this.layerBData);
        this.flagBytes = new byte[this.tilesPerRow * this.tilesPerColumn];
        reader.readBytes(this.flagBytes);
    }

    public void draw(Painter renderer, int refX, int refY) {
        int endY = 0;
        if (redrawPending) {
            // Splits the reference point into a tile index and an offset inside the tile; for
            // example, refX 70 with 16-pixel tiles gives column 4, offset 6.
            int startTileY = refY / this.tileHeight;
            int startTileX = refX / this.tileWidth;
            int offsetY = refY % this.tileHeight;
            int offsetX = refX % this.tileWidth;

            // Each background draw has its own try, so a failure in one does not stop the rest of
            // the frame.
            try {
                if (this.subwayBg != null) {
                    this.subwayBg.draw(renderer);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (this.scrollBg != null) {
                    this.scrollBg.draw(renderer);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            this.drawLayerB(renderer, startTileX, startTileY, offsetX, offsetY);
            redrawPending = false;
        } else {
            int viewY;
            int startX;
            int endX;
            if (scaledView) {
                // The map's pixel range is mapped proportionally onto the view range. With
                // viewHeight 320 and a 480-pixel map, refY 241 gives viewY 80 * 241 / 241 = 80.
                // With viewWidth 400, viewX is 0.
                int viewX = (viewWidth - 400) * refX / (this.pixelWidth + 1 - 400);
                viewY = (viewHeight - 240) * refY / (this.pixelHeight + 1 - 240);
                startX = viewX % cacheWidth;
                endX = (viewX + 400) % cacheWidth;
            } else {
                startX = refX % cacheWidth;
                endX = (refX + 400) % cacheWidth;
                viewY = refY;
            }

            int startY;
            if (scaledView) {
                // At or past the bottom of the scaled range, startY is pinned and endY keeps its
                // initial 0.
                if (viewY >= viewHeight - 240) {
                    startY = viewHeight - 240;
                    int maxY = viewHeight - 240;
                } else {
                    endY = (viewY + 240) % cacheHeight;
                    startY = viewY;
                }
            } else {
                startY = viewY % cacheHeight;
                viewY += 240;
                endY = viewY % cacheHeight;
            }

            // the cache wraps around, so the visible area may come in up to four pieces
            if (endX > startX) {
                // An end not past its start means the span wraps across the cache's edge on that
                // axis.
                if (endY > startY) {
                    this.drawBlock(renderer, startX, startY, 400, 240, 0, 0);
                } else {
                    this.drawBlock(renderer, startX, startY, 400, 240 - endY, 0, 0);
                    this.drawBlock(renderer, startX, 0, 400, endY, 0, 240 - endY);
                }
            } else if (endY > startY) {
                this.drawBlock(renderer, startX, startY, 400 - endX, 240, 0, 0);
                this.drawBlock(renderer, 0, startY, endX, 240, 400 - endX, 0);
            } else {
                this.drawBlock(renderer, startX, startY, 400 - endX, 240 - endY, 0, 0);
                this.drawBlock(renderer, startX, 0, 400 - endX, endY, 0, 240 - endY);
                this.drawBlock(renderer, 0, startY, endX, 240 - endY, 400 - endX, 0);
                this.drawBlock(renderer, 0, 0, endX, endY, 400 - endX, 240 - endY);
            }

            try {
                if (this.subwayBg != null) {
                    this.subwayBg.draw(renderer);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (this.scrollBg != null) {
                    this.scrollBg.draw(renderer);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // In scaled view layer B is not in the cache, so it is drawn here over the background.
            if (scaledView) {
                int tileRow = refY / this.tileHeight;
                int tileCol = refX / this.tileWidth;
                int subOffsetY = refY % this.tileHeight;
                this.drawLayerB(renderer, tileCol, tileRow, refX % this.tileWidth, subOffsetY);
            }

        }
    }

    /**
     * Works out the tile range visible from point, using the same proportional mapping as draw in
     * scaled view, and paints it into the cache. With fullDraw every visible tile is painted.
     * Otherwise only the columns and rows outside the previous call's range are painted.
     */
    public void updateView(Point point, boolean fullDraw) {
        int left = point.x;
        int top = point.y;
        if (scaledView) {
            left = left * (viewWidth - 400) / (this.pixelWidth + 1 - 400);
            top = top * (viewHeight - 240) / (this.pixelHeight + 1 - 240);
        }

        int startCol = left / this.tileWidth;
        // Example: 16-pixel tiles give 415 / 16 = 25 more columns and 240 / 16 + 1 = 16 more rows,
        // one beyond the screen for a partly visible edge.
        int endCol = startCol + (this.tileWidth + 400 - 1) / this.tileWidth;
        int startRow = top / this.tileHeight;
        int endRow = 240 / this.tileHeight + startRow + 1;
        if (fullDraw) {
            this.drawTiles(cacheGraphics, startCol, startRow, endCol, endRow);
        } else {
            int originStartX;
            int originEndX;
            if (lastStartX != startCol || lastEndX != endCol) {
                // Moving forward paints from just after the old end to the new end. Moving back
                // paints from the new start to just before the old start. The rows below use the
                // same rule and reuse these locals.
                if (lastStartX < startCol) {
                    originStartX = lastEndX + 1;
                    originEndX = endCol;
                } else {
                    originStartX = startCol;
                    originEndX = lastStartX - 1;
                }

                this.drawTiles(cacheGraphics, originStartX, startRow, originEndX, endRow);
            }

            if (lastStartY != startRow || lastEndY != endRow) {
                if (lastStartY < startRow) {
                    originStartX = lastEndY + 1;
                    originEndX = endRow;
                } else {
                    originStartX = startRow;
                    originEndX = lastStartY - 1;
                }

                this.drawTiles(cacheGraphics, startCol, originStartX, endCol, originEndX);
            }
        }

        lastStartX = startCol;
        lastStartY = startRow;
        lastEndX = endCol;
        lastEndY = endRow;
    }

    public void setViewMode(ViewFlags flags) {
        // Flag 2 or 4 turns on scaled view with a 400 by 320 view, and flag 2 wins if both are
        // set. Otherwise scaled view is turned off and viewMode is left as it was.
        if (!flags.testFlag(2) && !flags.testFlag(4)) {
            scaledView = false;
        } else {
            if (flags.testFlag(2)) {
                viewMode = 2;
            } else {
                viewMode = 4;
            }

            scaledView = true;
            viewWidth = 400;
            viewHeight = 320;
        }

    }

    public boolean isBlocked(int x, int y) {
        int idx = y / this.tileHeight * this.tilesPerRow + x / this.tileWidth;
        // Indices outside the map count as blocked, and so do cells whose flag byte is 1.
        return idx < 0 || idx >= this.layerAData.length || this.flagBytes[idx] == 1;
    }

    public short writeCell(byte layer, int col, int row, byte value) {
        // col and row are tile coordinates, unlike the pixel coordinates writeIndex takes.
        int index = this.tilesPerRow * row + col;
        this.writeLayer(layer, value, index);
        return (short) index;
    }

    public void release() {
        // Frees per-map data but keeps the static cache and atomTypes, which the next load reuses
        // or releases through loadedAtoms.
        this.flagBytes = null;
        this.usedAtoms = null;
        if (this.subwayBg != null) {
            this.subwayBg.release();
            this.subwayBg = null;
        }

        if (this.scrollBg != null) {
            this.scrollBg.release();
            this.scrollBg = null;
        }

        this.layerA.clear();
        this.layerB.clear();
    }

    public Painter getCacheGraphics() {
        return cacheGraphics;
    }

    public Image getCacheImage() {
        return cacheImage;
    }

    public int getPixelWidth() {
        return this.pixelWidth;
    }

    public int getPixelHeight() {
        return this.pixelHeight;
    }

    public int getTileWidth() {
        return this.tileWidth;
    }

    public int getTileHeight() {
        return this.tileHeight;
    }
}
