/*
 * Immutable font descriptor combining one face, one size and a set of style bits. obtain caches
 * instances keyed by the sum of the three values. getDefaultFont and ofSpecifier return a separate
 * preset built at class load. Measuring is delegated to FontCache, which is passed the font
 * itself.
 */
package app.ui;

import java.util.Hashtable;

import com.evrarex.runtime.platform.droid.impl.FontCache;

/**
 * Font descriptor. obtain returns cached instances, and FontCache does the measuring.
 */
public final class Font {

	public static final int STYLE_PLAIN = 0;
	/**
	 * Style flags are separate bits and can be combined; STYLE_PLAIN, SIZE_MEDIUM and FACE_SYSTEM
	 * are 0, so they add nothing to a key.
	 */
	public static final int STYLE_BOLD = 1 << 0;
	public static final int STYLE_ITALIC = 1 << 1;
	public static final int STYLE_UNDERLINED = 1 << 2;
	public static final int SIZE_SMALL = 1 << 3;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 1 << 4;
	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 1 << 5;
	public static final int FACE_PROPORTIONAL = 1 << 6;
	public static final int FONT_STATIC_TEXT = 0;
	public static final int FONT_INPUT_TEXT = 0x1;
	/**
	 * Raw Hashtable keyed by the Integer sums from obtain; entries are never removed.
	 */
	private static final Hashtable CACHE = new Hashtable();
	private static final Font DEFAULT = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
	/**
	 * Declared after DEFAULT because static fields initialize in textual order; declared earlier,
	 * the array would hold nulls. Both specifiers map to the default font.
	 */
	private static Font[] PRESETS = new Font[] {
		DEFAULT, DEFAULT
	};
	private int style;
	private int size;
	private int face;

	/**
	 * An invalid face or size throws IllegalArgumentException.
	 */
	private Font(int face, int style, int size) {
		// Face and size must each be exactly one allowed value: size SIZE_SMALL | SIZE_LARGE (24)
		// throws.
		if (face != FACE_SYSTEM && face != FACE_MONOSPACE && face != FACE_PROPORTIONAL) {
			throw new IllegalArgumentException();
		}
		if (!isPlain() && !isBold() && !isItalic() && !isUnderlined()) {
			throw new IllegalArgumentException();
		}
		if (size != SIZE_SMALL && size != SIZE_MEDIUM && size != SIZE_LARGE) {
			throw new IllegalArgumentException();
		}
		this.face = face;
		this.style = style;
		this.size = size;
	}

	public int measureChar(char data) {
		return FontCache.charWidth(this, data);
	}

	public int measureString(String text) {
		return FontCache.stringWidth(this, text);
	}

	public int measureRange(final String text, final int offset, final int length) {
		return FontCache.substringWidth(this, text, offset, length);
	}

	public int measureChars(final char[] text, final int offset, final int length) {
		return FontCache.charsWidth(this, text, offset, length);
	}

	public int getStyle() {
		return style;
	}

	public int getSize() {
		return size;
	}

	public int getFace() {
		return face;
	}

	public boolean isPlain() {
		return style == STYLE_PLAIN;
	}

	public boolean isBold() {
		// Tests a single bit against 0, so style 3 is both bold and italic.
		return (style & STYLE_BOLD) != STYLE_PLAIN;
	}

	public boolean isItalic() {
		return (style & STYLE_ITALIC) != STYLE_PLAIN;
	}

	public boolean isUnderlined() {
		return (style & STYLE_UNDERLINED) != STYLE_PLAIN;
	}

	public static Font getDefaultFont() {
		return DEFAULT;
	}

	/**
	 * Only 0 and 1 are accepted, used directly as an index into PRESETS.
	 */
	public static Font ofSpecifier(int spec) {
		if (spec != FONT_INPUT_TEXT && spec != FONT_STATIC_TEXT)
			throw new IllegalArgumentException("Bad specifier");
		return PRESETS[spec];
	}

	/**
	 * DEFAULT is never put in CACHE, so obtain(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM) returns a
	 * different instance from getDefaultFont, and the two compare unequal.
	 */
	public static Font obtain(int face, int style, int size) {
		// The key is the sum of the three fields. Because style, size and face use separate bits,
		// the sum equals their OR. For example, FACE_MONOSPACE(32) + STYLE_BOLD(1) + SIZE_SMALL(8)
		// gives 41.
		Integer key = new Integer(style + size + face);
		Font result = (Font) CACHE.get(key);
		if (result == null) {
			result = new Font(face, style, size);
			CACHE.put(key, result);
		}
		return result;
	}

	/**
	 * Matches the cache key. equals is not overridden, so equality is by identity.
	 */
	@Override
	public int hashCode() {
		return style + size + face;
	}

	public int measureHeight() {
		return FontCache.getHeight(this);
	}

	/**
	 * Returns the font ascent from FontCache.
	 */
	public int getAscent() {
		return FontCache.getAscent(this);
	}
}
