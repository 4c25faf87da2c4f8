package engine.combat.queue;

import app.core.Point;

import java.util.Vector;

/**
 * Singleton list of PendingAction in insertion order. Finished actions are pruned only by
 * pollActive.
 */
public class ActionQueue {

    private Vector pending;
    private static ActionQueue instance;

    private ActionQueue() {
        pending = new Vector();
    }

    public static ActionQueue getInstance() {
        if (instance == null) {
            instance = new ActionQueue();
        }
        return instance;
    }

    public void addAction(Point position, int index) {
        // Index 12 never queues an action.
        if (12 != index) {
            PendingAction action = new PendingAction(position, index);
            pending.insertElementAt(action, pending.size());
        }
    }

    public void clear() {
        pending.removeAllElements();
    }

    /**
     * Returns the unfinished actions in order and removes finished ones. Returns null, not an
     * empty array, when the list is empty.
     */
    public PendingAction[] pollActive() {
        if (pending != null && pending.size() > 0) {
            int[] inactiveIndices = new int[pending.size()];
            PendingAction[] active = new PendingAction[pending.size()];
            int activeCount = 0;
            int inactiveCount = 0;
            for (int i = 0; i < pending.size(); i++) {
                PendingAction action = (PendingAction) pending.elementAt(i);
                if (action.isPending()) {
                    active[activeCount] = action;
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
            PendingAction[] result = new PendingAction[activeCount];
            System.arraycopy(active, 0, result, 0, activeCount);
            return result;
        }
        return null;
    }
}
