/*
 * Shows one frame of a grid-sliced image as a layer, drawn with one of eight transforms, and tests
 * collisions against other sprites, tile sets and images. Frames are cells of the image numbered
 * row by row, and an optional frame order maps each step of an animation sequence to a cell. The
 * clip fields give a collision rectangle in untransformed frame coordinates. The collision tests
 * map that rectangle into layer coordinates per transform, then either compare boxes or compare
 * opaque pixels read into two scratch buffers. The offset fields mark a reference pixel, and
 * setTransform and setScreenPosition move the layer so that pixel lands where the caller expects;
 * collision tests and setImage lock the sprite while they read or replace its state.
 */
package app.sprite;

import app.ui.Image;
import app.ui.Graphics;

public class Sprite extends Layer
{

/**
 * No transform
 */
public static final int TRANSFORM_IDENTITY = 0;

/**
 * Reflection about the diagonal going from bottom-left
 * to top-right
 */
public static final int TRANSFORM_DIAG_B = 5;

/**
 * Rotate 180 degrees
 */
public static final int TRANSFORM_ROTATE_180 = 3;

/**
 * Rotate 90 degrees clockwise
 */
public static final int TRANSFORM_ROTATE_90 = 6;

/**
 * Mirror left to right
 */
public static final int TRANSFORM_FLIP_X = 2;

/**
 * Rotate 270 degrees clockwise
 */
public static final int TRANSFORM_ROTATE_270 = 7;

/**
 * Mirror up to down
 */
public static final int TRANSFORM_FLIP_Y = 1;

/**
 * Reflection about the diagonal going from top-left
 * to bottom-right
 */
public static final int TRANSFORM_DIAG_A = 4;

/**
 * Position in frameOrder when an order is set, otherwise the cell number itself; setFrameIndex,
 * nextFrame and previousFrame keep it below the frame count, and setFrameOrder and a shrinking
 * setImage reset it to 0.
 */
private int frameIndex;

/**
 * Null means natural cell order; otherwise each entry is a cell number from 0 to rows*columns-1,
 * checked by setFrameOrder, and the caller's array is stored by reference, so later edits to it
 * change what is drawn.
 */
private int[] frameOrder;

/**
 * Reference pixel in untransformed frame coordinates, set by setOffset and read by setTransform,
 * setScreenPosition and the getScreen methods.
 */
private int offsetX;

private int offsetY;

/**
 * Number of frames across the image; cell n sits at column n % columns and row n / columns.
 */
private int columns;

/**
 * Number of frames down the image; rows * columns is the cell count that bounds frame numbers.
 */
private int rows;

/**
 * Transform code 0 to 7, passed straight to drawRegion by draw and used to map the clip rectangle
 * and reference pixel.
 */
private int transform;

/**
 * Source image holding all frames; replaced only by setImage.
 */
private Image image;

/**
 * Left edge of the collision rectangle relative to the untransformed frame; collides uses it as
 * is, while collidesMasked clips it to the frame first.
 */
private int clipX;

private int clipY;

/**
 * A zero clip width or height makes the box test report no collision.
 */
private int clipWidth;

private int clipHeight;

/**
 * Holds the other object's pixels during a pixel test; allocated together with pixelBuffer and
 * dropped by setImage when the frame size changes.
 */
private int[] maskBuffer;

/**
 * Holds this sprite's pixels during a pixel test, sized frameWidth * frameHeight on first use.
 */
private int[] pixelBuffer;

/**
 * Copies position, size, visibility and all frame, transform, offset and clip state; the image and
 * frame order array are shared with the other sprite, and the scratch buffers are left null so
 * this sprite allocates its own on its first pixel test.
 */
public Sprite(Sprite other) {

    super(other.getX(), other.getY(), other.getWidth(), other.getHeight(), other.isVisible());
    this.frameIndex = other.frameIndex;
    this.frameOrder = other.frameOrder;
    this.offsetX = other.offsetX;
    this.offsetY = other.offsetY;
    this.columns = other.columns;
    this.rows = other.rows;
    this.transform = other.transform;
    this.image = other.image;
    this.clipX = other.clipX;
    this.clipY = other.clipY;
    this.clipWidth = other.clipWidth;
    this.clipHeight = other.clipHeight;
}

public Sprite(Image image) {

    // The whole image is one frame, so columns and rows are both 1.
    this(image, image.getWidth(), image.getHeight());
}

public Sprite(Image image, int frameWidth, int frameHeight) {

    // The layer size is set before the check, so a frame width or height of 0 fails with an
    // ArithmeticException from the remainder rather than an IllegalArgumentException.
    super(0, 0, frameWidth, frameHeight, true);
    // Frames must tile the image exactly; for example a 64x32 image with 16x16 frames gives 4
    // columns, 2 rows and 8 cells, while 20-wide frames on a 64-wide image are rejected.
    if (image.getWidth() % frameWidth != 0 || image.getHeight() % frameHeight != 0) {
        throw new IllegalArgumentException();
    }
    this.image = image;
    this.columns = image.getWidth() / frameWidth;
    this.rows = image.getHeight() / frameHeight;
    // The collision rectangle starts as the whole frame.
    this.clipY = 0;
    this.clipX = 0;
    this.clipWidth = frameWidth;
    this.clipHeight = frameHeight;
}

/*
 * Bounding box collision test. For a TileSet the overlapping
 * cells are checked for any non-empty tile.
 */
private boolean collides(Object other, int otherX, int otherY) {

    // The loop runs at most twice: the first pass maps this sprite's clip into layer coordinates
    // and, when other is a Sprite, continues with sprite set to other, and the pass where other ==
    // sprite stores that box as the other rectangle; for a tile set or image the first pass ends
    // the loop.
    synchronized (this) {
        int rectWidth = 0;
        int rectHeight = 0;
        int otherWidth = 0;
        int otherHeight = 0;
        Sprite sprite = this;
        boolean searching = true;
        int rectX = 0;
        int rectY = 0;
        boolean result;
        while (searching) {
            int left = sprite.clipX;
            int top = sprite.clipY;
            int width = sprite.clipWidth;
            int height = sprite.clipHeight;
            // An empty clip never collides.
            if (width == 0 || height == 0) {
                result = false;
                return result;
            }
            int boxX;
            int boxY;
            int boxWidth;
            int boxHeight;
            /*
             * Transform the collision rectangle into layer coordinates
             */
            switch (sprite.transform) {
            // Each case places the clip box in layer coordinates. For example, with frame width
            // 16, clip left 2 and width 4, and sprite x 100, case 0 gives box x 102 and case 2
            // gives 16 - 2 - 1 + 100 - 4 = 109.
            case 0:
                boxX = sprite.getX() + left;
                boxY = sprite.getY() + top;
                boxWidth = width;
                boxHeight = height;
            break;
            case 1:
                boxX = sprite.getX() + left;
                boxY = sprite.getY() + (sprite.getHeight() - top - 1) - height;
                boxWidth = width;
                boxHeight = height;
            break;
            case 2:
                boxX = sprite.getWidth() - left - 1 + sprite.getX() - width;
                boxY = sprite.getY() + top;
                boxWidth = width;
                boxHeight = height;
            break;
            case 3:
                boxX = sprite.getWidth() - left - 1 + sprite.getX() - width;
                boxY = sprite.getY() + (sprite.getHeight() - top - 1) - height;
                boxWidth = width;
                boxHeight = height;
            break;
            // Cases 4 to 7 turn the frame a quarter, so the clip's width and height swap and its
            // top offset becomes an x offset.
            case 4:
                boxX = sprite.getX() + top;
                boxY = left + sprite.getY();
                boxWidth = height;
                boxHeight = width;
            break;
            case 5:
                boxX = sprite.getX() + (sprite.getHeight() - top - 1) - height;
                boxY = left + sprite.getY();
                boxWidth = height;
                boxHeight = width;
            break;
            case 6:
                boxX = sprite.getX() + top;
                boxY = sprite.getWidth() - left - 1 + sprite.getY() - width;
                boxWidth = height;
                boxHeight = width;
            break;
            case 7:
                boxX = sprite.getX() + (sprite.getHeight() - top - 1) - height;
                boxY = sprite.getWidth() - left - 1 + sprite.getY() - width;
                boxWidth = height;
                boxHeight = width;
            break;
            default:
                // An unknown transform value reports no collision.
                return false;
            }
            // Telling the passes apart: other differs from sprite on the first pass and equals it
            // after the switch to the other sprite.
            if (other != sprite) {
                if (other instanceof Sprite)
                {
                    // This sprite's box is kept as rect and the loop repeats to compute the other
                    // sprite's box.
                    sprite = (Sprite) other;
                    rectX = boxX;
                    rectY = boxY;
                    rectWidth = boxWidth;
                    rectHeight = boxHeight;
                    continue;
                }
                if (other instanceof TileSet)
                {
                    TileSet tiles = (TileSet) other;
                    // The tile set's own position and size become the other rectangle, overwriting
                    // the otherX and otherY arguments.
                    otherX = tiles.getX();
                    otherY = tiles.getY();
                    otherWidth = tiles.getWidth();
                    otherHeight = tiles.getHeight();
                    rectWidth = boxWidth;
                    rectHeight = boxHeight;
                    searching = false;
                    rectY = boxY;
                    rectX = boxX;
                    continue;
                }

                /*
                 * The other object is an image
                 */
                Image otherImage = (Image) other;
                // For an image the otherX and otherY arguments are kept as its top-left corner in
                // layer coordinates.
                otherWidth = otherImage.getWidth();
                otherHeight = otherImage.getHeight();
                rectWidth = boxWidth;
                rectHeight = boxHeight;
                searching = false;
                rectY = boxY;
                rectX = boxX;
                continue;
            }
            // Second pass: the other sprite's box becomes the other rectangle.
            otherX = boxX;
            otherY = boxY;
            otherWidth = boxWidth;
            otherHeight = boxHeight;
            searching = false;
        }

        // Each test rejects when one rectangle lies wholly on one side of the other; for example
        // rect x 0, width 10 against other x 10 gives 0 + 10 <= 10, so boxes that only touch edges
        // do not collide.
        if (rectX > otherX && rectX >= otherX + otherWidth) {
            result = false;
        } else if (rectX < otherX && rectX + rectWidth <= otherX) {
            result = false;
        } else if (rectY > otherY && rectY >= otherY + otherHeight) {
            result = false;
        } else if (rectY < otherY && rectY + rectHeight <= otherY) {
            result = false;
        } else {
            /*
             * The bounding boxes overlap; a TileSet only collides
             * where one of the covered cells is not empty.
             */
            if (other instanceof TileSet) {
                // The boxes overlap; for a tile set, the cells under the overlap decide the
                // result.
                TileSet tiles = (TileSet) other;
                int startX;
                int spanX;
                // Intersection along x; for example other x 0, width 64 and rect x 20, width 16
                // take the else branch, giving startX 20 and spanX min(36, 64) - 20 = 16.
                if (otherX > rectX)
                {
                    startX = otherX;
                    spanX = (otherX + otherWidth < rectX + rectWidth ? otherX + otherWidth : rectX + rectWidth) - otherX;
                } else {
                    startX = rectX;
                    spanX = (rectX + rectWidth < otherX + otherWidth ? rectX + rectWidth : otherX + otherWidth) - rectX;
                }

                int spanY;
                if (otherY > rectY)
                {
                    spanY = (otherY + otherHeight < rectY + rectHeight ? otherY + otherHeight : rectY + rectHeight) - otherY;
                    // rectY is moved to the intersection top so the row range below starts there,
                    // while x uses startX instead.
                    rectY = otherY;
                } else {
                    spanY = (rectY + rectHeight < otherY + otherHeight ? rectY + rectHeight : otherY + otherHeight) - rectY;
                }

                int cellWidth = tiles.getCellWidth();
                int cellHeight = tiles.getCellHeight();

                // Cell range relative to the tile set origin; with cell width 16, startX - otherX
                // = 20 and spanX 16 give first column 20 / 16 = 1 and last column 35 / 16 = 2.
                int firstColumn = (startX - otherX) / cellWidth;
                int row = (rectY - otherY) / cellHeight;
                int lastColumn = (startX - otherX + spanX - 1) / cellWidth;
                int lastRow = (spanY + (rectY - otherY) - 1) / cellHeight;

                for (; row <= lastRow; row++)
                {
                    for (int column = firstColumn; column <= lastColumn; column++)
                    {
                        int cell = tiles.getCell(column, row);
                        // Negative cells are resolved through getAnimatedTile before the empty
                        // test.
                        if (cell < 0)
                        {
                            cell = tiles.getAnimatedTile(cell);
                        }
                        // Cell 0 is empty; any other resolved value under the overlap is a hit.
                        if (cell != 0)
                        {
                            return true;
                        }
                    }
                }
                // Every covered cell was empty.
                return false;
            }
            result = true;
        }
        return result;
    }
}

/*
 * Pixel level collision test: the overlapping pixels of both objects are
 * read into buffers and compared for pixels that are opaque in both.
 */
private boolean collidesMasked(Object other, int otherX, int otherY) {

    // Same two-pass structure as the box test, but each clip rectangle is first clipped to its
    // frame and the overlapping pixels are then compared.
    synchronized (this) {
        boolean searching = true;
        Sprite sprite = this;
        int rectWidth = 0;
        int rectHeight = 0;
        int otherWidth = 0;
        int otherHeight = 0;
        int rectX = 0;
        int rectY = 0;
        while (searching) {
            // A clip rectangle lying wholly outside the frame never collides.
            if (!(sprite.clipX < sprite.getWidth() && sprite.clipX + sprite.clipWidth > 0
                    && sprite.clipY < sprite.getHeight() && sprite.clipY + sprite.clipHeight > 0))
            {
                return false;
            }

            /*
             * Clip the collision rectangle to the frame
             */
            int left;
            // Clipping example: frame width 16 with clipX -4 and clipWidth 10 gives left 0 and,
            // since -4 + 10 = 6 is below 16, width 6 - 0 = 6.
            if (sprite.clipX >= 0) {
                left = sprite.clipX;
            } else {
                left = 0;
            }
            int top;
            if (sprite.clipY >= 0) {
                top = sprite.clipY;
            } else {
                top = 0;
            }
            int width;
            if (sprite.clipX + sprite.clipWidth < sprite.getWidth()) {
                width = sprite.clipX + sprite.clipWidth - left;
            } else {
                width = sprite.getWidth() - left;
            }
            int height;
            if (sprite.clipY + sprite.clipHeight < sprite.getHeight()) {
                height = sprite.clipY + sprite.clipHeight - top;
            } else {
                height = sprite.getHeight() - top;
            }

            int boxX;
            int boxY;
            int boxWidth;
            int boxHeight;
            // Maps the clipped rectangle into layer coordinates per transform, swapping width and
            // height for the quarter-turn cases 4 to 7.
            switch (sprite.transform)
            {
                case 0:
                    boxX = sprite.getX() + left;
                    boxY = top + sprite.getY();
                    boxWidth = width;
                    boxHeight = height;
                break;

                case 1:
                    boxX = sprite.getX() + left;
                    boxY = sprite.getHeight() - top - 1 + sprite.getY() - height;
                    boxWidth = width;
                    boxHeight = height;
                break;

                case 2:
                    boxX = sprite.getX() + (sprite.getWidth() - left - 1) - width;
                    boxY = top + sprite.getY();
                    boxWidth = width;
                    boxHeight = height;
                break;

                case 3:
                    boxX = sprite.getX() + (sprite.getWidth() - left - 1) - width;
                    boxY = sprite.getHeight() - top - 1 + sprite.getY() - height;
                    boxWidth = width;
                    boxHeight = height;
                break;

                case 4:
                    boxX = sprite.getX() + top;
                    boxY = sprite.getY() + left;
                    boxWidth = height;
                    boxHeight = width;
                break;

                case 5:
                    boxX = sprite.getHeight() - top + sprite.getX() - height;
                    boxY = sprite.getY() + left;
                    boxWidth = height;
                    boxHeight = width;
                break;

                case 6:
                    boxX = sprite.getX() + top;
                    boxY = sprite.getY() + (sprite.getWidth() - left) - width;
                    boxWidth = height;
                    boxHeight = width;
                break;

                case 7:
                    boxX = sprite.getHeight() - top + sprite.getX() - height;
                    boxY = sprite.getY() + (sprite.getWidth() - left) - width;
                    boxWidth = height;
                    boxHeight = width;
                break;

                default:
                    // An unknown transform value reports no collision.
                    return false;
            }

            if (other != sprite)
            {
                if (other instanceof Sprite)
                {
                    sprite = (Sprite) other;
                    rectX = boxX;
                    rectY = boxY;
                    rectWidth = boxWidth;
                    rectHeight = boxHeight;
                    continue;
                }
                if (other instanceof TileSet)
                {
                    TileSet tiles = (TileSet) other;
                    // The tile set bounds replace the otherX and otherY arguments.
                    otherX = tiles.getX();
                    otherY = tiles.getY();
                    otherWidth = tiles.getWidth();
                    otherHeight = tiles.getHeight();
                    searching = false;
                    rectWidth = boxWidth;
                    rectHeight = boxHeight;
                    rectY = boxY;
                    rectX = boxX;
                    continue;
                }
                Image otherImage = (Image) other;
                // An image keeps the otherX and otherY arguments as its corner.
                otherWidth = otherImage.getWidth();
                otherHeight = otherImage.getHeight();
                searching = false;
                rectWidth = boxWidth;
                rectHeight = boxHeight;
                rectY = boxY;
                rectX = boxX;
                continue;
            }
            otherX = boxX;
            otherY = boxY;
            searching = false;
            otherWidth = boxWidth;
            otherHeight = boxHeight;
        }

        // Same separation tests as the box test; touching edges do not collide.
        if (rectX > otherX && rectX >= otherX + otherWidth) {
            return false;
        }
        if (rectX < otherX && rectX + rectWidth <= otherX) {
            return false;
        }
        if (rectY > otherY && rectY >= otherY + otherHeight) {
            return false;
        }
        if (rectY < otherY && rectY + rectHeight <= otherY) {
            return false;
        }

        /*
         * Intersection of both rectangles
         */
        int spanX;
        // Both corners are moved to the intersection's top-left so every read below starts at the
        // same layer point; for example rect x 20, width 16 against other x 30, width 40 gives
        // spanX min(70, 36) - 30 = 6 and rectX 30.
        if (otherX > rectX) {
            spanX = (otherX + otherWidth < rectX + rectWidth ? otherX + otherWidth : rectX + rectWidth) - otherX;
            rectX = otherX;
        } else {
            spanX = (rectX + rectWidth < otherX + otherWidth ? rectX + rectWidth : otherX + otherWidth) - rectX;
        }
        int spanY;
        if (otherY > rectY) {
            spanY = (otherY + otherHeight < rectY + rectHeight ? otherY + otherHeight : rectY + rectHeight) - otherY;
            rectY = otherY;
        } else {
            spanY = (rectY + rectHeight < otherY + otherHeight ? rectY + rectHeight : otherY + otherHeight) - rectY;
        }

        // This sprite's current cell and its top-left in the image; for example cell 5 with 4
        // columns and 16x16 frames gives frameX 16 and frameY 16.
        int frame;
        if (this.frameOrder == null) {
            frame = this.frameIndex;
        } else {
            frame = this.frameOrder[this.frameIndex];
        }
        int frameWidth = this.getWidth();
        int frameHeight = this.getHeight();
        int frameX = frameWidth * (frame % this.columns);
        int frameY = frameHeight * (frame / this.columns);
        // The buffers are created once and reused, sized by this sprite's frame, until setImage
        // drops them.
        if (this.pixelBuffer == null) {
            this.pixelBuffer = new int[frameWidth * frameHeight];
            this.maskBuffer = new int[frameWidth * frameHeight];
        }

        /*
         * Read the overlapping pixels; start, step and row step describe
         * how each buffer is walked to undo the transform.
         */
        int[] buffer = this.pixelBuffer;
        // ownIndex, ownStep and ownRowStep walk pixelBuffer, and the other three walk maskBuffer,
        // so the final loop visits both buffers in the same layer order.
        int otherIndex = 0;
        int ownStep = 0;
        int ownRowStep = 0;
        int otherStep = 0;
        int otherRowStep = 0;
        int ownIndex = 0;
        boolean reading = true;
        Sprite source = this;
        // First pass reads this sprite into pixelBuffer; when other is a Sprite a second pass
        // reads it into maskBuffer using that sprite's frame and transform.
        while (reading) {
            int start;
            int step;
            int rowStep;
            switch (source.transform) {
                case 0:
                    // No transform: the intersection is read as spanX by spanY pixels with row
                    // length spanX and walked forward one pixel at a time.
                    source.image.getRGB(buffer, 0, spanX, frameX + rectX - source.getX(), frameY + rectY - source.getY(), spanX, spanY);
                    start = 0;
                    step = 1;
                    rowStep = 0;
                    break;
                case 1:
                    source.image.getRGB(buffer, 0, spanX, frameX + rectX - source.getX(),
                            frameY + frameHeight - (rectY - source.getY()) - spanY - 1, spanX, spanY);
                    // Flip in y: the walk starts on the last row; after a row the index has moved
                    // spanX past its start, so subtracting 2*spanX reaches the row above, e.g.
                    // with spanX 4 it goes 12 to 16 then back to 8.
                    start = (spanY - 1) * spanX;
                    step = 1;
                    rowStep = -(spanX << 1);
                    break;
                case 2:
                    source.image.getRGB(buffer, 0, spanX, frameX + frameWidth - (rectX - source.getX()) - spanX - 1,
                            frameY + rectY - source.getY(), spanX, spanY);
                    // Flip in x: each row is walked backwards from its end; with spanX 4 the index
                    // goes 3 down to -1, then adding 8 reaches 7, the end of the next row.
                    start = spanX - 1;
                    step = -1;
                    rowStep = spanX << 1;
                    break;
                case 3:
                    source.image.getRGB(buffer, 0, spanX, frameX + frameWidth - (rectX - source.getX()) - spanX - 1,
                            frameY + frameHeight - (rectY - source.getY()) - spanY - 1, spanX, spanY);
                    // Both flips: the whole buffer is walked backwards from its last pixel with no
                    // row correction.
                    start = spanY * spanX - 1;
                    step = -1;
                    rowStep = 0;
                    break;
                case 4:
                    // Quarter-turn cases read a block spanY wide and spanX tall, and step by spanY
                    // to move down a buffer column; for example with spanY 3 and spanX 2 the walk
                    // visits 0 and 3, ends at 6, and rowStep -6 + 1 moves it to 1, the next
                    // column.
                    source.image.getRGB(buffer, 0, spanY, frameX + rectY - source.getY(), frameY + rectX - source.getX(), spanY, spanX);
                    start = 0;
                    step = spanY;
                    rowStep = -(spanY * spanX) + 1;
                    break;
                case 5:
                    source.image.getRGB(buffer, 0, spanY, frameX + rectY - source.getY(),
                            frameY + frameHeight - (rectX - source.getX()) - spanX, spanY, spanX);
                    // Starts at the bottom of the first column and steps up; with spanY 3 and
                    // spanX 2 it visits 3 and 0, ends at -3, and adding 7 gives 4, the bottom of
                    // the next column.
                    start = (spanX - 1) * spanY;
                    step = -spanY;
                    rowStep = spanY * spanX + 1;
                    break;
                case 6:
                    source.image.getRGB(buffer, 0, spanY, frameX + frameWidth - (rectY - source.getY()) - spanY,
                            frameY + rectX - source.getX(), spanY, spanX);
                    // Starts at the top of the last column; with spanY 3 and spanX 2 it visits 2
                    // and 5, ends at 8, and rowStep -7 moves it to 1, one column to the left.
                    start = spanY - 1;
                    step = spanY;
                    rowStep = -(spanY * spanX) - 1;
                    break;
                case 7:
                    source.image.getRGB(buffer, 0, spanY, frameX + frameWidth - (rectY - source.getY()) - spanY,
                            frameY + frameHeight - (rectX - source.getX()) - spanX, spanY, spanX);
                    // Starts at the last pixel and steps up the last column; with spanY 3 and
                    // spanX 2 it visits 5 and 2, ends at -1, and adding 5 gives 4.
                    start = spanY * spanX - 1;
                    step = -spanY;
                    rowStep = spanY * spanX - 1;
                    break;
                default:
                    // An unknown transform on either sprite reports no collision.
                    return false;
            }

            if (other != source) {
                if (other instanceof Sprite) {
                    // Switch to the other sprite: its pixels go into maskBuffer, its own frame
                    // position is used, and this sprite's walk is saved before the second pass.
                    source = (Sprite) other;
                    buffer = this.maskBuffer;
                    int otherFrame;
                    if (source.frameOrder == null) {
                        otherFrame = source.frameIndex;
                    } else {
                        otherFrame = source.frameOrder[source.frameIndex];
                    }
                    frameWidth = source.getWidth();
                    frameHeight = source.getHeight();
                    frameX = otherFrame % source.columns * frameWidth;
                    frameY = otherFrame / source.columns * frameHeight;
                    ownStep = step;
                    ownRowStep = rowStep;
                    ownIndex = start;
                    continue;
                }
                if (other instanceof TileSet) {
                    TileSet tiles = (TileSet) other;
                    // The tile set's image field is read directly for the tile pixels.
                    Image tileImage = tiles.image;
                    int cellWidth = tiles.getCellWidth();
                    int cellHeight = tiles.getCellHeight();
                    // Cells covered by the intersection, computed as in the box test.
                    int firstColumn = (rectX - otherX) / cellWidth;
                    int firstRow = (rectY - otherY) / cellHeight;
                    int lastColumn = (rectX - otherX + spanX - 1) / cellWidth;
                    int lastRow = (rectY - otherY + spanY - 1) / cellHeight;
                    for (int row = firstRow; row <= lastRow; row++) {
                        for (int column = firstColumn; column <= lastColumn; column++) {
                            int cell = tiles.getCell(column, row);
                            if (cell < 0) {
                                cell = tiles.getAnimatedTile(cell);
                            }

                            /*
                             * Part of the cell that lies inside the intersection
                             */
                            int fromX;
                            // Pixel range of this cell inside the intersection; with cell width
                            // 16, rectX - otherX = 20 and spanX 16, column 1 covers 4 to 15 and
                            // column 2 covers 0 to (20 + 16 - 1) % 16 = 3.
                            if (column == firstColumn) {
                                fromX = (rectX - otherX) % cellWidth;
                            } else {
                                fromX = 0;
                            }
                            int fromY;
                            if (row == firstRow) {
                                fromY = (rectY - otherY) % cellHeight;
                            } else {
                                fromY = 0;
                            }
                            int toX;
                            if (column == lastColumn) {
                                toX = (rectX + spanX - otherX - 1) % cellWidth;
                            } else {
                                toX = cellWidth - 1;
                            }
                            int toY;
                            if (row == lastRow) {
                                toY = (rectY + spanY - otherY - 1) % cellHeight;
                            } else {
                                toY = cellHeight - 1;
                            }
                            // Start index of this cell's part in maskBuffer, whose rows are spanX
                            // long; in the example above column 2 starts at 1 * 16 - 4 = 12, right
                            // after the 12 pixels taken from column 1.
                            int cellOffset = (column - firstColumn) * cellWidth + (row - firstRow) * cellHeight * spanX
                                    - (column == firstColumn ? 0 : (rectX - otherX) % cellWidth);
                            // Rows after the first subtract the part of the first cell row lying
                            // above the intersection, as the column offset does for x.
                            int skippedRows = row == firstRow ? 0 : (rectY - otherY) % cellHeight;
                            int index = cellOffset - skippedRows * spanX;

                            // An empty cell is written as zeros, so its pixels never count as
                            // opaque.
                            if (cell == 0) {
                                /*
                                 * Empty cell: fully transparent
                                 */
                                while (fromY <= toY) {
                                    int x = fromX;
                                    while (x <= toX) {
                                        this.maskBuffer[index] = 0;
                                        x++;
                                        index++;
                                    }
                                    fromY++;
                                    // fromX is unchanged between rows, so adding spanX minus the
                                    // width just written moves the index to the same x in the next
                                    // buffer row.
                                    index = spanX - (toX - fromX + 1) + index;
                                }
                            } else {
                                // Tile numbers start at 1; for example tile 6 on a 64-wide tile
                                // image with 16-wide cells has index 5, 4 tiles per row, and so
                                // sits at column 1, row 1.
                                int tile = cell - 1;
                                int tilesPerRow = tileImage.getWidth() / tiles.getCellWidth();
                                int tileColumn = tile % tilesPerRow;
                                int tileY = tile / tilesPerRow * cellHeight;
                                // The tile's part is read straight into maskBuffer at index, with
                                // row length spanX, so it lines up with the intersection.
                                tileImage.getRGB(this.maskBuffer, index, spanX, cellWidth * tileColumn + fromX, tileY + fromY,
                                        toX - fromX + 1, toY - fromY + 1);
                            }
                        }
                    }
                    // Tile and image pixels are stored untransformed, so they are walked forward
                    // one pixel at a time.
                    otherIndex = 0;
                    ownStep = step;
                    ownRowStep = rowStep;
                    otherStep = 1;
                    otherRowStep = 0;
                    ownIndex = start;
                    reading = false;
                    continue;
                }
                ((Image) other).getRGB(this.maskBuffer, 0, spanX, rectX - otherX, rectY - otherY, spanX, spanY);
                otherIndex = 0;
                ownStep = step;
                ownRowStep = rowStep;
                otherStep = 1;
                otherRowStep = 0;
                ownIndex = start;
                reading = false;
                continue;
            }
            // Second pass: the other sprite's walk; this sprite's walk was saved on the first
            // pass.
            otherStep = step;
            otherRowStep = rowStep;
            otherIndex = start;
            reading = false;
        }

        /*
         * Collision if a pixel is opaque in both buffers
         */
        for (int row = 0; row < spanY; row++) {
            int column = 0;
            while (column < spanX) {
                // ANDing two ARGB values and shifting right by 24 with sign gives -1 only when
                // both alpha bytes are 0xFF; for example alpha 0xFF against alpha 0x80 leaves 0x80
                // and gives -128, so partly transparent pixels never collide.
                if ((this.pixelBuffer[ownIndex] & this.maskBuffer[otherIndex]) >> 24 == -1) {
                    return true;
                }
                column++;
                ownIndex += ownStep;
                otherIndex += otherStep;
            }
            ownIndex += ownRowStep;
            otherIndex += otherRowStep;
        }
        return false;
    }
}

public void setFrameIndex(int index) {

    // The valid range follows the current sequence: with 8 cells and no order it is 0 to 7, and
    // with an order of length 3 it is 0 to 2.
    int count = this.frameOrder == null ? this.rows * this.columns : this.frameOrder.length;

    if (index < 0 || index >= count) {
        throw new IndexOutOfBoundsException();
    }

    this.frameIndex = index;
}

public void setClip(int x, int y, int width, int height) {

    // Negative sizes are rejected, while x and y may be negative or outside the frame.
    if (width < 0 || height < 0) {
        throw new IllegalArgumentException();
    }

    this.clipX = x;
    this.clipY = y;
    this.clipWidth = width;
    this.clipHeight = height;
}

@Override
public final void draw(Graphics g) {

    /*
     * Only draw if the sprite is visible
     */
    if (isVisible()) {

        /*
         * Index of the frame cell in the image
         */
        int cell;

        /*
         * Without a frame order the frame index is the cell index.
         */
        if (this.frameOrder == null) {
            cell = frameIndex;
        } else {
            cell = this.frameOrder[this.frameIndex];
        }

        /*
         * The current cell width and height.
         */
        int frameWidth = this.getWidth();
        int frameHeight = this.getHeight();

        // Cell to image position, e.g. cell 5 with 4 columns and 16x16 frames gives x 16 and y 16.
        int x = frameWidth * (cell % this.columns);
        int y = frameHeight * (cell / this.columns);
        // Draws that frame region with the current transform at the layer position.
        g.drawRegion(this.image, x, y, frameWidth, frameHeight, this.transform, this.getX(), this.getY(), 20);
    }
}

public void setImage(Image image, int frameWidth, int frameHeight) {

    // dy stays 0 for cases that do not set it.
    int dy = 0;
    synchronized (this) {

        int oldWidth = this.getWidth();
        int oldHeight = this.getHeight();

        // The size is changed before the divisibility check, so a rejected image leaves the new
        // frame size in place while image, columns and rows keep their old values.
        this.setSize(frameWidth, frameHeight);

        if (image.getWidth() % frameWidth != 0 || image.getHeight() % frameHeight != 0) {
            throw new IllegalArgumentException();
        }

        this.image = image;

        int oldCount = this.columns * this.rows;

        this.columns = image.getWidth() / frameWidth;
        this.rows = image.getHeight() / frameHeight;

        // When the new image has fewer cells, the frame order and index are reset, since they
        // could name cells that no longer exist; with as many or more cells they are kept.
        if (this.rows * this.columns < oldCount) {
            this.frameOrder = null;
            this.frameIndex = 0;
        }

        // With an unchanged frame size the clip, buffers and position are left as they were.
        if (frameWidth == oldWidth && frameHeight == oldHeight) {
            return;
        }

        // The clip is reset to the whole new frame, and the buffers are dropped because they were
        // sized by the old frame.
        this.setClip(0, 0, frameWidth, frameHeight);
        this.maskBuffer = null;
        this.pixelBuffer = null;
        int dx;
        // Transform 0, or any unknown value, returns without moving; the other cases shift the
        // layer by the size change along the flipped or turned axes, e.g. case 2 with old width 32
        // and new width 16 moves right by 16.
        switch (this.transform) {
            default: {
                return;
            }
            /*
             * Flip y transform
             */
            case 1: {
                dx = oldWidth - frameWidth;
                dy = oldHeight - frameHeight;
            }
            break;
            /*
             * Flip x
             */
            case 2: {
                dx = oldWidth - frameWidth;
            }
            break;
            /*
             * Rotate 180 degrees
             */
            case 3: {
                dy = oldHeight - frameHeight;
                dx = 0;
            }
            break;
            /*
             * Reflection about the diagonal
             * going from top to left
             */
            case 4: {
                dx = oldHeight - frameHeight;
            }
            break;
            /*
             * Reflection about the diagonal
             * going from bottom to right
             */
            case 5: {
                dx = oldHeight - frameHeight;
                dy = oldWidth - frameWidth;
            }
            break;
            /*
             * Rotate 90 degrees clockwise
             */
            case 6: {
                dx = 0;
            }
            break;
            /*
             * Rotate 270 degrees clockwise
             */
            case 7: {
                dy = oldWidth - frameWidth;
                dx = 0;
            }
        }

        // Applied under the lock after the fields are updated.
        this.move(dx, dy);
    }
}

public void setFrameOrder(int[] order) {

    // Every entry must be a cell number; with 8 cells the maximum is 7, so an entry 8 or -1 throws
    // ArrayIndexOutOfBoundsException and an empty array throws IllegalArgumentException.
    if (order != null) {
        int maxFrame = this.rows * this.columns - 1;
        int length = order.length;

        if (length == 0) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < length; i++) {
            int frame = order[i];
            if (frame > maxFrame || frame < 0) {
                throw new ArrayIndexOutOfBoundsException();
            }
        }
        // A new order always restarts the sequence at its first entry.
        this.frameOrder = order;
        this.frameIndex = 0;
    } else {
        // Back to natural order from frame 0, as the index may be past the last cell.
        this.frameOrder = null;
        this.frameIndex = 0;
    }
}

public final boolean collidesWith(Sprite other, boolean pixelLevel) {

    // A null sprite throws NullPointerException before any visibility check.
    if (other == null) {
        throw new NullPointerException();
    }

    // Both sprites must be visible; pixelLevel picks the pixel test over the box test, and the 0,
    // 0 arguments are replaced by the other sprite's box on its pass.
    return other.isVisible() && this.isVisible()
            ? pixelLevel
            ? this.collidesMasked(other, 0, 0)
            : this.collides(other, 0, 0)
            : false;
}

public final boolean collidesWith(TileSet other, boolean pixelLevel) {

    if (other == null) {
        throw new NullPointerException();
    }

    // Needs both this sprite and the tile set to be visible; the 0, 0 arguments are replaced by
    // the tile set position.
    return this.isVisible() && other.isVisible() && this.isVisible()
            ? pixelLevel
            ? this.collidesMasked(other, 0, 0)
            : this.collides(other, 0, 0)
            : false;
}

public final boolean collidesWith(Image other, int x, int y, boolean pixelLevel) {

    // A null image throws IllegalArgumentException, not the NullPointerException of the other
    // overloads.
    if (other == null) {
        throw new IllegalArgumentException();
    }

    // x and y give the image's top-left in layer coordinates; the image has no visibility, so only
    // this sprite's is checked.
    return !this.isVisible()
            ? false
            : pixelLevel
            ? this.collidesMasked(other, x, y)
            : this.collides(other, x, y);
}

/*
 * Changes the transform and moves the sprite by the difference of the
 * transformed reference pixel positions.
 */
public void setTransform(int transform) {

    // Setting the current transform again changes nothing.
    if (this.transform != transform) {
        // The new and old reference pixel positions within the layer box are computed, and the
        // layer moves by their difference so the reference pixel keeps its screen point; for
        // example width 16, offsetX 4, from transform 0 to 2 gives newX 12 and oldX 4, a move of
        // -8, and getScreenX then gives x - 8 + 12 = x + 4 as before.
        int width = this.getWidth();
        int height = this.getHeight();
        int oldTransform = this.transform;

        int newX;
        int newY;

        switch (transform) {
            // An invalid value throws before anything is moved or changed.
            default: {
                throw new IllegalArgumentException();
            }
            /*
             * No transform
             */
            case 0: {
                newX = this.offsetX;
                newY = this.offsetY;
            }
            break;
            /*
             *  Flip y transform
             */
            case 1: {
                newX = width - this.offsetX;
                newY = height - this.offsetY;
            }
            break;
            /*
             * Flip x transform
             */
            case 2: {
                newX = width - this.offsetX;
                newY = this.offsetY;
            }
            break;

            case 3: {
                newX = this.offsetX;
                newY = height - this.offsetY;
            }
            break;
            /*
             * Reflection about the diagonal
             * going from top to left
             */
            case 4: {
                newX = height - this.offsetY;
                newY = this.offsetX;
            }
            break;
            /*
             * Reflection about the diagonal
             * going from bottom to right
             */
            case 5: {
                newX = height - this.offsetY;
                newY = width - this.offsetX;
            }
            break;
            /*
             * Rotate 90 degrees clockwise
             */
            case 6: {
                newX = this.offsetY;
                newY = this.offsetX;
            }
            break;
            /*
             * Rotate 270 degrees clockwise
             */
            case 7: {
                newX = this.offsetY;
                newY = width - this.offsetX;
            }
        }

        int oldX;
        int oldY;

        switch (oldTransform) {
            // If the stored transform is outside 0 to 7, the method returns without moving or
            // changing it.
            default: {
                return;
            }
            /*
             * No transform
             */
            case 0: {
                oldX = this.offsetX;
                oldY = this.offsetY;
            }
            break;
            /*
             *  Flip y transform
             */
            case 1: {
                oldX = width - this.offsetX;
                oldY = height - this.offsetY;
            }
            break;
            /*
             * Flip x transform
             */
            case 2: {
                oldX = width - this.offsetX;
                oldY = this.offsetY;
            }
            break;
            /*
             * Rotate 180 degrees
             */
            case 3: {
                oldX = this.offsetX;
                oldY = height - this.offsetY;
            }
            break;
            /*
             * Reflection about the diagonal
             * going from top to left
             */
            case 4: {
                oldX = height - this.offsetY;
                oldY = this.offsetX;
            }
            break;
            /*
             * Reflection about the diagonal
             * going from bottom to right
             */
            case 5: {
                oldX = height - this.offsetY;
                oldY = width - this.offsetX;
            }
            break;
            /*
             * Rotate 90 degrees clockwise
             */
            case 6: {
                oldX = this.offsetY;
                oldY = this.offsetX;
            }
            break;
            /*
             * Rotate 270 degrees clockwise
             */
            case 7: {
                oldX = this.offsetY;
                oldY = width - this.offsetX;
            }
            break;

        }

        // The move uses the reference positions computed before the transform field changes.
        this.move(oldX - newX, oldY - newY);
        this.transform = transform;
    }
}

public void setOffset(int x, int y) {

    // Only stores the point; the layer is not moved, so getScreenX and getScreenY change with it.
    this.offsetX = x;
    this.offsetY = y;
}

public void setScreenPosition(int x, int y) {

    int refX, refY;
    
    int width = this.getWidth();
    int height = this.getHeight();
    
    // Finds the reference pixel's place inside the layer box for the current transform, then sets
    // the top-left so that pixel lands on x, y; for example transform 0 with offset (4, 6) and
    // target (100, 50) gives position (96, 44).
    switch (this.transform) {
        
        default: {
            // An unknown transform leaves the position unchanged.
            return;
        }
        /*
         * No transform
         */
        case 0: {
        
            refX = this.offsetX;
            refY = this.offsetY;
        }
        break;
        /*
         * Flip y
         */
        case 1: {
            
            refX = width - this.offsetX;
            refY = height - this.offsetY;
        }
        break;
        /*
         * Flip x
         */
        case 2: {
            
            refX = width - this.offsetX;
            refY = this.offsetY;
        }
        break;
        /*
         * Rotate 180 degrees
         */
        case 3: {
            
            refX = this.offsetX;
            refY = height - this.offsetY;
        }
        break;
        /*
         * Reflection about the diagonal
         * going from top to left
         */
        case 4: {
            
            refY = this.offsetX;
            refX = height - this.offsetY;
        }
        break;
        /*
         * Reflection about the diagonal
         * going from bottom to right
         */
        case 5: {
        
            refY = width - this.offsetX;
            refX = height - this.offsetY;
        }
        break;
        /*
         * Rotate 90 degrees clockwise
         */
        case 6: {
            
            refY = this.offsetX;
            refX = this.offsetY;
        }
        break;
        /*
         * Rotate 270 degrees clockwise
         */
        case 7: {
        
            refY = width - this.offsetX;
            refX = this.offsetY;
        }
        break;
    }
    this.setPosition(x - refX, y - refY);
}

/**
 * The reference pixel on screen under the current transform, the point setScreenPosition takes.
 */
public int getScreenX() {

    // Example: transform 2 at x 100, width 16 and offsetX 4 gives 100 + 16 - 4 = 112.
    switch (this.transform) {
        case 1:
        case 2:
            return this.getX() + this.getWidth() - this.offsetX;
        case 4:
        case 5:
            return this.getX() + this.getHeight() - this.offsetY;
        case 6:
        case 7:
            return this.getX() + this.offsetY;
        default:
            return this.getX() + this.offsetX;
    }
}

public int getScreenY() {

    // Example: transform 1 at y 50, height 16 and offsetY 6 gives 50 + 16 - 6 = 60.
    switch (this.transform) {
        case 1:
        case 3:
            return this.getY() + this.getHeight() - this.offsetY;
        case 4:
        case 6:
            return this.getY() + this.offsetX;
        case 5:
        case 7:
            return this.getY() + this.getWidth() - this.offsetX;
        default:
            return this.getY() + this.offsetY;
    }
}

public final int getFrameIndex() {

    return this.frameIndex;
}

public int getFrameCount() {

    // Length of the current sequence, which differs from getCellCount when a frame order is set.
    return this.frameOrder == null ? this.rows * this.columns : this.frameOrder.length;
}

public void nextFrame() {

    int index = this.frameIndex;
    int count = this.frameOrder == null ? this.rows * this.columns : this.frameOrder.length;
    // Pre-decrementing count turns it into the last index, so with 8 frames index 7 wraps to 0.
    if (index == --count) {
        this.frameIndex = 0;
    } else {
        this.frameIndex++;
    }
}

public void previousFrame() {

    // Index 0 wraps to the last frame, e.g. 7 with 8 frames.
    if (this.frameIndex == 0) {
        int count = this.frameOrder == null ? this.rows * this.columns : this.frameOrder.length;
        this.frameIndex = count - 1;
    } else {
        this.frameIndex--;
    }
}

/**
 * The total amount of Cell Images.
 *
 * @return columns x rows
 */
public int getCellCount() {
    // Counts image cells regardless of any frame order.
    return this.columns * this.rows;
}
}
