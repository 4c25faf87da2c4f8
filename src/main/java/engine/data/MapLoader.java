/*
 * Reads one map stream section by section into static layer tables, with particle data read from
 * the same stream between the tile layers and the object layers. load fixes the order: tile
 * layers, particle data, object layers, attribute grid, collision layers. Each reader continues
 * where the last one stopped, so reordering the calls misreads the rest. Any exception stops the
 * reads and is printed, leaving sections read before it assigned.
 */
package engine.data;

import app.core.DataStreamReader;
import engine.particle.ParticleData;

public class MapLoader {

    /**
     * These fields are static while load is an instance method, so every instance shares one set
     * of tables.
     */
    static short[][][] tileLayers;
    static short[][][] objectLayers;
    static short[][] attributeGrid;
    static short[][][] collisionLayers;

    /**
     * Layout: a short layer count, then for each layer a short row count followed by three shorts
     * per row.
     */
    private static short[][][] readTileLayers(DataStreamReader dis) throws Exception {
        short numLayers = dis.readShort();
        short[][][] layers = new short[numLayers][][];
        for (int i = 0; i < numLayers; ++i) {
            short numRows = dis.readShort();
            short[][] rows = new short[numRows][];
            for (int j = 0; j < numRows; ++j) {
                rows[j] = new short[]{dis.readShort(), dis.readShort(), dis.readShort()};
            }
            layers[i] = rows;
        }
        return layers;
    }

    /**
     * Same layout as the tile layers, but each row holds five shorts.
     */
    private static short[][][] readObjectLayers(DataStreamReader dis) throws Exception {
        short numLayers = dis.readShort();
        short[][][] layers = new short[numLayers][][];
        for (int i = 0; i < numLayers; ++i) {
            short numRows = dis.readShort();
            short[][] rows = new short[numRows][];
            for (int j = 0; j < numRows; ++j) {
                rows[j] = new short[]{dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort()};
            }
            layers[i] = rows;
        }
        return layers;
    }

    private static short[][] readAttributeGrid(DataStreamReader dis) throws Exception {
        short numRows = dis.readShort();
        short[][] grid = new short[numRows][];
        for (int i = 0; i < numRows; ++i) {
            // The short count gives pairs, so a count of 3 reads six entries; each entry is one
            // signed byte widened to short, so 0xFF becomes -1.
            int count = dis.readShort() << 1;
            short[] row = new short[count];
            for (int j = 0; j < count; ++j) {
                row[j] = dis.readByte();
                // grid[i] is set inside the inner loop, so a row whose count is zero is never
                // assigned and stays null.
                grid[i] = row;
            }
        }
        return grid;
    }

    private static short[][][] readCollisionLayers(DataStreamReader dis) throws Exception {
        short numLayers = dis.readShort();
        short[][][] layers = new short[numLayers][][];
        for (int i = 0; i < numLayers; ++i) {
            short numRows = dis.readShort();
            short[][] rows = new short[numRows][];
            for (int j = 0; j < numRows; ++j) {
                rows[j] = new short[]{dis.readShort(), dis.readShort(), dis.readShort()};
            }
            layers[i] = rows;
        }
        return layers;
    }


    public void load(String path) {
        DataStreamReader dis = new DataStreamReader(path);
        try {
            tileLayers = readTileLayers(dis);
            // ParticleData reads its own section from the same reader, so the object layers begin
            // where it stops.
            ParticleData.load(dis);
            objectLayers = readObjectLayers(dis);
            attributeGrid = readAttributeGrid(dis);
            collisionLayers = readCollisionLayers(dis);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
