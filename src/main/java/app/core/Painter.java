/*
 * Wraps one Graphics in helpers for clipped and rotated images, translucent fills, pixel blending
 * and a strip-wise blur, and sends all text through TextPainter's bitmap font. The text helpers
 * build on each other: drawWrappedLines breaks strings by measureWithoutTags and draws each line
 * through drawFormattedString. That method splits on "[c:hex]" color tags and draws each run with
 * drawString in the current color. Several helpers change the clip or the color on the Graphics as
 * a side effect. drawBlurred works through a static buffer shared by every instance.
 */
package app.core;

import app.color.Blender;
import app.color.mode.Add;
import app.color.text.TextPainter;
import com.app.direct.DirectUtils;
import app.ui.Image;
import app.ui.Font;
import app.ui.Graphics;

/**
 * Drawing helpers bound to one Graphics. The screen is a fixed 400x240, matching screenBounds.
 */
public final class Painter {
   public static final int ROW_HEIGHT = 20;
   public static final int PADDING = 6;
   public static final int BUTTON_WIDTH = 36;
   public static final int ICON_SIZE = 17;
   public static final int SCALE = 3;
   public static final int TILE_SIZE = 65;
   public static final int HALF_TILE = 33;
   public static final int ITEM_HEIGHT = 24;
   public static final int SMALL_GAP = 10;
   public static final int LARGE_GAP = 40;
   public static final int MODE_ONE = 1;
   public static final int MODE_TWO = 2;
   public static final int MODE_THREE = 3;
   /**
    * drawImageClipped resets the clip to this rect after drawing.
    */
   public static final Rect screenBounds = new Rect(0, 0, 400, 240);
   /**
    * setGraphics puts this font on each Graphics it receives, although the text itself is drawn by
    * TextPainter.
    */
   private static final Font font = Font.obtain(0, 0, 8);
   /**
    * Shared by every drawBlurred call across all instances, so those calls must not overlap.
    */
   private static int[] pixelBuffer = new int[50000];
   /**
    * Null after the no-argument constructor or setGraphics(null), and every drawing method reads
    * it without a check.
    */
   private Graphics graphics;

   /**
    * Offsets the image so source point (srcLeft, srcTop) lands at (left, top). The clip is then
    * reset to the full screen, not to the previous clip.
    */
   public final void drawImageClipped(int left, int top, Image image, int srcLeft, int srcTop, int width, int height) {
      // Limits output to the destination rect, so only width by height of the image shows.
      this.graphics.setClip(left, top, width, height);
      this.graphics.drawImage(image, left - srcLeft, top - srcTop, 0);
      this.setClip(screenBounds);
   }

   /**
    * Fills the rect as a four-corner polygon in one ARGB color, so its alpha lets what is below show
    * through.
    */
   public void fillTranslucent(int argb, Rect rect) {
      // Corners go clockwise from the top-left: (left, top), (right, top), (right, bottom), (left,
      // bottom).
      int[] x = new int[]{rect.getLeft(), rect.getRight(), rect.getRight(), rect.getLeft()};
      int[] y = new int[]{rect.getTop(), rect.getTop(), rect.getBottom(), rect.getBottom()};
      DirectUtils.wrap(this.graphics).fillPolygon(x, 0, y, 0, 4, argb);
   }

   public void setClip(Rect rect) {
      this.graphics.setClip(rect.getLeft(), rect.getTop(), rect.getWidth(), rect.getHeight());
   }

   public Painter(Graphics graphics) {
      // Unlike setGraphics, this does not set the font.
      this.graphics = graphics;
   }

   /**
    * Restores the previous graphics color so later drawing keeps its color.
    */
   public final void fillRectColor(Rect rect, int color) {
      int lastColor = this.graphics.getColor();
      this.graphics.setColor(color);
      this.graphics.fillRect(rect.getLeft(), rect.getTop(), rect.getWidth(), rect.getHeight());
      this.graphics.setColor(lastColor);
   }

   /**
    * A null graphics is accepted; the font is set only on a non-null one.
    */
   public void setGraphics(Graphics graphics) {
      this.graphics = graphics;

      if (this.graphics != null) {
         this.graphics.setFont(font);
      }
   }

   /**
    * Example: a 20x10 image drawn at (50, 30) is positioned at (30, 20).
    */
   public void drawImageRotated(Image image, int x, int y, int flags) {
      // Uses transform 3, with the draw point moved left and up by the full image size.
      this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 3, x - image.getWidth(), y - image.getHeight(), flags);
   }

   /**
    * Rows go through pixelBuffer in strips; width 400 allows 125 rows per strip, and a cut strip
    * holds 124. A width of zero throws ArithmeticException.
    */
   public final void drawBlurred(Image image, int x, int y, int width, int height, int alpha, int desaturation, int flags) {
      int[] buffer = pixelBuffer;
      // % keeps the sign, so 128 becomes 0 (no smoothing), 130 becomes 2 and negative values stay
      // negative.
      int mix = alpha % 128;
      int maxRows = pixelBuffer.length / width;
      boolean done = false;
      int rowOffset = 0;

      // Work in strips of rows that fit into the shared pixel buffer
      while (!done) {
         int rows = height - rowOffset;
         if (rows > maxRows) {
            // Example: height 300 at width 400 gives strips of 124, 124 and 52 rows.
            rows = maxRows - 1;
         } else {
            done = true;
         }

         int count = width * rows;
         // Each strip is read, blurred and drawn on its own, so the running channel values restart
         // at every strip boundary.
         image.getRGB(buffer, 0, width, x, y + rowOffset, width, rows);
         blurPixels(count, buffer, mix, desaturation, flags);
         // The strip is drawn back at the same position it was read from; when either blur flag is
         // set its alpha byte has been dropped.
         this.graphics.drawRGB(buffer, 0, width, x, y + rowOffset, width, rows, false);
         rowOffset += rows;
      }

   }

   /**
    * Each pass keeps a running value per channel: new = pixel + (running - pixel) * alpha / 128.
    * alpha 0 leaves pixels unchanged, and larger values smear more.
    */
   private static final void blurPixels(int length, int[] pixels, int alpha, int desaturation, int flags) {
      // red is read only by the forward pass, so it always starts that pass at 0.
      int red = 0;
      int green;
      if ((flags & 1) == 1) {
         // Smooth backwards over the red/blue and green channels
         int redBlue = 0;
         green = 0;

         // Runs from the last pixel to the first, so each pixel is pulled towards the pixels after
         // it.
         for (int i = length - 1; i >= 0; --i) {
            int pixel = pixels[i];
            int pixelRedBlue = pixel & 0xff00ff;
            int pixelGreen = pixel & 0xff00;
            // Example: running 0, blue 128 and alpha 64 give (0 - 128) * 64 >> 7 = -64, plus 128 =
            // 64, halfway to the running value.
            redBlue = ((redBlue - pixelRedBlue) * alpha >> 7) + pixelRedBlue & 0xff00ff;
            green = 0xff00 & ((green - pixelGreen) * alpha >> 7) + pixelGreen;
            pixels[i] = redBlue | green;
         }
      } else {
         // green starts the forward pass at 0 only here; after the backward pass it still holds
         // that pass's last value.
         green = 0;
      }

      if ((flags & 2) == 2) {
         // Smooth forwards, then pull each channel towards the gray level
         int blue = 0;

         // Runs from the first pixel to the last, so after both passes a pixel is pulled from both
         // directions.
         for (int i = 0; i < length; ++i) {
            int pixel = pixels[i];
            int pixelRed = pixel & 0xff0000;
            int pixelGreen = pixel & 0xff00;
            int pixelBlue = pixel & 0xff;
            red = ((red - pixelRed) * alpha >> 7) + pixelRed;
            green = ((green - pixelGreen) * alpha >> 7) + pixelGreen;
            blue = ((blue - pixelBlue) * alpha >> 7) + pixelBlue;
            // Precedence makes this (r + g + b + 16) >> 2, so white gives 781 >> 2 = 195.
            int gray = (red >> 16) + (green >> 8) + blue + 16 >> 2;
            // desaturation is the pull towards gray out of 128: 0 keeps the smoothed color and 128
            // gives pure gray. The alpha byte is not kept.
            pixels[i] = ((gray - blue) * desaturation >> 7) + blue
                  | ((((gray << 16) - red) * desaturation >> 7) + red & 0xff0000 | (((gray << 8) - green) * desaturation >> 7) + green & 0xff00);
         }
      }

   }

   /**
    * Clamps the source origin to 0 and the size to what remains of the image. For example, srcX 30
    * with srcWidth 20 on a 40-wide image draws 10 columns.
    */
   public void drawImageRegion(Image image, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int destX, int destY, int anchor) {
      int clippedX = Math.max(0, srcX);
      int clippedY = Math.max(0, srcY);
      // The width is cut after the origin is clamped, so srcX -5 with srcWidth 20 on a 40-wide
      // image draws 20 columns from 0.
      int clippedWidth = Math.min(srcWidth, image.getWidth() - clippedX);
      int clippedHeight = Math.min(srcHeight, image.getHeight() - clippedY);
      this.graphics.drawRegion(image, clippedX, clippedY, clippedWidth, clippedHeight, transform, destX, destY, anchor);
   }

   public static final int measureString(String text) {
      return TextPainter.measureWidth(text);
   }

   public final void blendImages(Image base, Image overlay) {
      this.blendImagesWith(base, overlay, new Add());
   }

   /**
    * Pixels pair by array index, so the overlay needs at least as many pixels as base, and
    * differing widths misalign rows. The result is drawn at 0,0.
    */
   public final void blendImagesWith(Image base, Image overlay, Blender blender) {
      int[] basePixels = new int[base.getWidth() * base.getHeight()];
      base.getRGB(basePixels, 0, base.getWidth(), 0, 0, base.getWidth(), base.getHeight());
      int[] overlayPixels = new int[overlay.getWidth() * overlay.getHeight()];
      overlay.getRGB(overlayPixels, 0, overlay.getWidth(), 0, 0, overlay.getWidth(), overlay.getHeight());
      int[] result = new int[base.getWidth() * base.getHeight()];

      // result has base's pixel count, so the loop reads exactly that many overlay pixels.
      for (int i = 0; i < result.length; ++i) {
         result[i] = blender.blend(basePixels[i], overlayPixels[i]);
      }

      Image blended = Image.createRGBImage(result, base.getWidth(), base.getHeight(), false);
      this.graphics.drawImage(blended, 0, 0, 0);
   }

   public static final int measureRange(String text, int start, int end) {
      // end is exclusive, as with substring: measureRange("abc", 0, 2) measures "ab".
      return Painter.measureString(text.substring(start, end));
   }

   public void drawString(String text, int x, int y, int anchor) {
      // Uses the current graphics color, so a color set by a "[c:...]" tag carries into later
      // calls.
      TextPainter.drawSolidText(this.graphics, text, x, y, anchor, this.graphics.getColor());
   }

   public void drawSubstring(String text, int begin, int end, int x, int y, int anchor) {
      this.drawString(text.substring(begin, end), x, y, anchor);
   }

   public final void drawImageAt(Image image, int x, int y, int flags) {
      this.graphics.drawImage(image, x, y, flags);
   }

   /**
    * Line height used by wrappedHeight and drawWrappedLines.
    */
   public int getLineHeight() {
      return 14;
   }

   /**
    * Per-character advance used by measureWrapped.
    */
   public int getCharWidth() {
      return 12;
   }

   /**
    * Measures text[start, end) with every "[c:...]" tag removed. An unclosed tag removes
    * everything from it to the end.
    */
   public int measureWithoutTags(String text, int start, int end) {
      StringBuffer buffer = new StringBuffer(text.substring(start, end));

      // Each pass searches the shortened buffer from its start, so tags are removed one at a time
      // until none are left.
      for (int tagStart = buffer.toString().indexOf("[c:"); tagStart != -1; tagStart = buffer.toString().indexOf("[c:")) {
         int tagEnd = buffer.toString().indexOf(']', tagStart);
         if (tagEnd == -1) {
            // length - 1 makes the delete below run to the end of the buffer.
            tagEnd = buffer.length() - 1;
         }

         buffer.delete(tagStart, tagEnd + 1);
      }

      // Example: "[c:ff0000]Hi" measures as "Hi", which is 12 when charWidth is 12.
      return measureString(buffer.toString());
   }

   // "[c:hex]" tags inside the text switch the drawing color
   public void drawFormattedString(String text, int x, int y, int anchor) {
      int tagIndex = text.indexOf("[c:", 0);
      int start = 0;

      for (; tagIndex != -1; tagIndex = text.indexOf("[c:", start)) {
         // start is the index just after the previous tag. Text before each tag is drawn, and x
         // advances by its width.
         this.drawSubstring(text, start, tagIndex, x, y, anchor);
         x += measureRange(text, start, tagIndex);
         int tagEnd = text.indexOf(']', tagIndex);
         // For example, "[c:ff0000]" gives 0xFF0000. A tag without ']' or with non-hex digits
         // throws.
         int tagColor = Integer.parseInt(text.substring(tagIndex + 3, tagEnd), 16);
         // The color is never restored, so it stays on this Graphics for later drawing.
         this.graphics.setColor(tagColor);
         // start moves past ']', so the tag text itself is never drawn.
         start = tagEnd + 1;
      }

      // Draws the text after the last tag; start is 0 when there were no tags, so plain text is
      // drawn whole.
      if (start < text.length()) {
         this.drawSubstring(text, start < 0 ? 0 : start, text.length(), x, y, anchor);
      }

   }

   /**
    * The same value as getLineHeight.
    */
   public static int getFontSize() {
      return 14;
   }

   public void drawFormattedSubstring(String text, int start, int end, int x, int y, int anchor) {
      this.drawFormattedString(text.substring(start, end), x, y, anchor);
   }

   /**
    * The third argument is a length, not an end index as in measureRange.
    */
   public int measureSubstring(String text, int start, int length) {
      return TextPainter.measureWidth(text.substring(start, start + length));
   }

   /**
    * Returns an estimated x after the last line rather than a row count. Each character adds 12
    * and a space adds 6, so "ab c" from startX 0 gives 42.
    */
   public int measureWrapped(String[] strings, int startX, int startY, int maxWidth) {
      this.getLineHeight();
      int charWidth = this.getCharWidth();
      int lineCount = 0;
      int lineX = startX;

      for (int i = 0; i < strings.length; ++i) {
         int lineStart = 0;
         int end = 0;

         // end runs one past the last index, so the whole string is measured before the loop ends.
         while (end <= strings[i].length()) {
            // On overflow the break moves one character back, and that character starts the next
            // line.
            if (this.measureWithoutTags(strings[i], lineStart, end) > maxWidth) {
               --end;
               ++lineCount;
               lineStart = end;
               lineX = startX;
               continue;
            }

            // Only positions inside the string add an advance; the final step, where end equals
            // the length, adds nothing.
            if (strings[i].length() > end) {
               if (strings[i].charAt(end) == ' ') {
                  lineX += charWidth / 2;
               } else {
                  lineX += charWidth;
               }
            }
            ++end;
         }

         if (lineStart < strings[i].length()) {
            ++lineCount;
         }
      }

      // lineX goes back to startX only on a wrap, not between strings, so widths add up across
      // strings until a line overflows.
      return lineX;
   }

   /**
    * Returns the top y of the last line: startY plus 14 per earlier line. For example, three lines
    * from startY 10 give 38. The result is 0 when nothing is measured.
    */
   public int wrappedHeight(String[] strings, int startX, int startY, int maxWidth) {
      int lineHeight = this.getLineHeight();
      int lines = 0;
      int lastLineY = 0;

      for (int i = 0; i < strings.length; ++i) {
         int lineStart = 0;
         int end = 0;

         while (end <= strings[i].length()) {
            if (this.measureWithoutTags(strings[i], lineStart, end) > maxWidth) {
               --end;
               ++lines;
               lineStart = end;
               continue;
            }
            ++end;
         }

         if (lineStart < strings[i].length()) {
            // Recorded before lines is incremented, so it is the top of this line, not its bottom.
            lastLineY = startY + lines * lineHeight;
            ++lines;
         }
      }

      return lastLineY;
   }

   /**
    * Draws strings wrapped to maxWidth at 14 px per line, each string starting a new line. Returns
    * the total height, so 3 lines give 42.
    */
   public int drawWrappedLines(String[] strings, int startX, int startY, int maxWidth, int anchor) {
      int lineHeight = this.getLineHeight();
      int lines = 0;

      for (int i = 0; i < strings.length; ++i) {
         int lineStart = 0;
         int end = 0;

         while (end <= strings[i].length()) {
            if (this.measureWithoutTags(strings[i], lineStart, end) > maxWidth) {
               --end;
               // end is exclusive, so the character that overflowed is left for the next line.
               this.drawFormattedSubstring(strings[i], lineStart, end, startX, startY + lines * lineHeight, anchor);
               ++lines;
               lineStart = end;
               continue;
            }
            ++end;
         }

         if (lineStart < strings[i].length()) {
            // end is one past the length here, so end - 1 is the string's end.
            this.drawFormattedSubstring(strings[i], lineStart, end - 1, startX, startY + lines * lineHeight, anchor);
            ++lines;
         }
      }

      return lines * lineHeight;
   }

   public void drawChar(char character, int x, int y, int anchor) {
      this.drawString(String.valueOf(character), x, y, anchor);
   }

   /**
    * Leaves the graphics color set to color.
    */
   public void clearScreen(int color) {
      this.graphics.setColor(color);
      // Fills the fixed 400x240 screen, the same area as screenBounds.
      this.graphics.fillRect(0, 0, 400, 240);
   }

   public Graphics getGraphics() {
      return this.graphics;
   }

   /**
    * graphics stays null until setGraphics is called.
    */
   public Painter() {
   }
}
