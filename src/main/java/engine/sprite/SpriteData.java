/*
 * Holds one sprite's animation tables, read from a stream, and draws frames from them. Each
 * sequence (type) owns a run of frame records in frameData, two shorts each: the first gives entry
 * index and duration, the second four nibbles of per-frame data. An entry lists packed draw
 * operations, and each operation names a piece in a SpriteFrame reached through frameRefs and
 * activeBank. renderWithBanks rewrites activeBank before render reads it, and that choice persists
 * between calls.
 */
package engine.sprite;

import app.core.DataStreamReader;
import app.core.Painter;
import app.core.Point;
import engine.data.LevelAssets;

import java.io.IOException;

public class SpriteData {
  public static final int maxFrameIndex = 1023;
  public static final byte nibbleMask = 15;
  public static final byte frameShift = 10;
  public static final byte baseIndex = 0;
  public static final int typeMask = 7;
  public static final int frameMask = 1023;
  public static final int offsetMask = 511;
  public static final int indexMask = 511;
  public static final byte opShift = 28;
  public static final byte bankShift = 18;
  public static final byte uvShift = 9;
  public static final byte noneType = 0;
  public static final byte widthBits = 8;
  public static final byte heightBits = 8;
  public static final int shortMask = 65535;
  public static final int unsignedShortMask = 65535;
  public static final byte halfShift = 16;
  public static final byte typeNone = 0;
  public static final byte typeU = 1;
  public static final byte typeV = 2;
  public static final short modeStart = 0;
  public static final short modeEnd = 1;
  /**
   * Shared image table indexed by bank id. It must be filled before render; renderWithBanks loads
   * missing slots through LevelAssets.
   */
  public static SpriteFrame[] frames;
  public static final int defaultFlag = 1;
  public static final int fiveBitMask = 31;
  /**
   * Bank ids that render actually draws from. It starts equal to defaultBank, and renderWithBanks
   * overwrites it slot by slot.
   */
  private short[] activeBank;
  private short[] savedBank;
  private short[] defaultBank;
  /**
   * Alternative bank ids for each slot, chosen by a nonzero high byte in renderWithBanks.
   */
  private short[][] altBanks;
  private short frameTableSize;
  /**
   * Each int holds a bank slot in its high 16 bits and a piece index in that bank's SpriteFrame in
   * its low 16 bits.
   */
  private int[] frameRefs;
  private short entryCount;
  private byte[] entryIndices;
  private byte[] entryLengths;
  private short[] entryOffsets;
  private short packedCount;
  private int[] packedOps;
  private byte[] typeIndex;
  private short frameDataCount;
  private short uCount;
  private short vCount;
  private short[] uTable;
  private short[] vTable;
  private short infoCount;
  private byte[] infoTable;
  public short bankCount;
  public short typeCount;
  public byte[] frameCounts;
  public short[] frameOffsets;
  public short[] frameData;

  /**
   * Sections must be read in exactly this order. An IOException is printed and the partly filled
   * object is still returned, so later arrays may be null.
   */
  public static SpriteData read(DataStreamReader reader) {
    SpriteData data = new SpriteData();
    try {
      data.bankCount = reader.readShort();
      data.defaultBank = new short[data.bankCount];
      data.activeBank = new short[data.bankCount];
      data.altBanks = new short[data.bankCount][];
      for (int i = 0; i < data.bankCount; i++) {
        data.defaultBank[i] = reader.readShort();
        data.activeBank[i] = data.defaultBank[i];
      }
      for (int i = 0; i < data.bankCount; i++) {
        byte count = reader.readByte();
        data.altBanks[i] = new short[count];
        for (int j = 0; j < count; j++) {
          data.altBanks[i][j] = reader.readShort();
        }
      }
      data.frameTableSize = reader.readShort();
      data.frameRefs = new int[data.frameTableSize];
      for (int i = 0; i < data.frameRefs.length; i++) {
        data.frameRefs[i] = reader.readInt();
      }
      data.entryCount = reader.readShort();
      data.entryIndices = new byte[data.entryCount << 1];
      reader.readBytes(data.entryIndices);
      data.entryLengths = new byte[data.entryCount];
      reader.readBytes(data.entryLengths);
      // Prefix sums of entryLengths give each entry's start in packedOps: lengths {2, 3} give
      // offsets {0, 2, 5}.
      data.entryOffsets = new short[data.entryCount + 1];
      for (int i = 1; i < data.entryOffsets.length; i++) {
        data.entryOffsets[i] = (short) (data.entryOffsets[(i - 1)] + data.entryLengths[(i - 1)]);
      }
      data.packedCount = reader.readShort();
      data.packedOps = new int[data.packedCount];
      for (int i = 0; i < data.packedCount; i++) {
        data.packedOps[i] = reader.readInt();
      }
      data.typeCount = reader.readShort();
      data.typeIndex = new byte[data.typeCount];
      reader.readBytes(data.typeIndex);
      data.frameCounts = new byte[data.typeCount];
      reader.readBytes(data.frameCounts);
      // Each frame takes two shorts in frameData, so offsets grow by twice the frame count: counts
      // {3, 2} give {0, 6, 10}.
      data.frameOffsets = new short[data.typeCount + 1];
      for (int i = 1; i < data.frameOffsets.length; i++) {
        data.frameOffsets[i] = (short) (data.frameOffsets[(i - 1)] + (data.frameCounts[(i - 1)] << 1));
      }
      data.frameDataCount = reader.readShort();
      data.frameData = new short[data.frameDataCount << 1];
      for (int i = 0; i < data.frameData.length; i++) {
        data.frameData[i] = reader.readShort();
      }
      data.uCount = reader.readShort();
      data.vCount = reader.readShort();
      // The u and v tables hold four shorts per row; infoTable below holds five bytes per record.
      data.uTable = new short[data.uCount << 2];
      data.vTable = new short[data.vCount << 2];
      for (int i = 0; i < data.uTable.length; i++) {
        data.uTable[i] = reader.readShort();
      }
      for (int i = 0; i < data.vTable.length; i++) {
        data.vTable[i] = reader.readShort();
      }
      data.infoCount = reader.readShort();
      data.infoTable = new byte[(data.infoCount * 5)];
      reader.readBytes(data.infoTable);
    } catch (IOException e) {
      e.printStackTrace();
    }
    data.saveState();
    return data;
  }

  public int getFrameCount(int type) {
    return this.frameCounts[type];
  }

  /**
   * Draws nothing when frame is at or past the sequence's frame count. The entry index is the low
   * 10 bits of the frame's first frameData short.
   */
  public void render(Painter renderer, int type, int frame, Point origin, boolean mirrored) {
    if (this.frameCounts[type] > frame) {
      int frameIdx = this.frameData[(this.frameOffsets[type] + (frame << 1))] >> 0 & 0x3FF;
      byte opCount = this.entryLengths[frameIdx];
      short opOffset = this.entryOffsets[frameIdx];
      for (int i = 0; i < opCount; i++) {
        // bits 28-30: transform, 18-27: frame reference, 9-17: signed x, 0-8: signed y
        int packed = this.packedOps[(opOffset + i)];
        int drawType = packed >> 28 & 0x7;
        int bankIdx = packed >> 18 & 0x3FF;
        int dx = packed >> 9 & 0x1FF;
        int dy = packed & 0x1FF;
        // Sign-extends the 9-bit offsets: 0x1F6 (502) becomes -10.
        if ((dx & 0x100) != 0) {
          dx |= 0xFFFFFE00;
        }
        if ((dy & 0x100) != 0) {
          dy |= 0xFFFFFE00;
        }
        int bankLookup = 0xFFFF & this.frameRefs[bankIdx] >> 16;
        int subIdx = this.frameRefs[bankIdx] & 0xFFFF;
        SpriteFrame bank = frames[this.activeBank[bankLookup]];
        // Mirroring swaps each transform code with its partner (0 with 2, 1 with 3, 4 with 5, 6
        // with 7) and reflects dx about the origin. Codes 4 and up use the piece height as the
        // horizontal extent. With dx 5 and width 16 the piece moves to -21, covering -21..-5
        // instead of 5..21.
        if (mirrored) {
          switch (drawType) {
            case 0:
              drawType = 2;
              break;
            case 1:
              drawType = 3;
              break;
            case 2:
              drawType = 0;
              break;
            case 3:
              drawType = 1;
              break;
            case 4:
              drawType = 5;
              break;
            case 5:
              drawType = 4;
              break;
            case 6:
              drawType = 7;
              break;
            case 7:
              drawType = 6;
              break;
            default:
              break;
          }
          if (drawType >= 4) {
            dx = -dx - bank.getPieceHeight(subIdx);
          } else {
            dx = -dx - bank.getPieceWidth(subIdx);
          }
        }
        bank.draw(renderer, subIdx, dx + origin.x, dy + origin.y, 20, drawType);
      }
    }
  }

  /**
   * The high byte of each banks entry picks the bank (0 the default, n altBanks[i][n-1]) and the
   * low byte picks a palette: 0x0203 selects altBanks[i][1] with palette 3. A null banks leaves
   * activeBank as the last call set it.
   */
  public void renderWithBanks(Painter renderer, int type, int frame, Point origin, boolean mirrored, short[] banks) {
    if (banks != null) {
      for (int i = 0; i < this.bankCount; i++) {
        int b = banks[i] >> 8 & 0xFF;
        int sub = banks[i] & 0xFF;
        this.activeBank[i] = (b == 0 ? this.defaultBank[i] : this.altBanks[i][(b - 1)]);
        if (b != 0) {
          SpriteFrame sf = frames[this.activeBank[i]];
          if (sf == null) {
            LevelAssets.loadAtom(frames, this.activeBank[i]);
            sf = frames[this.activeBank[i]];
          }
          // A frame that shares pieces borrows the default bank's piece tables and takes the
          // requested palette once. Once the flag is cleared, later calls keep that palette.
          if (sf.sharesPieces) {
            sf.assignFrom(frames[this.defaultBank[i]], sub);
            sf.sharesPieces = false;
          }
        }
      }
    }
    render(renderer, type, frame, origin, mirrored);
  }

  /**
   * Only frameStates[0], the frame, is used.
   */
  public void renderSequence(Painter renderer, int type, short[] frameStates, Point origin, boolean mirrored, short[] banks) {
    renderWithBanks(renderer, type, frameStates[0], origin, mirrored, banks);
  }

  /**
   * Sets one bit per default bank id in a bitset of 64-bit words: id 130 sets bit 2 of word 2.
   */
  public void markUsedBanks(long[] usedFlags) {
    for (int i = 0; i < this.defaultBank.length; i++) {
      usedFlags[(this.defaultBank[i] / 64)] |= 1L << this.defaultBank[i] % 64;
    }
  }

  public boolean isFlagSet(int type, int frame) {
    return this.frameData[(this.frameOffsets[type] + ((frame << 1) + 1))] != 0;
  }

  /**
   * state holds {frame, tick}. The result is true on the final tick of the last frame: with 3
   * frames of duration 2, {2, 1} is the last.
   */
  public boolean isAtLastFrame(int type, short[] state) {
    return (state[0] + 1 == this.frameCounts[type]) && (state[1] + 1 == getFrameDuration(type, state[0]));
  }

  /**
   * Allocates savedBank on the first call and always returns a new copy, so callers can change the
   * result without touching savedBank.
   */
  public short[] saveState() {
    if (this.savedBank == null) {
      this.savedBank = new short[this.bankCount];
    }
    short[] copy = new short[this.bankCount];
    System.arraycopy(this.savedBank, 0, copy, 0, this.bankCount);
    return copy;
  }

  /**
   * entryIndices holds two bytes per entry, the u row then the v row, and each row is four shorts.
   * tableType 1 copies the u row, 2 copies the v row, and anything else returns null.
   */
  public short[] getTableSlice(byte tableType, int type, int frame) {
    int entryIdx = this.frameData[(this.frameOffsets[type] + (frame << 1))] >> 0 & 0x3FF;
    short[] result = new short[4];
    switch (tableType) {
      case 1:
        int uIdx = (this.entryIndices[(entryIdx << 1)] & 0xFF) << 2;
        System.arraycopy(this.uTable, uIdx, result, 0, 4);
        break;
      case 2:
        int vIdx = (this.entryIndices[((entryIdx << 1) + 1)] & 0xFF) << 2;
        System.arraycopy(this.vTable, vIdx, result, 0, 4);
        break;
      default:
        result = null;
        break;
    }

    return result;
  }

  /**
   * infoTable holds five bytes per record, chosen per sequence by typeIndex; getInfoA to getInfoD
   * read bytes 0 to 3.
   */
  public byte getInfoA(int typeIdx) {
    return this.infoTable[(this.typeIndex[typeIdx] * 5 + 0)];
  }

  /**
   * The second short of a frame record splits into four nibbles. This returns bits 12-15 as 0..15;
   * the getters below return bits 8-11, 4-7 and 0-3.
   */
  public byte getHighNibble(int type, int frame) {
    return (byte) ((0xF000 & this.frameData[(this.frameOffsets[type] + ((frame << 1) + 1))]) >> 12);
  }

  /**
   * Keeps frameOffsets, entryOffsets and the bank arrays. render and every frame or info getter
   * read the nulled tables and can't be used afterwards.
   */
  public void releaseArrays() {
    this.frameRefs = null;
    this.entryIndices = null;
    this.entryLengths = null;
    this.packedOps = null;
    this.typeIndex = null;
    this.frameCounts = null;
    this.frameData = null;
    this.uTable = null;
    this.vTable = null;
    this.infoTable = null;
  }

  /**
   * Ticks a caller-owned {frame, tick} state in raw duration units, with no factor of 3 unlike
   * AnimationPlayer, and always wraps to frame 0 after the last frame.
   */
  public void advanceFrame(int type, short[] state) {
    state[1]++;
    int duration = getFrameDuration(type, state[0]);
    if (state[1] >= duration) {
      state[1] = 0;
      state[0] += 1;
      state[0] %= this.frameCounts[type];
    }
  }

  public byte getInfoB(int typeIdx) {
    return this.infoTable[(this.typeIndex[typeIdx] * 5 + 1)];
  }

  public byte getNibbleB(int type, int frame) {
    return (byte) ((this.frameData[(this.frameOffsets[type] + ((frame << 1) + 1))] & 0xF00) >> 8);
  }

  public byte getInfoC(int typeIdx) {
    return this.infoTable[(this.typeIndex[typeIdx] * 5 + 2)];
  }

  public byte getNibbleC(int type, int frame) {
    return (byte) ((this.frameData[(this.frameOffsets[type] + ((frame << 1) + 1))] & 0xF0) >> 4);
  }

  public byte getInfoD(int typeIdx) {
    return this.infoTable[(this.typeIndex[typeIdx] * 5 + 3)];
  }

  public byte getLowNibble(int type, int frame) {
    return (byte) (this.frameData[(this.frameOffsets[type] + ((frame << 1) + 1))] & 0xF);
  }

  public int getFrameDuration(int type, int frame) {
    return this.frameData[(this.frameOffsets[type] + (frame << 1))] >> 10 & 0x1F;
  }
}
