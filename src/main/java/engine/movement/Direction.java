package engine.movement;

import app.core.Point;

/**
 * Direction codes and helpers that resolve the direction between two points.
 */
public class Direction {

    /**
     * Straight directions use 0 to 3 and diagonals 4 to 7; directionBetween returns -1 for no
     * direction.
     */
    public static final byte DIR_LEFT = 0;
    public static final byte DIR_RIGHT = 1;
    public static final byte DIR_UP = 2;
    public static final byte DIR_DOWN = 3;
    public static final byte DIR_UP_LEFT = 4;
    public static final byte DIR_UP_RIGHT = 5;
    public static final byte DIR_DOWN_LEFT = 6;
    public static final byte DIR_DOWN_RIGHT = 7;


    /**
     * Returns 1 when {@code value} is at least {@code threshold}, otherwise 0.
     *
     * @param threshold lower bound
     * @param value value to compare
     * @return 1 or 0
     */
    public static byte compareAtLeast(int threshold, int value) {
    	// An equal value counts as reaching the threshold, so (5, 5) gives 1.
    	return (byte) (value >= threshold? 1 : 0);
    }


    /**
     * Resolves the direction from {@code lhs} to {@code rhs}. Offsets of 4 or less on an axis are ignored.
     *
     * @return one of the direction codes, or {@code -1} if neither offset is large enough
     */
    public static final byte directionBetween(Point lhs, Point rhs) {
    	byte result = -1;
    	// An offset of exactly 4 counts as no movement on that axis, while 5 does.
    	if (Math.abs(rhs.x - lhs.x) > 4) {
    		if (rhs.x > lhs.x) result = DIR_RIGHT;
    		else if (rhs.x < lhs.x) result = DIR_LEFT;
    	}
    	
    	if (Math.abs(rhs.y - lhs.y) > 4) {
    		// A vertical offset turns an earlier horizontal result into the matching diagonal. For
    		// dx 10 and dy -8 the result is DIR_UP_RIGHT. A larger y counts as down.
    		if (rhs.y > lhs.y) result = result == DIR_RIGHT? DIR_DOWN_RIGHT : result == DIR_LEFT? DIR_DOWN_LEFT : DIR_DOWN;
    		else result = result == DIR_RIGHT? DIR_UP_RIGHT : result == DIR_LEFT? DIR_UP_LEFT : DIR_UP;
    	}
    	
    	return result;
    }
}
