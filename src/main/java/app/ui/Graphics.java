/*
 * The state setters here only record values. setColor and setAlphaColor write the same field, so
 * the later call wins. translate accumulates into translateX and translateY, which the subclass
 * reads through the getters. Everything else, from clipping and fonts to text and image drawing,
 * is abstract and left to the platform subclass.
 */
package app.ui;

/**
 * Drawing surface of a screen or a mutable image. The base keeps the current color and the
 * translation; the platform subclass does the drawing. Anchors: 1 hcenter, 2 vcenter, 4 left,
 * 8 right, 0x10 top, 0x20 bottom.
 */
public abstract class Graphics {

	/**
	 * Holds RGB or ARGB depending on which setter wrote it last; the field does not record which.
	 */
	private int color;
	/**
	 * Running totals of all translate calls, starting at 0.
	 */
	private int translateX;
	private int translateY;

	/**
	 * Sets an RGB color; subclasses draw it opaque.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Sets an ARGB color; subclasses use the alpha byte for fills.
	 */
	public void setAlphaColor(int color) {
		this.color = color;
	}

	/**
	 * Returns the value last given to setColor or setAlphaColor.
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Moves the origin by x, y; calls add up.
	 */
	public void translate(int x, int y) {
		// Relative, not absolute: translate(5, 0) twice gives getTranslateX() 10; passing the
		// negated totals returns to 0.
		translateX += x;
		translateY += y;
	}

	public int getTranslateX() {
		return translateX;
	}

	public int getTranslateY() {
		return translateY;
	}

	public abstract int getDisplayColor(int color);

	public abstract void setFont(Font font);

	public abstract Font getFont();

	public abstract void setStrokeStyle(int style);

	public abstract int getStrokeStyle();

	/**
	 * setClip and clipRect take a rectangle in the same x, y, width, height form; getClipX to
	 * getClipHeight read the current clip back.
	 */
	public abstract void setClip(int x, int y, int width, int height);

	public abstract void clipRect(int x, int y, int width, int height);

	public abstract int getClipX();

	public abstract int getClipY();

	public abstract int getClipWidth();

	public abstract int getClipHeight();

	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public abstract void drawRect(int x, int y, int width, int height);

	public abstract void fillRect(int x, int y, int width, int height);

	public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight);

	public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight);

	public abstract void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle);

	public abstract void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle);

	public abstract void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	public abstract void drawString(String str, int x, int y, int anchor);

	public abstract void drawSubstring(String str, int offset, int len, int x, int y,
			int anchor);

	/**
	 * The anchor combines the flags listed above, for example 0x10 | 4 (20) for top-left.
	 */
	public abstract void drawImage(Image img, int x, int y, int anchor);

	/**
	 * Transforms 0 to 7: none, mirror + rotate 180, mirror, rotate 180, mirror + rotate 270,
	 * rotate 90, rotate 270, mirror + rotate 90.
	 */
	public abstract void drawRegion(Image img, int x_src, int y_src, int width, int height,
			int transform, int x_dest, int y_dest, int anchor);

	public abstract void drawRGB(int[] rgb, int offset, int scanlength, int x, int y,
			int width, int height, boolean processAlpha);

	public abstract void copyArea(int x_src, int y_src, int width, int height, int x_dest,
			int y_dest, int anchor);

	/**
	 * Back to the default font, zero translation and the full clip.
	 */
	public abstract void reset();
}
