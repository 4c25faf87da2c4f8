/*
 * Static drawing helpers for HUD widgets placed on UiLayout grid cells, fed from the current
 * player in GameEngine.level. loadImages fills the shared digit, corner and property images
 * (BaseScreen's constructor calls it), and releaseImages drops the digit and corner images. The
 * number and label helpers all end in drawStringWithImage, which picks a digit sheet by colour
 * index. Selection is shared state: select records the target cell, and drawSelectionCorners,
 * called each frame, eases the drawn corners toward it. Info text works the same way: setTitles
 * stores it and drawTitle paints it, while drawSpinner keeps its own eased value between frames.
 */
package engine.pager;

import app.core.Painter;
import app.core.Rect;
import app.ui.Image;
import app.ui.Graphics;
import engine.GameEngine;
import engine.data.GameData;
import engine.data.UiLayout;
import engine.save.SaveData;
import engine.sound.GameUtils;

public class HudPainter {
  /**
   * Byte codes that serve as the mode in drawFractionText, as the digit-sheet index chosen by
   * drawComparison (1 and 2), and as the last argument to drawStackedBars in drawSpinner.
   */
  public static final byte SPIN_CHANGE_NONE = 0;
  public static final byte SPIN_CHANGE_DOWN = 1;
  public static final byte SPIN_CHANGE_UP = 2;
  public static final byte SPIN_CHANGE_RESET = 3;
  public static final byte SPIN_CHANGE_JUMP = 4;
  /**
   * prevSelection is the rectangle actually drawn and currSelection is the target it eases toward;
   * select sets both, so prevSelection is never null while currSelection is set.
   */
  private static Rect prevSelection;
  private static Rect currSelection;
  /**
   * Cell last passed to select, read by isSelected; clearSelection sets both to -1, but before any
   * call they hold 0.
   */
  private static int activeSelectX;
  private static int activeSelectY;
  /**
   * Four digit sheets, indexed by the colour index that drawStringWithImage receives.
   */
  private static Image[] numberImages;
  private static Image cornerImage;
  private static Image propertyImage;
  /**
   * Exp value currently shown by drawSpinner, carried from frame to frame.
   */
  private static int spinFrame;
  private static String infoBody;
  private static String infoTitle;
  /**
   * Layout id of the info panel; setTitles resets rows 1 and 5 of it, the same rows as
   * INFO_TITLE_ROW and INFO_BODY_ROW, and drawTitle paints it.
   */
  private static final short PANEL_ID = 25;
  private static final short INFO_TITLE_ROW = 1;
  private static final short INFO_CAPTION_ROW = 4;
  private static final short INFO_BODY_ROW = 5;
  /**
   * Two-colour sets for UiLayout's bar drawers: HIGHLIGHT goes with statValues[10] over [0],
   * ACCENT with [11] over [1], BACKGROUND with the eased exp over [9].
   */
  private static final int[] HIGHLIGHT_COLORS = {   0xff4949, 0xff0000 };
  private static final int[] ACCENT_COLORS = {      0xedd800, 0x77710d };
  private static final int[] BACKGROUND_COLORS = {  0x30ff00, 0x1d9302 };
  /**
   * Outline colours for drawItemAt, indexed 0 to 5; any other index throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] PALETTE = { 0xffffff, 0x36ff00, 0x158eff, 0xe1ae00, 0xff00e4, 0xe83600 };

  /**
   * Draws the four corner markers around the selection, easing them toward the current target.
   *
   */
  public static final void drawSelectionCorners(Painter g) {
    // Nothing is drawn after clearSelection or before the first select.
    if (currSelection != null) {
      if (!prevSelection.equals(currSelection)) {
        // Each edge moves a third of the remaining gap per call, because two thirds of the gap is
        // taken back off the target. For example, previous left 0 and target 90 give 90 - 60 = 30,
        // then 90 - 40 = 50. Integer division truncates toward zero, so once a gap is 1 the edge
        // lands on the target, and equals() eventually stops the easing in either direction.
        int l = currSelection.getLeft() - (currSelection.getLeft() - prevSelection.getLeft()) * 2 / 3;
        int t = currSelection.getTop() - (currSelection.getTop() - prevSelection.getTop()) * 2 / 3;
        int r = currSelection.getRight() - (currSelection.getRight() - prevSelection.getRight()) * 2 / 3;
        int b = currSelection.getBottom() - (currSelection.getBottom() - prevSelection.getBottom()) * 2 / 3;
        // Storing the eased rectangle makes the next frame continue from it.
        prevSelection = new Rect(l, t, r - l, b - t);
      }
      // The corner image is a strip of four equal frames in the order top-left, top-right,
      // bottom-left, bottom-right; each frame is centred on its corner by subtracting half its
      // size.
      int cornerSize = cornerImage.getWidth() / 4;
      int cornerHeight = cornerImage.getHeight();
      int halfWidth = cornerSize >> 1;
      int halfHeight = cornerHeight >> 1;
      // top left corner
      g.drawImageClipped(prevSelection.getLeft() - halfWidth, prevSelection.getTop() - halfHeight, cornerImage, 0, 0, cornerSize, cornerHeight);
      // top right corner
      g.drawImageClipped(prevSelection.getRight() - halfWidth, prevSelection.getTop() - halfHeight, cornerImage, cornerSize, 0, cornerSize, cornerHeight);
      // bottom left corner
      g.drawImageClipped(prevSelection.getLeft() - halfWidth, prevSelection.getBottom() - halfHeight, cornerImage, cornerSize * 2, 0, cornerSize, cornerHeight);
      // bottom right corner
      g.drawImageClipped(prevSelection.getRight() - halfWidth, prevSelection.getBottom() - halfHeight, cornerImage, cornerSize * 3, 0, cornerSize, cornerHeight);
      // Resets the clip to the whole screen so that later painting is not confined by the clipped
      // draws.
      g.setClip(Painter.screenBounds);
    }
  }

  public static final void drawCellAt(Painter g, int col, int row) {
    // Draws the statValues[10]-over-statValues[0] bars inside that cell's bounds.
    drawTitleBox(g,UiLayout.getInstance().getBounds(col, row));
  }

  /**
   * Draws <current>/<target> fraction text.
   *
   */
  public static final void drawFractionText(Painter g, int col, int row, int mode) {
    StringBuffer fractionStr = new StringBuffer();
    // Modes: NONE shows statValues[10]/[0], DOWN shows [11]/[1], UP shows exp/[9]; any other mode
    // leaves the buffer empty, so an empty label is drawn.
    switch (mode) {
    case SPIN_CHANGE_NONE: {
      fractionStr.append(GameEngine.level.player.statValues[10]);
      fractionStr.append('/');
      fractionStr.append(GameEngine.level.player.statValues[0]);
      break;
    }
    case SPIN_CHANGE_DOWN: {
      fractionStr.append(GameEngine.level.player.statValues[11]);
      fractionStr.append('/');
      fractionStr.append(GameEngine.level.player.statValues[1]);
      break;
    }
    case SPIN_CHANGE_UP: {
      fractionStr.append(GameEngine.level.player.exp);
      fractionStr.append('/');
      fractionStr.append(GameEngine.level.player.statValues[9]);
      break;
    }
    }
    drawLabel(g, col, row, fractionStr.toString(), 0);
  }

  /**
   * Draws a number with the default alignment.
   *
   */
  public static final void drawValue(Painter g, int col, int row, int value, int colourIdx) {
    // Alignment 3 is the same one the other label helpers here pass.
    drawIntText(g, col, row, value, colourIdx, 3);
  }

  /**
   * Draws a number using the digit art selected by the colour index.
   *
   */
  public static final void drawIntText(Painter g, int col, int row, int value, int colourIdx, int alignment) {
    drawStringWithImage(g, col, row, String.valueOf(value), colourIdx, alignment);
  }

  public static final void drawComparison(Painter g, int col, int row, int distance, int cost, boolean showRetry) {
    // Equal values use sheet 0, distance above cost uses sheet 2, and distance below cost uses
    // sheet 1. For distance 5 and cost 3, the cost is drawn with sheet 2; only cost is ever
    // printed.
    int colourIdx = distance == cost ? 0 : distance > cost ? SPIN_CHANGE_UP : SPIN_CHANGE_DOWN;
    drawValue(g, col, row, cost, colourIdx);
    // The property image holds two half-width frames: frame 0 when distance is below cost,
    // otherwise frame 1, drawn at the cell's top-right corner. With a 40-pixel-wide image, frame 1
    // starts at x 20 and is 20 wide.
    if (showRetry && distance != cost) {
      Rect bounds = UiLayout.getInstance().getBounds(col, row);
      int x = bounds.getRight();
      int y = bounds.getTop();
      int frame = distance < cost ? 0 : 1;
      g.drawImageClipped(x, y, propertyImage, propertyImage.getWidth() * frame / 2, 0, propertyImage.getWidth() / 2, propertyImage.getHeight());
    }
  }

  public static final void drawLabel(Painter g, int col, int row, String text, int index) {
    drawStringWithImage(g, col, row, text, index, 3);
  }

  public static final void drawStringWithImage(Painter g, int col, int row, String value, int ci, int alignment) {
    // ci must be 0 to 3, and loadImages must have run first, for a sheet to be present.
    Image sprite = numberImages[ci];
    UiLayout.getInstance().drawDigits(g, sprite, value, col, row, alignment);
  }

  /**
   * Draws locked tiles with cooldown overlays and padlock icons.
   *
   */
  public static final void drawLockOverlay(Painter g, int col, short row) {
    // One timestamp for all five tiles keeps their cooldown bars consistent within a frame.
    long now = System.currentTimeMillis();
    short stageIdx = GameEngine.level.player.skillBook.getStage();
    SaveData sd = GameEngine.level.player.skillBook;
    Image lockIcon = GameUtils.loadImage("/img/lock.png");
    for (byte lane = 0; lane < 5; ++lane) {
      // Each stage has five lanes, and a lane's grid entry indexes tileStats; -1 marks an empty
      // lane, which is skipped without drawing.
      short unlockRequirement = GameEngine.level.player.skillBook.getGrid(GameEngine.level.player.skillBook.getStage(), lane);
      if (unlockRequirement == -1) {
        continue;
      }
      // Lane bits are numbered stage * 5 + lane, so stage 2 lane 3 tests bit 13; the lanes are
      // drawn in rows row to row + 4.
      int tileIndex = stageIdx * 5 + lane;
      int rr = row + lane;
      Rect tileRect = UiLayout.getInstance().getBounds(col, rr);
      if (sd.isBitSet((short) tileIndex)) {
        // While the tile's bit is set, its height is cut by the share of cooldown left, keeping
        // the top edge. For example, height 40, a total of 10 seconds and 2500 ms left hide 40 *
        // 2500 / 10000 = 10 pixels, leaving 30.
        long remaining = sd.getCooldown(tileIndex) - now;
        long total = GameData.tileStats[unlockRequirement][GameData.tileSlot8] * 1000L;
        int hidden = (int) (remaining * tileRect.getHeight() / total);
        tileRect.setHeight(tileRect.getHeight() - hidden);
      }
      // Clipping to the shortened rect hides the lower part of the icon, so the icon reappears
      // from the top down as the cooldown runs out.
      g.setClip(tileRect);
      short glyph = GameData.tileStats[unlockRequirement][GameData.tileSlot0];
      UiLayout.getInstance().drawIcon(g, glyph, col, rr);
      // The padlock test uses the grid entry itself as the bit index, not tileIndex; the padlock
      // is centred on the tile.
      if (!sd.isBitSet(unlockRequirement)) {
        g.drawImageAt(lockIcon, tileRect.getCenterX(), tileRect.getCenterY(), 3);
      }
    }
    // Without this, the last tile's clip would stay in force.
    g.setClip(Painter.screenBounds);
  }

  public static final void drawTitleBox(Painter g, Rect rect) {
    // A negative statValues[10] is drawn as 0; the maximum is passed unclamped.
    UiLayout.getInstance().drawRowBars(g, HIGHLIGHT_COLORS, rect, Math.max(0, GameEngine.level.player.statValues[10]), GameEngine.level.player.statValues[0], 2);
  }

  public static final void drawItemAt(Painter g, short stripType, short skinId, int col, int row) {
    // The entry's roster level, cast to a byte, becomes the PALETTE index, so it must lie in 0 to
    // 5.
    drawItemAt(g, stripType, (byte) GameEngine.level.player.skillBook.getRoster(stripType).getLevel(skinId), col, row);
  }

  /**
   * Draws an entry's icon framed in the palette colour of its bonus count (0 white to 5).
   */
  public static final void drawItemAt(Painter g, short entryId, byte colourIdx, int col, int row) {
    UiLayout.getInstance().drawIcon(g, GameData.entryStats[entryId][GameData.ruleSlot0], col, row);
    Rect bounds = UiLayout.getInstance().getBounds(col, row);
    Graphics canvas = g.getGraphics();
    // The canvas colour is saved and restored so the outline colour does not leak into later
    // drawing.
    int prevColor = canvas.getColor();
    canvas.setColor(PALETTE[colourIdx]);
    canvas.drawRect(bounds.getLeft(), bounds.getTop(), bounds.getWidth() - 1, bounds.getHeight() - 1);
    canvas.setColor(prevColor);
  }

  public static final void drawImageAt(Painter g, Image image, int col, int row) {
    // Draws image as a bar filled by statValues[10] out of statValues[0] in that cell.
    UiLayout.getInstance().drawBar(g, image, col, row, GameEngine.level.player.statValues[10], GameEngine.level.player.statValues[0]);
  }

  public static final void setTitles(String mainTitle, String details) {
    // Rows 1 and 5 of the info panel are reset before the new text is stored; drawTitle shows the
    // text only when row 1 reports its animation done.
    UiLayout.getInstance().markDone(PANEL_ID, 1);
    UiLayout.getInstance().clearScrollOffset(PANEL_ID, 5);
    infoTitle = mainTitle;
    infoBody = details;
  }

  /**
   * Wraps paragraph text into multiple lines based on HUD grid dimensions.
   *
   */
  public static final String[] wrapText(String paragraph, int col, int row) {
    // Returns pages rather than single lines: each piece holds up to maxLines wrapped lines of the
    // box. A line breaks at a newline, or at the first character whose inclusion makes the
    // measured width reach the box width, and that character starts the next line. A 100-pixel box
    // with a 20-pixel font gives maxLines 5, so the fifth break cuts a piece at that character. A
    // box shorter than one line gives maxLines 0, and then every break cuts a piece.
    Rect bounds = UiLayout.getInstance().getBounds(col, row);
    int lineHeight = Painter.getFontSize();
    int maxLines = bounds.getHeight() / lineHeight;
    // A paragraph cannot yield more pieces than it has characters, so its length bounds the
    // scratch array.
    String[] pieces = new String[paragraph.length()];
    int pieceCount = 0;
    int lineStart = 0;
    int lineLength = 0;
    int itemStart = 0;
    for (int idx = 0; idx < paragraph.length(); ++idx) {
      boolean wrap = false;
      char currentChar = paragraph.charAt(idx);
      if (currentChar == '\n') {
        wrap = true;
      } else if (Painter.measureRange(paragraph, lineStart, idx + 1) >= bounds.getWidth()) {
        wrap = true;
      }
      if (wrap) {
        if (++lineLength >= maxLines) {
          lineLength = 0;
          pieces[pieceCount++] = paragraph.substring(itemStart, idx);
          itemStart = idx;
        }
        lineStart = idx;
      }
    }
    // For a non-empty paragraph lineStart stays below its length, so the text after the last cut
    // is always appended; an empty paragraph returns an empty array.
    if (lineStart < paragraph.length()) {
      pieces[pieceCount++] = paragraph.substring(itemStart);
    }
    String[] output = new String[pieceCount];
    // Trims the scratch array to the pieces actually found.
    System.arraycopy(pieces, 0, output, 0, pieceCount);
    return output;
  }

  public static void releaseImages() {
    // Nulling the references lets loadImages load these images again on its next call;
    // propertyImage is kept.
    if (numberImages != null) {
      for (int i = 0; i < numberImages.length; ++i) {
        numberImages[i] = null;
      }
      numberImages = null;
    }
    cornerImage = null;
  }

  public static final void drawTitle(Painter g) {
    UiLayout.getInstance().drawLayer(g, PANEL_ID);
    // Title and body appear only once UiLayout reports row 1 of the panel done.
    if (UiLayout.getInstance().isAnimationDone(PANEL_ID, INFO_TITLE_ROW)) {
      UiLayout.getInstance().drawTextAligned(g, infoTitle, 0xffffff, PANEL_ID, 4, 33);
      UiLayout.getInstance().drawWrappedText(g, infoBody, 0xffffff, PANEL_ID, INFO_BODY_ROW);
    }
  }

  /**
   * Paints the interior of the supplied tile-map quad using the palette.
   *
   */
  public static final void drawFooter(Painter g, Rect r) {
    // Fills bars with ACCENT_COLORS for statValues[11] out of statValues[1].
    UiLayout.getInstance().drawRowBars(g, ACCENT_COLORS, r, GameEngine.level.player.statValues[11], GameEngine.level.player.statValues[1], 2);
  }

  public static final void drawEmpty(Painter g, int col, int row) {}

  public static final void drawSelectionAt(Painter g, int col, int row) {
    drawFooter(g, UiLayout.getInstance().getBounds(col, row));
  }

  public static final void select(int col, int row) {
    // The old target becomes the starting point for easing. When there was none, as on the first
    // call or after clearSelection, the corners appear at the new cell at once.
    activeSelectX = col;
    activeSelectY = row;
    prevSelection = currSelection;
    currSelection = UiLayout.getInstance().getBounds(col, row);
    if (prevSelection == null) {
      prevSelection = currSelection;
    }
  }

  public static final void clearSelection() {
    // prevSelection is left as is but ignored, since drawing checks only currSelection and select
    // replaces it.
    currSelection = null;
    activeSelectX = -1;
    activeSelectY = -1;
  }

  /**
   * Draws a number with the first digit art and default alignment.
   *
   */
  public static final void drawValueText(Painter g, int col, int row, int value) {
    drawIntText(g, col, row, value, 0, 3);
  }

  public static void loadImages() {
    // Each image loads only while null, so repeated calls, one per BaseScreen constructed, reuse
    // what is already loaded.
    if (numberImages == null) {
      numberImages = new Image[4];
      numberImages[0] = GameUtils.loadImage("/img/num_w.png");
      numberImages[1] = GameUtils.loadImage("/img/num_g.png");
      numberImages[2] = GameUtils.loadImage("/img/num_r.png");
      numberImages[3] = GameUtils.loadImage("/img/levelCheckNumber.png");
    }
    if (cornerImage == null) {
      cornerImage = GameUtils.loadImage("/img/corner.png");
    }
    if (propertyImage == null) {
      propertyImage = GameUtils.loadImage("/img/property.png");
    }
  }

  public static boolean isSelected(int col, int row) {
    return col == activeSelectX && row == activeSelectY;
  }

  public static final void drawLeftLabel(Painter g, int col, int row) {
    // Shows player.statPoints with digit sheet 0.
    drawLabel(g, col, row, String.valueOf(GameEngine.level.player.statPoints), 0);
  }

  public static final void drawRightLabel(Painter g, int col, int row) {
    // Shows player.gold with digit sheet 0.
    drawStringWithImage(g, col, row, String.valueOf(GameEngine.level.player.gold), 0, 3);
  }

  /**
   * Draws bars whose shown value eases toward the spin target.
   *
   */
  public static final void drawSpinner(Painter g, int col, int row) {
    // If exp falls below the shown value, the spinner restarts from 0. Each call closes a sixth of
    // the gap and snaps once the gap is under 6: exp 120 shown from 0 gives 20, then 36, and so
    // on.
    if (GameEngine.level.player.exp < spinFrame) {
      spinFrame = 0;
    }
    int delta = (GameEngine.level.player.exp - spinFrame) / 6;
    spinFrame += delta;
    if (delta == 0) {
      spinFrame = GameEngine.level.player.exp;
    }
    UiLayout.getInstance().drawStackedBars(g, BACKGROUND_COLORS, col, row, spinFrame, GameEngine.level.player.statValues[9], SPIN_CHANGE_UP);
  }

  public static final void drawLivesLabel(Painter g, int col, int row) {
    // Shows player.level with digit sheet 0.
    drawStringWithImage(g, col, row, String.valueOf(GameEngine.level.player.level), 0, 3);
  }
}
