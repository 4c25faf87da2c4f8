/*
 * Keeps one shared table of animation banks (SpriteData) and atoms (SpriteFrame), plus per-state
 * arrays read from a header file, and fills table slots on demand. load reads the header: four
 * bank ids, the table sizes and the state records. The static loaders fill only empty slots, from
 * single resource files or from one pack file, choosing slots by a bitmap with 64 slots per long
 * word. getAnimation turns a small slot number into a bank, and the draw, hit-test and update
 * helpers all go through it. unload releases every loaded entry but keeps both tables.
 */
package engine.data;

import app.core.DataStreamReader;
import app.core.FlagSet;
import app.core.Painter;
import app.core.Point;

import engine.GameEngine;
import engine.sprite.SpriteData;
import engine.sprite.SpriteFrame;
import engine.sound.GameUtils;

import java.io.IOException;

public class LevelAssets {
    /**
     * Created on the first call to instance() and reused after that; the constructor is private,
     * so this is the only way to get an object.
     */
    private static LevelAssets instance;
    public short animationCount;
    public short atomCount;
    public short spriteCount;
    /**
     * Indexed by bank id. load allocates it only while it is null, so the length set by the first
     * load stays for later loads.
     */
    public SpriteData[] animations;
    /**
     * Indexed by atom id, sized by atomCount on the first load only, the same way as animations.
     */
    public SpriteFrame[] atoms;
    public short stateCount;
    /**
     * stateIds, stateParams, stateFlagsA, stateFlags and stateTypes are parallel arrays indexed by
     * state number. Each has stateCount entries and is rebuilt on every load.
     */
    public short[] stateIds;
    public short[] stateParams;
    public byte[] stateFlagsA;
    public byte[] stateFlags;
    public byte[] stateTypes;
    /**
     * backgroundId, musicId, tilesetId and spriteSetId are the first four shorts of the header
     * file and are served by getAnimation slots 0 to 3.
     */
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

    /**
     * The slot is filled before the reader is closed, so a failure to close is only printed and
     * the loaded atom stays.
     */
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
     * Bit i of the bitmap is bit i % 64 of word i / 64; for example, index 70 is bit 6 of word 1.
     * Slots that are already filled are kept, not reloaded. The bitmap needs at least
     * (targets.length + 63) / 64 words.
     */
    public static final void loadAtoms(SpriteFrame[] targets, long[] bitmap) {
        int n = targets.length;
        for (int i = 0; i < n; i++) {
            if ((bitmap[i / 64] & (1L << (i % 64))) != 0 && targets[i] == null) {
                LevelAssets.loadAtom(targets, i);
            }
        }
    }

    /**
     * Same as loadAtom, reading an .ani file into the animation table.
     */
    public static final void loadAnimation(SpriteData[] animations, int index) {
        DataStreamReader reader = new DataStreamReader("/res/animations/" + index + ".ani");
        animations[index] = SpriteData.read(reader);
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same bit layout and skip-if-loaded rule as loadAtoms, applied to animation banks.
     */
    public static final void loadAnimations(SpriteData[] animations, long[] bitmap) {
        int n = animations.length;
        for (int i = 0; i < n; i++) {
            if ((bitmap[i / 64] & (1L << (i % 64))) != 0 && animations[i] == null) {
                LevelAssets.loadAnimation(animations, i);
            }
        }
    }

    /**
     * The pack layout is: animation count and atom count as shorts, count+1 int offsets, the
     * animation bodies, then imgCount+1 int offsets and the atom bodies. The requested banks are
     * read first, then every atom that any loaded bank marks as used. Any exception is printed,
     * and whatever was read up to that point stays in the tables. The array passed in is returned.
     */
    public static final SpriteData[] loadBatch(String packPath, int[] animationIds, SpriteData[] animations, SpriteFrame[] atoms) {
        try {
            int i;
            DataStreamReader reader = new DataStreamReader(packPath);
            // One bit per atom. atoms.length / 64 + 1 words always covers the highest index; for
            // example, 64 atoms get 2 words.
            long[] usedAtoms = new long[atoms.length / 64 + 1];
            short count = reader.readShort();
            short imgCount = reader.readShort();
            // Holds count+1 offsets, so body k spans offsets[k] to offsets[k+1].
            int[] animationOffsets = new int[count + 1];
            for (i = 0; i < animationOffsets.length; ++i) {
                animationOffsets[i] = reader.readInt();
            }
            // The reader only skips forward, so the ids must be in ascending order for every skip
            // distance to be zero or positive.
            GameUtils.sortInts(animationIds);
            // fpos is the offset just past the last body read, counted from the start of the body
            // section. With offsets {0, 40, 90, 130} and the single id 2, the loop skips 90 bytes,
            // reads the body and sets fpos to 130. This assumes SpriteData.read consumes exactly
            // one body.
            int fpos = 0;
            for (i = 0; i < animationIds.length; ++i) {
                int animationId = animationIds[i];
                // A bank that is already loaded is neither read nor counted in fpos, so the next
                // skip also passes over its bytes.
                if (animations[animationId] == null) {
                    reader.skip(animationOffsets[animationId] - fpos);
                    animations[animationId] = SpriteData.read(reader);
                    fpos = animationOffsets[animationId + 1];
                }
            }
            // Moves to the end of the animation bodies, so that the atom offset table is read
            // next.
            reader.skip(animationOffsets[animationOffsets.length - 1] - fpos);
            int[] atomOffsets = new int[imgCount + 1];
            for (i = 0; i < atomOffsets.length; ++i) {
                atomOffsets[i] = reader.readInt();
            }
            // Marks atoms for every loaded bank in the table, including banks loaded before this
            // batch.
            i = 0;
            while (i < animations.length) {
                if (animations[i] != null) {
                    animations[i].markUsedBanks(usedAtoms);
                }
                ++i;
            }
            // Atom offsets count from the start of the atom bodies, so the position starts again
            // from zero.
            fpos = 0;
            i = 0;
            while (i < atoms.length) {
                if ((usedAtoms[i / 64] & (1L << (i % 64))) != 0 && atoms[i] == null) {
                    reader.skip(atomOffsets[i] - fpos);
                    atoms[i] = SpriteFrame.read(reader);
                    fpos = atomOffsets[i + 1];
                }
                ++i;
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animations;
    }

    /**
     * Slot -1 gives the first tileset of UiLayout. Slots 0 to 3 give the header banks, and slots 6
     * and 7 give the current level's two bank ids. Slots 5, 8 and 9 give the fixed banks 15, 8 and
     * 2. Slot 4 and every other value give null. A mapped bank that is not loaded is also null.
     * Slots 6 and 7 need GameEngine.level to be set.
     */
    public SpriteData getAnimation(int index) {
        short animationIndex;
        switch (index) {
            case -1: {
                return UiLayout.getInstance().tileSets[0];
            }
            case 0: {
                animationIndex = this.backgroundId;
                break;
            }
            case 1: {
                animationIndex = this.musicId;
                break;
            }
            case 2: {
                animationIndex = this.tilesetId;
                break;
            }
            case 3: {
                animationIndex = this.spriteSetId;
                break;
            }
            case 4: {
                animationIndex = -1;
                break;
            }
            case 5: {
                animationIndex = 15;
                break;
            }
            case 6: {
                animationIndex = GameEngine.level.primaryAnimationId;
                break;
            }
            case 7: {
                animationIndex = GameEngine.level.secondaryAnimationId;
                break;
            }
            case 8: {
                animationIndex = 8;
                break;
            }
            case 9: {
                animationIndex = 2;
                break;
            }
            default: {
                animationIndex = -1;
            }
        }
        return animationIndex == -1 ? null : this.animations[animationIndex];
    }

    /**
     * Reads through instance() rather than this; the two are the same object whenever this object
     * was obtained from instance().
     */
    public FlagSet getStateFlags(short index) {
        return new FlagSet(LevelAssets.instance().stateFlags[index]);
    }

    /**
     * With a null counter, frame 0 is drawn; otherwise counter[0] is the frame. Nothing is drawn
     * when the slot maps to no loaded bank.
     */
    public void drawAnimation(Painter g, int slot, int sequence, Point pos, short[] counter, boolean flipped) {
        short firstFrame = 0;
        SpriteData animation = this.getAnimation(slot);
        if (animation != null) {
            animation.render(g, sequence, counter != null ? counter[0] : firstFrame, pos, flipped);
        }
    }

    /**
     * Header order: four bank ids, then animationCount, spriteCount and atomCount as shorts, then
     * the state count as one byte, then 7 bytes per state (two shorts and three bytes). This order
     * must match the file exactly.
     */
    public void load(String filePath) {
        int i;
        DataStreamReader reader = new DataStreamReader(filePath);
        try {
            this.backgroundId = reader.readShort();
            this.musicId = reader.readShort();
            this.tilesetId = reader.readShort();
            this.spriteSetId = reader.readShort();
            this.animationCount = reader.readShort();
            // The table is made only on the first load. Later loads keep the same array and its
            // filled slots, so banks cached for one level can be reused by the next.
            if (this.animations == null) {
                this.animations = new SpriteData[this.animationCount];
            }
            this.spriteCount = reader.readShort();
            // TileMap's atom type table is replaced on every load, sized by spriteCount.
            TileMap.atomTypes = new SpriteFrame[this.spriteCount];
            TileMap.loadedAtoms = null; // the new table holds no atom yet
            this.atomCount = reader.readShort();
            if (this.atoms == null) {
                this.atoms = new SpriteFrame[this.atomCount];
            }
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

    /**
     * counter[0] is the frame tested. counter must not be null whenever the slot maps to a loaded
     * bank.
     */
    public boolean hitTest(int slot, int sequence, short[] counter) {
        SpriteData animation = this.getAnimation(slot);
        return animation != null ? animation.isFlagSet(sequence, counter[0]) : false;
    }

    /**
     * Each loaded entry is released and its slot cleared, but the arrays keep their length. The
     * next load therefore reuses them instead of reallocating.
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
     * Returns true when the slot maps to nothing, or when both counter[0] and counter[1] are zero
     * after advancing. counter needs at least two entries.
     */
    public boolean updateAnimation(int slot, int sequence, short[] counter) {
        boolean flag = true;
        SpriteData animation = this.getAnimation(slot);
        if (animation != null) {
            animation.advanceFrame(sequence, counter);
            if (counter[0] != 0 || counter[1] != 0) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Renders at counter[0] and then advances the counter, returning true as updateAnimation does.
     * For slot -1, the static SpriteData.frames table is pointed at UiLayout's sprites while the
     * tileset renders, then set back. Other banks resolve their frames through the level atom
     * table that LevelScene.loadLevel installs there.
     */
    public boolean drawAndUpdate(Painter g, int slot, int sequence, Point pos, short[] counter, boolean flipped) {
        SpriteData animation = this.getAnimation(slot);
        if (slot == -1) {
            if (animation != null) {
                SpriteFrame[] frames = SpriteData.frames;
                SpriteData.frames = UiLayout.getInstance().sprites;
                animation.render(g, sequence, counter[0], pos, flipped);
                animation.advanceFrame(sequence, counter);
                SpriteData.frames = frames;
                return counter[0] == 0 && counter[1] == 0;
            }
        } else if (animation != null) {
            animation.render(g, sequence, counter[0], pos, flipped);
            animation.advanceFrame(sequence, counter);
            return counter[0] == 0 && counter[1] == 0;
        }
        return true;
    }
}
