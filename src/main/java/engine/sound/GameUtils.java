/*
 * Static helpers built on one shared Random. randomInt feeds rollChance, and rollChance feeds
 * rollPercent. The two PNG loaders walk the chunk list, rewrite the first palette chunk inside the
 * caller's byte array and then parse the whole array. The split helpers cut the source one
 * separator at a time into a buffer sized by the string's length. The rectangle helpers treat a
 * short[4] as x, y, x, y, with indexes 0 and 2 taking the x offset and indexes 1 and 3 the y
 * offset.
 */
package engine.sound;

import app.core.Point;

import app.ui.Image;

import java.io.IOException;
import java.util.Random;

/**
 * Small helpers the game shares: random numbers, byte reading, image loading, text splitting and
 * rectangle offsets.
 */
public class GameUtils {

	/**
	 * One generator serves every random helper, so all rolls draw from the same sequence.
	 */
	private static Random random = new Random();

	/**
	 * A zero range returns 0 rather than dividing by zero.
	 */
	public static int randomInt(int range) {
		if (range == 0) {
			return 0;
		} else {
			// Example: nextInt giving -7 with range 5 gives abs 7, then 7 % 5 = 2.
			return Math.abs(random.nextInt()) % range;
		}
	}

	// Reads a big-endian integer of the given number of bytes
	public static int readUnsignedInt(byte[] data, int pos, int size) {
		// Example: bytes 0x01 0x02 with size 2 give 0x0102 = 258.
		int value = 0;
		// pos + size must not go past data.length, or an ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < size; i++) {
			value |= (data[pos + i] & 0xFF) << ((size - 1 - i) * 8);
		}
		return value;
	}

	public static final Image loadImage(String path) {
		Image image = null;
		try {
			// A parse failure is printed and gives null, so callers must handle a null image.
			image = Image.parse(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	// Walks the PNG chunks and turns the palette (PLTE) colours into grey
	public static final Image loadGrayscaleImage(byte[] data) {
		// Skips the 8-byte PNG signature; each chunk is 4 length bytes, 4 type bytes, the data and
		// 4 CRC bytes, hence the 12.
		for (int cursor = 8; cursor + 12 < data.length;) {
			// The chunk length is a big-endian 32-bit value, decoded the same way
			// readUnsignedInt(data, cursor, 4) would decode it.
			int chunkLen = (((data[cursor] & 0xFF) << 24)
					+ ((data[cursor + 1] & 0xFF) << 16)
					+ ((data[cursor + 2] & 0xFF) << 8) + (data[cursor + 3] & 0xFF));
			// The four type bytes are read as characters to form the chunk name.
			String chunkCode = (char) data[cursor + 4] + ""
					+ (char) data[cursor + 5] + "" + (char) data[cursor + 6]
					+ "" + (char) data[cursor + 7];
			if (chunkCode.equals("PLTE")) {
				// The palette is copied out, changed and copied back, so the caller's data array
				// itself is changed.
				byte[] chunkBytes = new byte[chunkLen];
				System.arraycopy(data, cursor + 8, chunkBytes, 0, chunkLen);
				// Each palette entry is three bytes: red, green, blue.
				for (int k = 0; k < chunkBytes.length / 3; k++) {
					// Weights 76, 150 and 29 out of 256 give the luma. Example: pure red (255,0,0)
					// gives 19380 >> 8 = 75, and white gives 254.
					int Y = ((chunkBytes[k * 3] & 0xFF) * 76
							+ (chunkBytes[k * 3 + 1] & 0xFF) * 150 + (chunkBytes[k * 3 + 2] & 0xFF) * 29) >> 8;
					chunkBytes[k * 3] = (byte) Y;
					chunkBytes[k * 3 + 1] = (byte) Y;
					chunkBytes[k * 3 + 2] = (byte) Y;
				}
				System.arraycopy(chunkBytes, 0, data, cursor + 8, chunkLen);
				// Only the first PLTE chunk is changed; images without one are parsed unchanged.
				return Image.parse(data, 0, data.length);
			} else {
				// Moves the cursor to the next chunk's length field.
				cursor += chunkLen + 12;
			}
		}

		// Reached when the walk runs out of whole chunk headers before finding a PLTE chunk.
		return Image.parse(data, 0, data.length);
	}

	/**
	 * Example: 3723000 ms gives "1:02:03", and 65000 ms gives "01:05". Hours appear only when
	 * non-zero.
	 */
	public static final String formatDuration(long msTotal) {
		// Only whole seconds are kept, so 1999 ms shows as 00:01.
		long t = msTotal / 1000;
		StringBuffer sb = new StringBuffer();
		int hour = (int) (t / 3600);
		if (hour > 0) {
			sb.append(hour);
			sb.append(':');
			// After this t holds only the seconds past the full hours. Without hours t is already
			// below 3600, so minute is at most 59 either way.
			t %= 3600;
		}
		byte minute = (byte) (t / 60);
		if (minute < 10) {
			sb.append('0');
		}
		sb.append(minute);
		sb.append(':');
		byte second = (byte) (t % 60);
		if (second < 10) {
			sb.append('0');
		}
		sb.append(second);
		return sb.toString();
	}

	/**
	 * Sorts ascending in place by bubbling the smallest remaining value to the front on each pass.
	 */
	public static void sortInts(int[] array) {
		// Pass i leaves positions 0 to i - 1 holding the i smallest values in order. Example: {3,
		// 1, 2} becomes {1, 3, 2} after pass 1 and {1, 2, 3} after pass 2.
		for (int i = 1; i < array.length; i++) {
			for (int j = array.length - 1; j >= i; j--) {
				if (array[j] < array[j - 1]) {
					int tmp = array[j - 1];
					array[j - 1] = array[j];
					array[j] = tmp;
				}
			}
		}
	}

	public static void applyOffset(short[] rect, Point point) {
		if (rect != null) {
			// The point's coordinates are cast to short, so values outside the short range wrap
			// before they are added.
			addOffset(rect, (short) point.x, (short) point.y);
		}
	}

	/**
	 * Both corners of the rectangle move by the same offset; sums beyond the short range wrap.
	 */
	public static void addOffset(short[] rect, short offsetX, short offsetY) {
		if (rect != null) {
			rect[0] += offsetX;
			rect[1] += offsetY;
			rect[2] += offsetX;
			rect[3] += offsetY;
		}
	}

	/**
	 * True with chance valueA out of valueB; a valueB of 0 gives true only when valueA is
	 * positive.
	 */
	public static boolean rollChance(int valueA, int valueB) {
		// Example: rollChance(30, 100) succeeds when randomInt(100) gives 0 to 29, which is 30 of
		// the 100 outcomes.
		return randomInt(valueB) < valueA;
	}

	// Conditions: 0 >, 1 >=, 2 ==, 3 <=, 4 <, 5 !=
	public static boolean checkCondition(short key, int condition, int value) {
		// Each known case returns false as soon as its comparison fails, so result is true only
		// when that comparison holds.
		boolean result = false;
		// An unknown condition code returns false.
		switch (condition) {
		case 0:
			// Example: key 5, condition 0, value 3 passes, because 5 > 3.
			if (key <= value) {
				return false;
			} else {
				result = true;
			}
			break;
		case 1:
			if (key < value) {
				return false;
			} else {
				result = true;
			}
			break;
		case 2:
			if (key != value) {
				return false;
			} else {
				result = true;
			}
			break;
		case 3:
			if (key > value) {
				return false;
			} else {
				result = true;
			}
			break;
		case 4:
			if (key >= value) {
				return false;
			} else {
				result = true;
			}
			break;
		case 5:
			if (key == value) {
				return false;
			} else {
				result = true;
			}
			break;
		}
		return result;
	}

	public static final String[] splitByChar(String source, char key) {
		// A string cannot hold more separators than characters, so this buffer is always big
		// enough.
		String[] buffer = new String[source.length()];
		// An empty source gives one empty string.
		int index = source.indexOf(key);
		int offset = 0;
		while (index != -1) {
			// Each part is stored, then the source is cut just past the separator, so the next
			// search starts after it.
			buffer[offset] = source.substring(0, index);
			source = source.substring(index + 1);
			index = source.indexOf(key);
			offset++;
		}
		// The result always has one more element than there are separators. Example: "a,b," gives
		// "a", "b" and "".
		String[] result = new String[offset + 1];
		System.arraycopy(buffer, 0, result, 0, offset);
		result[offset] = source;
		return result;
	}

	// Only the parts followed by the separator are returned
	public static final String[] splitByString(String source, String key) {
		// Sized like splitByChar's buffer.
		String[] buffer = new String[source.length()];
		int index = source.indexOf(key);
		int offset = 0;
		while (index != -1) {
			buffer[offset] = source.substring(0, index);
			// The whole key is skipped at once. Example: "a::b::" split by "::" gives "a" and "b".
			source = source.substring(index + key.length());
			index = source.indexOf(key);
			offset++;
		}
		// Example: "a;b;c" split by ";" gives "a" and "b"; the trailing "c" is dropped.
		String[] result = new String[offset];
		System.arraycopy(buffer, 0, result, 0, offset);
		return result;
	}

	// Walks the PNG chunks and turns every non-black palette colour white
	public static final Image loadTransparentImage(byte[] data) {
		// Same chunk walk as loadGrayscaleImage; only the palette rewrite differs.
		for (int cursor = 8; cursor + 12 < data.length;) {
			int chunkLen = (((data[cursor] & 0xFF) << 24)
					+ ((data[cursor + 1] & 0xFF) << 16)
					+ ((data[cursor + 2] & 0xFF) << 8) + (data[cursor + 3] & 0xFF));
			String chunkCode = (char) data[cursor + 4] + ""
					+ (char) data[cursor + 5] + "" + (char) data[cursor + 6]
					+ "" + (char) data[cursor + 7];
			if (chunkCode.equals("PLTE")) {
				byte[] chunkBytes = new byte[chunkLen];
				System.arraycopy(data, cursor + 8, chunkBytes, 0, chunkLen);
				for (int k = 0; k < chunkBytes.length / 3; k++) {
					// Only an entry of exactly 0, 0, 0 is kept; any non-zero channel makes the
					// whole entry 255, 255, 255.
					if (chunkBytes[k * 3] != 0 || chunkBytes[k * 3 + 1] != 0
							|| chunkBytes[k * 3 + 2] != 0) {
						chunkBytes[k * 3] = (byte) 255;
						chunkBytes[k * 3 + 1] = (byte) 255;
						chunkBytes[k * 3 + 2] = (byte) 255;
					}
				}
				System.arraycopy(chunkBytes, 0, data, cursor + 8, chunkLen);
				return Image.parse(data, 0, data.length);
			} else {
				cursor += chunkLen + 12;
			}
		}
		return Image.parse(data, 0, data.length);
	}

	public static boolean rollPercent(int chance) {
		// Out-of-range chances are clamped: 100 or more always succeeds, 0 or less never does.
		if (chance >= 100) {
			return true;
		} else if (chance <= 0) {
			return false;
		} else {
			// Example: rollPercent(25) succeeds on 25 of the 100 outcomes of randomInt(100).
			return rollChance(chance, 100);
		}
	}
}
