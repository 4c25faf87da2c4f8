package app.ui;

import java.util.Hashtable;

import com.evrarex.runtime.platform.droid.impl.FontCache;

/**
 * Font descriptor. obtain returns cached instances, and FontCache does the measuring.
 */
public final class Font {

	public static final int FLAG_NONE = 0;
	public static final int FLAG_BIT1 = 1 << 0;
	public static final int FLAG_BIT2 = 1 << 1;
	public static final int FLAG_BIT4 = 1 << 2;
	public static final int ALIGN_RIGHT = 1 << 3;
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1 << 4;
	public static final int TYPE_START = 0;
	public static final int TYPE_MIDDLE = 1 << 5;
	public static final int TYPE_END = 1 << 6;
	public static final int SPAN_NONE = 0;
	public static final int SPAN_ONE = 0x1;
	private static final Hashtable CACHE = new Hashtable();
	private static final Font EMPTY = new Font(FLAG_NONE, FLAG_NONE, ALIGN_LEFT);
	private static Font[] PRESETS = new Font[] {
		EMPTY, EMPTY
	};
	private int flags;
	private int align;
	private int type;

	/**
	 * An invalid type or align throws IllegalArgumentException.
	 */
	private Font(int type, int flags, int align) {
		if (type != TYPE_START && type != TYPE_MIDDLE && type != TYPE_END) {
			throw new IllegalArgumentException();
		}
		if (!isNone() && !hasBit1() && !hasBit2() && !hasBit4()) {
			throw new IllegalArgumentException();
		}
		if (align != ALIGN_RIGHT && align != ALIGN_LEFT && align != ALIGN_CENTER) {
			throw new IllegalArgumentException();
		}
		this.type = type;
		this.flags = flags;
		this.align = align;
	}

	public int measureChar(char data) {
		return FontCache.charWidth(this, data);
	}

	public int measureString(String text) {
		return FontCache.stringWidth(this, text);
	}

	public int measureRange(final String text, final int offset, final int spread) {
		return FontCache.substringWidth(this, text, offset, spread);
	}

	public int measureChars(final char[] text, final int offset, final int spread) {
		return FontCache.charsWidth(this, text, offset, spread);
	}

	public int getFlags() {
		return flags;
	}

	public int getAlign() {
		return align;
	}

	public int getType() {
		return type;
	}

	public boolean isNone() {
		return flags == FLAG_NONE;
	}

	public boolean hasBit1() {
		return (flags & FLAG_BIT1) != FLAG_NONE;
	}

	public boolean hasBit2() {
		return (flags & FLAG_BIT2) != FLAG_NONE;
	}

	public boolean hasBit4() {
		return (flags & FLAG_BIT4) != FLAG_NONE;
	}

	public static Font empty() {
		return EMPTY;
	}

	/**
	 * Only 0 and 1 are accepted, used directly as an index into PRESETS.
	 */
	public static Font ofSpecifier(int spec) {
		if (spec != SPAN_ONE && spec != SPAN_NONE)
			throw new IllegalArgumentException("Bad specifier");
		return PRESETS[spec];
	}

	public static Font obtain(int type, int flags, int align) {
		// The key is the sum of the three fields. Because flags, align and type use separate bits,
		// the sum equals their OR. For example, TYPE_MIDDLE(32) + FLAG_BIT1(1) + ALIGN_RIGHT(8)
		// gives 41.
		Integer key = new Integer(flags + align + type);
		Font result = (Font) CACHE.get(key);
		if (result == null) {
			result = new Font(type, flags, align);
			CACHE.put(key, result);
		}
		return result;
	}

	/**
	 * Matches the cache key. equals is not overridden, so equality is by identity.
	 */
	@Override
	public int hashCode() {
		return flags + align + type;
	}

	public int measureHeight() {
		return FontCache.getHeight(this);
	}

	/**
	 * Returns the font ascent from FontCache.
	 */
	public int measureWidth() {
		return FontCache.getAscent(this);
	}
}
