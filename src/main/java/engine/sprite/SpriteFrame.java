package engine.sprite;

import app.core.DataStreamReader;
import app.core.Painter;
import app.ui.Image;

import java.io.IOException;

public class SpriteFrame {
  public boolean compact;
  public short pairCount;
  public short[] srcRects;
  public short[] dstRects;
  public Image bitmap;
  public int currentIndex;
  public byte columns;
  public short rows;
  public byte[] pixels;
  public byte[] packedPixels;

  public static SpriteFrame read(DataStreamReader reader) {
    SpriteFrame obj = new SpriteFrame();
    try {
      obj.compact = reader.readByte() != 0;
      obj.pairCount = reader.readShort();
      if (!obj.compact) {
        obj.srcRects = new short[obj.pairCount << 1];
        for (int i = 0; i < obj.pairCount; i++) {
          obj.srcRects[i << 1] = reader.readShort();
          obj.srcRects[(i << 1) + 1] = reader.readShort();
        }
        obj.dstRects = new short[obj.pairCount << 1];
        for (int i = 0; i < obj.pairCount; i++) {
          obj.dstRects[i << 1] = reader.readShort();
          obj.dstRects[(i << 1) + 1] = reader.readShort();
        }
      }
      obj.columns = reader.readByte();
      obj.rows = reader.readShort();
      if (obj.rows > 0) {
        obj.pixels = new byte[obj.columns * obj.rows];
        reader.readBytes(obj.pixels);
        obj.packedPixels = new byte[reader.readInt()];
        reader.readBytes(obj.packedPixels);
        obj.currentIndex = -1;
        obj.seekFrame(0);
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
  private void patchPalette(byte[] png, byte[] palette, int channel, int size) {
    int offset = 8;
    while (true) {
      int length = ((png[offset] & 0xFF) << 24) + ((png[(offset + 1)] & 0xFF) << 16) + ((png[(offset + 2)] & 0xFF) << 8) + (png[(offset + 3)] & 0xFF);
      if ((png[(offset + 4)] == 80) && (png[(offset + 5)] == 76) && (png[(offset + 6)] == 84) && (png[(offset + 7)] == 69)) {
        offset += 4;
        System.arraycopy(palette, channel * size, png, offset + 4, length);
        return;
      }
      offset += length + 8 + 4;
    }
  }

  public void release() {
    this.srcRects = null;
    this.dstRects = null;
    this.bitmap = null;
    this.pixels = null;
    this.packedPixels = null;
  }

  public void seekFrame(int frame) {
    if (this.rows > 0) {
      if ((frame < 0) || (frame >= this.columns)) {
        throw new IllegalArgumentException("索引越界");
      }
      if (frame != this.currentIndex) {
        this.currentIndex = frame;
        this.bitmap = null;
        patchPalette(this.packedPixels, this.pixels, frame, this.rows);
        this.bitmap = Image.createImage(this.packedPixels, 0, this.packedPixels.length);
      }
    }

  }

  public void draw(Painter renderer, int pair, int x, int y, int anchor, int transform) {
    if (this.bitmap != null) {
      short sx = this.srcRects[(pair << 1)];
      short sy = this.srcRects[((pair << 1) + 1)];
      short dx = this.dstRects[(pair << 1)];
      short dy = this.dstRects[((pair << 1) + 1)];
      renderer.drawImageRegion(this.bitmap, dx, dy, sx, sy, transform, x, y, anchor);
    }
  }

  public void assignFrom(SpriteFrame other, int frame) {
    this.srcRects = other.srcRects;
    this.dstRects = other.dstRects;
    seekFrame(frame);
  }

  public int getSrcX(int pair) {
    return this.srcRects[(pair << 1)];
  }

  public int getSrcY(int pair) {
    return this.srcRects[((pair << 1) + 1)];
  }
}
