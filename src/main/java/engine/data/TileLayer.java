/*
 * Holds one layer of tile cell bytes for a TileMap and draws single cells through the shared
 * TileMap.atomTypes table. load reads two lookup tables from one record of a config stream and
 * marks the atoms it needs in the owner's usedAtoms. drawCell maps a cell byte through both tables
 * to a sprite id, a count and draw flags. Cells are addressed by flat index or by pixel position
 * divided by the owner's tile size.
 */
package engine.data;

import app.core.DataStreamReader;
import app.core.Painter;

import java.io.IOException;

class TileLayer {
    private byte[] cellBytes;
    private byte[] atomIds;
    private byte[] atomCounts;
    final TileMap owner;

    public TileLayer(TileMap owner, byte[] cellBytes) {
        this.owner = owner;
        this.cellBytes = cellBytes;
    }

    public byte getByte(int index) {
        // Out-of-range reads return -1, the same value drawCell treats as empty.
        return index >= 0 && index < this.cellBytes.length ? this.cellBytes[index] : -1;
    }

    public byte getCell(int x, int y) {
        int idx = y / this.owner.tileWidth * this.owner.tilesPerRow + x / this.owner.tileHeight;
        return this.cellBytes[idx];
    }

    public void clear() {
        this.cellBytes = null;
        this.atomIds = null;
        this.atomCounts = null;
    }

    public void setByte(int index, byte value) {
        if (index >= 0 && index < this.cellBytes.length) {
            this.cellBytes[index] = value;
        }

    }

    public void setCell(int x, int y, byte value) {
        int idx = y / this.owner.tileWidth * this.owner.tilesPerRow + x / this.owner.tileHeight;
        this.cellBytes[idx] = value;
    }

    /**
     * index selects one record after the offset table. Every atom the record lists is marked in
     * the owner's usedAtoms, so that mask must already exist.
     */
    public void load(DataStreamReader reader, int index) throws IOException {
        // The record count byte is read unsigned, and one extra offset follows the counted ones.
        int[] offsets = new int[(reader.readByte() & 255) + 1];

        for (int i = 0; i < offsets.length; ++i) {
            offsets[i] = reader.readInt();
        }

        // The skip runs right after the offset table, so offsets are measured from its end.
        reader.skip(offsets[index]);
        byte atomCount = reader.readByte();

        int i;
        for (i = 0; i < atomCount; ++i) {
            short atomId = reader.readShort();
            this.owner.usedAtoms[atomId / 64] |= 1L << atomId % 64;
        }

        for (i = 0; i < atomCount; ++i) {
            // Each atom's list of shorts is skipped, at two bytes per entry.
            reader.skip(reader.readShort() * 2);
        }

        // Both tables hold byte pairs, so each unsigned count is doubled.
        this.atomIds = new byte[(reader.readByte() & 255) << 1];
        reader.readBytes(this.atomIds);
        this.atomCounts = new byte[(reader.readByte() & 255) << 1];
        reader.readBytes(this.atomCounts);
    }

    public void drawCell(Painter renderer, int x, int y, int index) {
        int atomIdx = this.cellBytes[index];
        // -1 marks an empty cell, other negative values are unsigned indices
        if (atomIdx < -1) {
            atomIdx &= 255;
        }

        if (atomIdx >= 0) {
            // Example: cell byte 3 reads atomCounts[6] and [7]. If these give entry 5 and flags f,
            // then atomIds[10] and [11] give the sprite id and the count passed to draw.
            int entryIdx = this.atomCounts[atomIdx << 1] & 255;
            byte drawFlags = this.atomCounts[(atomIdx << 1) + 1];
            int refIdx = entryIdx << 1;
            byte id = this.atomIds[refIdx];
            int count = this.atomIds[refIdx + 1] & 255;
            TileMap.atomTypes[id].draw(renderer, count, x, y, 20, drawFlags);
        }

    }
}
