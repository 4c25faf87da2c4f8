package engine.data;

import app.core.DataStreamReader;
import app.core.FlagSet;
import app.core.Painter;
import app.core.Point;

import engine.GameEngine;
import engine.sprite.SpriteData;
import engine.sprite.SpriteFrame;
import engine.sound.AudioUtils;

import java.io.IOException;

/**
 * Process-wide holder of level headers, state tables, and the animation and atom banks, indexed by
 * id.
 */
public class LevelAssets {
    private static LevelAssets instance;
    public short animationCount;
    public short atomCount;
    public short spriteCount;
    public SpriteData[] animations;
    public SpriteFrame[] atoms;
    public short stateCount;
    public short[] stateIds;
    public short[] stateParams;
    public byte[] stateFlagsA;
    public byte[] stateFlags;
    public byte[] stateTypes;
    private short backgroundId;
    private short musicId;
    private short tilesetId;
    private short spriteSetId;

    private LevelAssets() {
    }

    public static LevelAssets instance() {
        if (instance == null) {
            instance = new LevelAssets();
        }
        return instance;
    }

    public static final void loadAtom(SpriteFrame[] targets, int index) {
        DataStreamReader reader = new DataStreamReader("/res/atoms/" + index + ".atom");
        targets[index] = SpriteFrame.read(reader);
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads only slots whose bit is set and that are still empty. bitmap needs at least
     * ceil(length / 64) longs.
     */
    public static final void loadAtoms(SpriteFrame[] targets, long[] bitmap) {
        int n = targets.length;
        for (int i = 0; i < n; i++) {
            if ((bitmap[i / 64] & (1L << (i % 64))) != 0 && targets[i] == null) {
                LevelAssets.loadAtom(targets, i);
            }
        }
    }

    public static final void loadAnimation(SpriteData[] animations, int index) {
        DataStreamReader currentBilld = new DataStreamReader("/res/animations/" + index + ".ani");
        animations[index] = SpriteData.read(currentBilld);
        try {
            currentBilld.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static final void loadAnimations(SpriteData[] animations, long[] bitmap) {
        int n = animations.length;
        for (int i = 0; i < n; i++) {
            if ((bitmap[i / 64] & (1L << (i % 64))) != 0 && animations[i] == null) {
                LevelAssets.loadAnimation(animations, i);
            }
        }
    }

    /**
     * Pack layout: count, image count, count + 1 animation offsets, the animation bodies, imgCount
     * + 1 atom offsets, then the atom bodies. Offsets count from the end of their table, since
     * fpos restarts at 0 there.
     */
    public static final SpriteData[] loadBatch(String packbildPath, int[] animationIds, SpriteData[] animations, SpriteFrame[] atoms) {
        try {
            int i;
            DataStreamReader currentpackbild = new DataStreamReader(packbildPath);
            // One spare long. For example, 128 atoms get 3 longs.
            long[] pubAtomBitmap = new long[atoms.length / 64 + 1];
            short count = currentpackbild.readShort();
            short imgCount = currentpackbild.readShort();
            int[] billdOffsets = new int[count + 1];
            for (i = 0; i < billdOffsets.length; ++i) {
                billdOffsets[i] = currentpackbild.readInt();
            }
            // Sorting lets the stream only skip forward. The caller's array is reordered in place.
            AudioUtils.sortInts(animationIds);
            int fpos = 0;
            for (i = 0; i < animationIds.length; ++i) {
                int animationId = animationIds[i];
                if (animations[animationId] == null) {
                    currentpackbild.skip(billdOffsets[animationId] - fpos);
                    animations[animationId] = SpriteData.read(currentpackbild);
                    fpos = billdOffsets[animationId + 1];
                }
            }
            currentpackbild.skip(billdOffsets[billdOffsets.length - 1] - fpos);
            int[] tmpOffsets = new int[imgCount + 1];
            for (i = 0; i < tmpOffsets.length; ++i) {
                tmpOffsets[i] = currentpackbild.readInt();
            }
            i = 0;
            // Used banks are collected from every loaded animation, not only the ones in this
            // batch.
            while (i < animations.length) {
                if (animations[i] != null) {
                    animations[i].markUsedBanks(pubAtomBitmap);
                }
                ++i;
            }
            fpos = 0;
            i = 0;
            while (i < atoms.length) {
                if ((pubAtomBitmap[i / 64] & (1L << (i % 64))) != 0 && atoms[i] == null) {
                    currentpackbild.skip(tmpOffsets[i] - fpos);
                    atoms[i] = SpriteFrame.read(currentpackbild);
                    fpos = tmpOffsets[i + 1];
                }
                ++i;
            }
            currentpackbild.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animations;
    }

    public SpriteData getAnimation(int index) {
        short bilidx;
        switch (index) {
            // -1 borrows the first tile set. Cases 0 to 3 come from the header, cases 4 and
            // unknown indices yield null.
            case -1: {
                return UiLayout.getInstance().tileSets[0];
            }
            case 0: {
                bilidx = this.backgroundId;
                break;
            }
            case 1: {
                bilidx = this.musicId;
                break;
            }
            case 2: {
                bilidx = this.tilesetId;
                break;
            }
            case 3: {
                bilidx = this.spriteSetId;
                break;
            }
            case 4: {
                bilidx = -1;
                break;
            }
            case 5: {
                bilidx = 15;
                break;
            }
            case 6: {
                bilidx = GameEngine.level.primaryAnimationId;
                break;
            }
            case 7: {
                bilidx = GameEngine.level.secondaryAnimationId;
                break;
            }
            case 8: {
                bilidx = 8;
                break;
            }
            case 9: {
                bilidx = 2;
                break;
            }
            default: {
                bilidx = -1;
            }
        }
        return bilidx == -1 ? null : this.animations[bilidx];
    }

    public FlagSet createAtomInfo(short idx) {
        return new FlagSet(LevelAssets.instance().stateFlags[idx]);
    }

    public void drawAnimation(Painter g, int bilidx, int actidx, Point pos, short[] counter, boolean fh) {
        short frameIdx = 0;
        SpriteData animation = this.getAnimation(bilidx);
        if (animation != null) {
            // A null counter draws frame 0.
            animation.render(g, actidx, counter != null ? counter[0] : frameIdx, pos, fh);
        }
    }

    public void load(String filePath) {
        int i;
        // Header fields are read in a fixed order. The animation and atom arrays are sized only on
        // the first load and kept afterwards.
        DataStreamReader reader = new DataStreamReader(filePath);
        try {
            this.backgroundId = reader.readShort();
            this.musicId = reader.readShort();
            this.tilesetId = reader.readShort();
            this.spriteSetId = reader.readShort();
            this.animationCount = reader.readShort();
            if (this.animations == null) {
                this.animations = new SpriteData[this.animationCount];
            }
            this.spriteCount = reader.readShort();
            TileMap.atomTypes = new SpriteFrame[this.spriteCount];
            TileMap.dirtyBits = null; // the new table holds no atom yet
            this.atomCount = reader.readShort();
            if (this.atoms == null) {
                this.atoms = new SpriteFrame[this.atomCount];
            }
            // The state count is a single byte. The five state tables run in parallel, and
            // LevelScene reads stateFlags for its start, marker and end bits.
            this.stateCount = reader.readByte();
            this.stateIds = new short[this.stateCount];
            this.stateParams = new short[this.stateCount];
            this.stateFlagsA = new byte[this.stateCount];
            this.stateFlags = new byte[this.stateCount];
            this.stateTypes = new byte[this.stateCount];
            i = 0;
            while (i < this.stateCount) {
                this.stateIds[i] = reader.readShort();
                this.stateParams[i] = reader.readShort();
                this.stateFlagsA[i] = reader.readByte();
                this.stateFlags[i] = reader.readByte();
                this.stateTypes[i] = reader.readByte();
                ++i;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean hitTest(int bilIdx, int actIdx, short[] pos) {
        SpriteData animation = this.getAnimation(bilIdx);
        return animation != null ? animation.isFlagSet(actIdx, pos[0]) : false;
    }

    /**
     * Releases and clears every slot but keeps the arrays, so their sizes persist.
     */
    public void unload() {
        int i;
        if (this.animations != null) {
            i = this.animations.length;
            while (--i >= 0) {
                if (this.animations[i] != null) {
                    this.animations[i].releaseArrays();
                    this.animations[i] = null;
                }
            }
        }
        if (this.atoms != null) {
            i = 0;
            while (i < this.atoms.length) {
                if (this.atoms[i] != null) {
                    this.atoms[i].release();
                    this.atoms[i] = null;
                }
                ++i;
            }
        }
    }

    /**
     * Returns true when the counters come back to 0, 0 after advancing, or when there is no
     * animation.
     */
    public boolean updateAnimation(int bilidx, int actidx, short[] doidx) {
        boolean flag = true;
        SpriteData animation = this.getAnimation(bilidx);
        if (animation != null) {
            animation.advanceFrame(actidx, doidx);
            if (doidx[0] != 0 || doidx[1] != 0) {
                flag = false;
            }
        }
        return flag;
    }

    public boolean drawAndUpdate(Painter g, int bilidx, int doidx, Point pos, short[] counter, boolean fh) {
        SpriteData animation = this.getAnimation(bilidx);
        // For -1, sprite frames are swapped to the tile sprites for rendering and advancing, then
        // restored.
        if (bilidx == -1) {
            if (animation != null) {
                SpriteFrame[] frames = SpriteData.frames;
                SpriteData.frames = UiLayout.getInstance().sprites;
                animation.render(g, doidx, counter[0], pos, fh);
                animation.advanceFrame(doidx, counter);
                SpriteData.frames = frames;
                return counter[0] == 0 && counter[1] == 0;
            }
        } else if (animation != null) {
            animation.render(g, doidx, counter[0], pos, fh);
            animation.advanceFrame(doidx, counter);
            return counter[0] == 0 && counter[1] == 0;
        }
        return true;
    }
}
