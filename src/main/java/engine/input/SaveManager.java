package engine.input;

import app.core.RecordStoreUtil;
import engine.GameEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Static helper that coordinates persistence operations across the game.
 * <p>
 * The save/load operations manage three record store slots:
 * player data, level progress, and shop fee state. Each slot
 * is stored as a byte record written through {@link RecordStoreUtil}.
 * </p>
 */
public final class SaveManager {
	
	/** Record key for the global slot. */
    public static final String GLOBAL_KEY = "DB_ZERO_GLOBAL";

    /** Record key for player save slot. */
    public static final String GAME_KEY = "DB_ZERO_GAME";

    /** Record key for level progress slot. */
    public static final String LEVEL_KEY = "DB_ZERO_LEVEL";

    /** Record key for shop fee state slot. */
    public static final String FEE_KEY = "DB_ZERO_FEE";

    /**
     * Loads player save data from the record store and restores
     * the state of the player of {@link engine.GameEngine#level}.
     */
    public static void loadGame() {
        // A null result means the slot holds no record, and the current player state is left as it
        // was.
        byte data[] = RecordStoreUtil.readRecord(GAME_KEY, 0);
        if (data != null) {
            try {
                DataInputStream instream = new DataInputStream(new ByteArrayInputStream(data));
                // The byte layout is whatever Player.write produced, so read and write must handle
                // the same fields in the same order.
                GameEngine.level.player.read(instream);
                instream.close();
            } catch (Exception e) {
                // A failed or truncated read is only logged, and fields read before the failure
                // keep their new values.
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks whether level progress data exists in the record store.
     *
     * @return true if a level save record exists
     */
    public static boolean hasLevelSave() {
        // This only checks that the record exists, not that loadLevel can parse it.
        return RecordStoreUtil.recordExists(LEVEL_KEY);
    }

    /**
     * Loads level progress data from the record store and restores
     * the singleton {@link engine.progress.ProgressData} state.
     */
    public static void loadLevel() {
        byte data[] = RecordStoreUtil.readRecord(LEVEL_KEY, 0);
        if (data != null) {
            try {
                DataInputStream instream = new DataInputStream(new ByteArrayInputStream(data));
                engine.progress.ProgressData.getInstance().read(instream);
                instream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes the singleton {@link engine.progress.ProgressData} into
     * a byte array and writes it to the level record store slot.
     */
    public static void saveLevel() {
        // The whole record is built in memory first, so if serialization throws, writeRecord is
        // never reached and the stored record keeps its previous contents.
        try {
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(outstream);
            engine.progress.ProgressData.getInstance().write(output);
            output.flush();
            output.close();
            // toByteArray runs after flush and close, so it holds every byte written above.
            byte bytes[] = outstream.toByteArray();
            RecordStoreUtil.writeRecord(bytes, LEVEL_KEY, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the data of the player of {@link engine.GameEngine#level} into
     * a byte array and writes it to the game record store slot.
     */
    public static void saveGame() {
        try {
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(outstream);
            engine.GameEngine.level.player.write(output);
            output.flush();
            output.close();
            byte bytes[] = outstream.toByteArray();
            // Every slot uses record index 0, and the matching load must read the same key and
            // index.
            RecordStoreUtil.writeRecord(bytes, GAME_KEY, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the static {@link engine.scene.PurchaseMenu} fee flags into
     * a byte array and writes it to the fee record store slot.
     */
    public static void saveFee() {
        try {
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(outstream);
            engine.scene.PurchaseMenu.save(output);
            output.flush();
            output.close();
            byte bytes[] = outstream.toByteArray();
            RecordStoreUtil.writeRecord(bytes, FEE_KEY, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the static {@link engine.scene.PurchaseMenu} fee flags from
     * the fee record store slot.
     */
    public static void loadFee() {
        byte data[] = RecordStoreUtil.readRecord(FEE_KEY, 0);
        if (data != null) {
            try {
                DataInputStream instream = new DataInputStream(new ByteArrayInputStream(data));
                engine.scene.PurchaseMenu.load(instream);
                instream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
