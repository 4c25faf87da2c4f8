/*
 * Holds one image sheet cut into pieces and draws a piece by index. read either decodes a plain
 * PNG once or, for palettized data, keeps the PNG bytes and the palette table. In the palettized
 * case the bitmap is rebuilt whenever selectPalette switches palettes. Frames that share pieces
 * get their size and origin tables later from assignFrom.
 */
package engine.sprite;

import app.core.DataStreamReader;
import app.core.Painter;
import app.ui.Image;

import java.io.IOException;

public class SpriteFrame {
  /**
   * When true the stream carries no piece tables; they must come from assignFrom before draw or
   * the size getters are used.
   */
  public boolean sharesPieces;
  public short pieceCount;
  /**
   * Two shorts per piece, width then height; pieceOrigins likewise holds source x then y.
   */
  public short[] pieceSizes;
  public short[] pieceOrigins;
  public Image bitmap;
  public int currentPalette;
  public byte paletteCount;
  public short paletteSize;
  public byte[] palettes;
  public byte[] pngData;

  public static SpriteFrame read(DataStreamReader reader) {
    SpriteFrame obj = new SpriteFrame();
    try {
      obj.sharesPieces = reader.readByte() != 0;
      obj.pieceCount = reader.readShort();
      if (!obj.sharesPieces) {
        obj.pieceSizes = new short[obj.pieceCount << 1];
        for (int i = 0; i < obj.pieceCount; i++) {
          obj.pieceSizes[i << 1] = reader.readShort();
          obj.pieceSizes[(i << 1) + 1] = reader.readShort();
        }
        obj.pieceOrigins = new short[obj.pieceCount << 1];
        for (int i = 0; i < obj.pieceCount; i++) {
          obj.pieceOrigins[i << 1] = reader.readShort();
          obj.pieceOrigins[(i << 1) + 1] = reader.readShort();
        }
      }
      obj.paletteCount = reader.readByte();
      obj.paletteSize = reader.readShort();
      if (obj.paletteSize > 0) {
        obj.palettes = new byte[obj.paletteCount * obj.paletteSize];
        reader.readBytes(obj.palettes);
        obj.pngData = new byte[reader.readInt()];
        reader.readBytes(obj.pngData);
        // -1 matches no palette, so selectPalette(0) always builds the first bitmap.
        obj.currentPalette = -1;
        obj.selectPalette(0);
      } else {
        byte[] png = new byte[reader.readInt()];
        reader.readBytes(png);
        obj.bitmap = Image.createImage(png, 0, png.length);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return obj;
  }

  // Copies palette data into the PLTE chunk of the PNG bytes
  private void patchPalette(byte[] png, byte[] palettes, int index, int size) {
    // Walks the PNG chunks that follow the 8-byte signature. Each chunk is a 4-byte big-endian
    // length, a 4-byte type, the data and a 4-byte CRC, hence the jump of length + 12. The PLTE
    // data is overwritten with length bytes from palette slot index*size: index 2 of size 48
    // starts at byte 96. The PNG must contain a PLTE chunk.
    int offset = 8;
    while (true) {
      int length = ((png[offset] & 0xFF) << 24) + ((png[(offset + 1)] & 0xFF) << 16) + ((png[(offset + 2)] & 0xFF) << 8) + (png[(offset + 3)] & 0xFF);
      if ((png[(offset + 4)] == 80) && (png[(offset + 5)] == 76) && (png[(offset + 6)] == 84) && (png[(offset + 7)] == 69)) {
        offset += 4;
        System.arraycopy(palettes, index * size, png, offset + 4, length);
        return;
      }
      offset += length + 8 + 4;
    }
  }

  public void release() {
    this.pieceSizes = null;
    this.pieceOrigins = null;
    this.bitmap = null;
    this.palettes = null;
    this.pngData = null;
  }

  public void selectPalette(int palette) {
    if (this.paletteSize > 0) {
      if ((palette < 0) || (palette >= this.paletteCount)) {
        throw new IllegalArgumentException("索引越界");
      }
      // Rebuilds only on a change. pngData is patched in place, so it always holds the last chosen
      // palette.
      if (palette != this.currentPalette) {
        this.currentPalette = palette;
        this.bitmap = null;
        patchPalette(this.pngData, this.palettes, palette, this.paletteSize);
        this.bitmap = Image.createImage(this.pngData, 0, this.pngData.length);
      }
    }

  }

  public void draw(Painter renderer, int pair, int x, int y, int anchor, int transform) {
    // A released frame, or one whose image was never built, draws nothing.
    if (this.bitmap != null) {
      short width = this.pieceSizes[(pair << 1)];
      short height = this.pieceSizes[((pair << 1) + 1)];
      short srcX = this.pieceOrigins[(pair << 1)];
      short srcY = this.pieceOrigins[((pair << 1) + 1)];
      renderer.drawImageRegion(this.bitmap, srcX, srcY, width, height, transform, x, y, anchor);
    }
  }

  public void assignFrom(SpriteFrame other, int palette) {
    // The tables are shared by reference with other, not copied; an out-of-range palette throws.
    this.pieceSizes = other.pieceSizes;
    this.pieceOrigins = other.pieceOrigins;
    selectPalette(palette);
  }

  public int getPieceWidth(int pair) {
    return this.pieceSizes[(pair << 1)];
  }

  public int getPieceHeight(int pair) {
    return this.pieceSizes[((pair << 1) + 1)];
  }
}
