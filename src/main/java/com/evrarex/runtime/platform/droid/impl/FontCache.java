package com.evrarex.runtime.platform.droid.impl;

import android.graphics.Typeface;

import app.ui.Font;

import java.util.HashMap;

/**
 * Sizes are public and mutable, but a cached entry keeps the size it was built with; only fonts
 * created after a change use the new value.
 */
public class FontCache {

	/**
	 * Font measure cache, keyed by font settings.
	 */
	private static final HashMap fonts = new HashMap();

	/**
	 * Text size used for small fonts.
	 */
	public static int SIZE_SMALL = 12;

	/**
	 * Text size used for medium fonts.
	 */
	public static int SIZE_MEDIUM = 14;

	/**
	 * Text size used for large fonts.
	 */
	public static int SIZE_LARGE = 16;

	/**
	 * Get a character width.
	 * 
	 * @param settings
	 *            font settings to use to calculate font
	 * @param ch
	 *            the character to be measured
	 * @return the width of the character, in pixels.
	 */
	public static int charWidth(Font settings, char ch) {
		FontMeasure mFont = getFont(settings);
		return mFont.charWidth(ch);
	}

	/**
	 * Get a string width.
	 * 
	 * @param settings
	 *            font settings to use to calculate font
	 * @param str
	 *            string to be measured
	 * @return The width of the specified string, in pixels.
	 */
	public static int stringWidth(Font settings, String str) {
		FontMeasure font = getFont(settings);
		return font.stringWidth(str);
	}

	/**
	 * Get substringWidth.
	 * 
	 * @param settings
	 *            font settings to use to calculate font
	 * @param str
	 *            the String of characters providing the substring
	 * @param offset
	 *            zero-based index of first character in substring
	 * @param len
	 *            length of the substring
	 * @return the width of the substring, in pixels
	 */
	public static int substringWidth(Font settings, String str, int offset, int len) {
		FontMeasure font = getFont(settings);
		return font.substringWidth(str, offset, len);
	}

	/**
	 * Get characters width.
	 * 
	 * @param settings
	 *            font settings to use to calculate font
	 * @param ch
	 *            the array of characters
	 * @param offset
	 *            the index of the first character to measure
	 * @param len
	 *            the number of characters to measure
	 * @return the total width, in pixels
	 */
	public static int charsWidth(Font settings, char[] ch, int offset, int len) {
		FontMeasure font = getFont(settings);
		return font.charsWidth(ch, offset, len);
	}

	/**
	 * Return the cached font measure for the given settings, creating it if needed.
	 * 
	 * @return font measure for the settings
	 */
	static FontMeasure getFont(Font settings) {

		// Cached per settings key, so each distinct key builds its Typeface and Paint only once.
		FontMeasure font = (FontMeasure) fonts.get(settings);
		if (font == null) {
			Typeface face = Typeface.SANS_SERIF;
			// System, proportional and any unknown face use sans serif; monospace uses monospace.
			if (settings.getFace() == Font.FACE_SYSTEM) {
				face = Typeface.SANS_SERIF;
			} else if (settings.getFace() == Font.FACE_MONOSPACE) {
				face = Typeface.MONOSPACE;
			} else if (settings.getFace() == Font.FACE_PROPORTIONAL) {
				face = Typeface.SANS_SERIF;
			}
			int style = Typeface.NORMAL;
			if ((settings.getStyle() & Font.STYLE_BOLD) != 0) {
				style |= Typeface.BOLD;
			}
			if ((settings.getStyle() & Font.STYLE_ITALIC) != 0) {
				style |= Typeface.ITALIC;
			}
			boolean underline = false;
			if ((settings.getStyle() & Font.STYLE_UNDERLINED) != 0) {
				underline = true;
			}

			int size = 0;
			// Any other size value leaves size 0.
			if (settings.getSize() == Font.SIZE_SMALL) {
				size = SIZE_SMALL;
			} else if (settings.getSize() == Font.SIZE_MEDIUM) {
				size = SIZE_MEDIUM;
			} else if (settings.getSize() == Font.SIZE_LARGE) {
				size = SIZE_LARGE;
			}
			face = Typeface.create(face, style);
			font = new FontMeasure(face, size, underline);
			fonts.put(settings, font);
		}
		return font;
	}

	public static int getAscent(Font settings) {
		return getFont(settings).getAscent();
	}

	/**
	 * Get font height.
	 * 
	 * @param settings
	 *            font settings to use to calculate font
	 * @return font height
	 */
	public static int getHeight(Font settings) {
		return getFont(settings).getHeight();
	}

	/**
	 * Operates on the static cache, so it affects every user; fonts are rebuilt on demand
	 * afterwards.
	 */
	public void clear() {
		fonts.clear();

	}

}
