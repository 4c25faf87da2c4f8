package com.evrarex.runtime.platform.droid.impl;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

/**
 * Paint wrapper which also adds the following functions:
 * 
 * <UL>
 * <LI>{@link #charWidth}
 * <LI>{@link #stringWidth}
 * <LI>{@link #substringWidth}
 * <LI>{@link #charsWidth}
 * </UL>
 * 
 */
public final class FontMeasure {
	/**
	 * Instance of 'Paint' used to do the font measures.
	 */
	public final Paint paint;

	/**
	 * Buffer used in charWidth().
	 */
	private final char[] charBuffer;

	/**
	 * The measures of the font.
	 */
	public Paint.FontMetricsInt metrics;

	/**
	 * Constructor.
	 * 
	 * @param typeface
	 *            typeface of the font
	 * @param size
	 *            text size
	 * @param underline
	 *            whether text is underlined
	 */
	public FontMeasure(Typeface typeface, int size, boolean underline) {

		// Single shared buffer: calls to charWidth on one instance share it.
		charBuffer = new char[1];

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setTextSize(size);
		paint.setUnderlineText(underline);
		// Metrics are taken once here; getHeight refreshes them.
		metrics = paint.getFontMetricsInt();
		Log.d("Font", "ascent:" + this.metrics.ascent + "_descent:" + this.metrics.descent + " top:" + this.metrics.top + "_bottom:"
				+ this.metrics.bottom + " leading:" + this.metrics.leading);
	}

	/**
	 * Get font ascent.
	 * 
	 * @return font ascent
	 */
	public int getAscent() {
		// Android ascent is negative (above the baseline), so it is negated.
		return -metrics.ascent;
	}

	/**
	 * Get character width (in pixels). This calculation uses {@link #charBuffer} to store the
	 * character to measure.
	 * 
	 * @param ch
	 *            character to get width from
	 * @return character width (in pixels)
	 */
	public int charWidth(char ch) {
		charBuffer[0] = ch;
		// The width is truncated to whole pixels.
		return (int) paint.measureText(charBuffer, 0, 1);
	}

	/**
	 * Get string width (in pixels).
	 * 
	 * @param str
	 *            string to get width from
	 * @return string width (in pixels)
	 */
	public int stringWidth(String str) {
		return (int) paint.measureText(str);
	}

	/**
	 * Calculate substring length (in pixels).
	 * 
	 * @param str
	 *            string to get width from
	 * @param beginIndex
	 *            the beginIndex, inclusive.
	 * @param length
	 *            number of characters to measure.
	 * @return the specified substring length (in pixels)
	 */
	public int substringWidth(String str, int beginIndex, int length) {
		// (str, 2, 3) measures characters 2 to 4.
		return (int) paint.measureText(str, beginIndex, beginIndex + length);
	}

	/**
	 * Get characters width (in pixels).
	 * 
	 * @param data
	 *            characters to get width from
	 * @param offset
	 *            offset of the first character to get width from
	 * @param length
	 *            total number of characters to get width from
	 * @return characters width (in pixels)
	 */
	public int charsWidth(char[] data, int offset, int length) {
		return (int) paint.measureText(data, offset, length);
	}

	/**
	 * Get font height (in pixels).
	 * 
	 * @return font height
	 */
	public int getHeight() {
		// Returns the font's recommended line spacing and refreshes metrics as a side effect.
		return paint.getFontMetricsInt(metrics);

	}
}
