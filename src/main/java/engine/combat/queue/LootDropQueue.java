/*
 * One shared queue collects drops as they are created. pollActive hands back the drops still
 * waiting and deletes the picked-up ones, keeping order. clear empties the queue at once.
 */
package engine.combat.queue;

import app.core.Point;

import java.util.Vector;

/**
 * Singleton list of LootDrop in insertion order. Picked-up drops are pruned only by
 * pollActive.
 */
public class LootDropQueue {

    private Vector pending;
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static LootDropQueue instance;

    private LootDropQueue() {
        pending = new Vector();
    }

    public static LootDropQueue getInstance() {
        if (instance == null) {
            instance = new LootDropQueue();
        }
        return instance;
    }

    public void addDrop(Point position, int index) {
        // Index 12 never queues a drop.
        if (12 != index) {
            LootDrop drop = new LootDrop(position, index);
            // Inserting at index size appends, so drops stay in creation order.
            pending.insertElementAt(drop, pending.size());
        }
    }

    public void clear() {
        // This also removes drops that have not been picked up yet.
        pending.removeAllElements();
    }

    /**
     * Returns the drops not yet picked up in order and removes the others. Returns null, not an
     * empty array, when the list is empty.
     */
    public LootDrop[] pollActive() {
        // Finished drops stay in the vector, and still count in its size, until the next
        // pollActive call.
        if (pending != null && pending.size() > 0) {
            int[] inactiveIndices = new int[pending.size()];
            LootDrop[] active = new LootDrop[pending.size()];
            int activeCount = 0;
            int inactiveCount = 0;
            // For example, [A, finished B, C, finished D] returns [A, C] and leaves the vector as
            // [A, C].
            for (int i = 0; i < pending.size(); i++) {
                LootDrop drop = (LootDrop) pending.elementAt(i);
                if (drop.isPending()) {
                    active[activeCount] = drop;
                    activeCount++;
                } else {
                    inactiveIndices[inactiveCount] = i;
                    inactiveCount++;
                }
            }
            // Each removal shifts later elements one place to the left
            for (int i = 0; i < inactiveCount; i++) {
                // Indices were collected in ascending order, so each earlier removal moves the
                // target down by one. For example, finished at 1 and 3 removes 1, then 3-1=2.
                pending.removeElementAt(inactiveIndices[i] - i);
            }
            LootDrop[] result = new LootDrop[activeCount];
            System.arraycopy(active, 0, result, 0, activeCount);
            return result;
        }
        // A queue holding only finished drops returns an empty array and is emptied by that call.
        // The following call then returns null.
        return null;
    }
}
