/*
 * Looks up whole-number sine and cosine in a 91-entry quarter-wave table, folding every other
 * angle onto 0 to 90 degrees. Cosine reuses sine with a 90-degree shift.
 */
package engine.sound;

/**
 * Sine and cosine of an angle in degrees, scaled by 100: sin(30) is 50, cos(180) is -100. Any
 * angle is accepted, negative or above 360.
 */
public class Trig {

	// Rounded 100 * sin(i) for i from 0 to 90 degrees
	private static final byte[] SIN_TABLE = { 0, 2, 3, 5, 7, 9, 10, 12, 14, 16, 17, 19, 21, 22,
			24, 26, 28, 29, 31, 33, 34, 36, 37, 39, 41, 42, 44, 45, 47, 48, 50, 52, 53, 54, 56, 57,
			59, 60, 62, 63, 64, 66, 67, 68, 69, 71, 72, 73, 74, 75, 77, 78, 79, 80, 81, 82, 83, 84,
			85, 86, 87, 87, 88, 89, 90, 91, 91, 92, 93, 93, 94, 95, 95, 96, 96, 97, 97, 97, 98, 98,
			98, 99, 99, 99, 99, 100, 100, 100, 100, 100, 100 };

	public static int sin(int degrees) {
		// The double modulo maps any int into 0 to 359, because Java's % keeps the sign of a
		// negative input. Example: -30 becomes 330, which folds to -SIN_TABLE[30] = -50.
		int a = ((degrees % 360) + 360) % 360;
		// Folds the other quadrants onto 0 to 90: sin(180 - a) = sin(a), sin(180 + a) = -sin(a).
		if (a <= 90) {
			return SIN_TABLE[a];
		} else if (a <= 180) {
			return SIN_TABLE[180 - a];
		} else if (a <= 270) {
			return -SIN_TABLE[a - 180];
		} else {
			return -SIN_TABLE[360 - a];
		}
	}

	public static int cos(int degrees) {
		// Example: cos(180) is sin(270) = -SIN_TABLE[90] = -100.
		return sin(degrees + 90);
	}
}
