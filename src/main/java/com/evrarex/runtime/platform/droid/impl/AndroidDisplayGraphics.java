/*
 * Draws the app's Graphics calls onto an Android Canvas. Colors go into a stroke Paint and a fill
 * Paint, and text is drawn with a FontMeasure taken from FontCache. Most drawing calls accept
 * anchor bits that shift the given point before drawing. Translation is applied both to the canvas
 * and to the superclass. The clip is mirrored in four int fields, and the canvas clip and
 * translation sit in a save level of their own that dropClip restores. setClip and attachCanvas
 * (also run by reset) use that level to replace, rather than narrow, the clip.
 */
package com.evrarex.runtime.platform.droid.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import app.ui.Image;
import app.ui.Font;
import app.ui.Graphics;

/**
 * Anchor bits used below: 1 horizontal center, 2 vertical center, 4 left,
 * 8 right, 0x10 top, 0x20 bottom. 0 means top | left (20).
 */
public class AndroidDisplayGraphics extends Graphics {

	/**
	 * Runs the no-argument constructor first so the paints are set up, then wraps the bitmap and
	 * attaches the canvas. Attaching sets the default font, zeroes translation and clips to the
	 * full bitmap.
	 */
	public AndroidDisplayGraphics(Bitmap bitmap) {
		this();

		this.bitmap = bitmap;
		canvas = new Canvas(bitmap);
		attachCanvas(canvas);
	}

	private Bitmap bitmap;
	public Canvas canvas;
	public FontMeasure font;
	/**
	 * Used for outlines, for text color and for bitmap draws; fillPaint is used for filled shapes.
	 */
	private Paint strokePaint = new Paint();
	private Paint fillPaint = new Paint();
	private Font settings;
	private int lineStyle = 0;
	private Matrix transform = new Matrix();

	public AndroidDisplayGraphics() {
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);

	}

	/**
	 * Cached clip in translated coordinates, read by the getClip methods and tested by drawImage.
	 */
	private int clipX = 0;
	private int clipY = 0;
	private int clipWidth = 0;
	private int clipHeight = 0;

	/**
	 * Does not attach the canvas, so the clip fields stay 0 and drawImage draws nothing until
	 * setClip or reset gives them a positive size.
	 */
	public AndroidDisplayGraphics(Canvas canvas) {
		this();
		this.canvas = canvas;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	@Override
	public void setAlphaColor(int color) {
		// Only the fill paint keeps the alpha byte: 0x80FF0000 gives an opaque red stroke and a
		// red fill with alpha 0x80.
		strokePaint.setColor(color | 0xff000000);
		fillPaint.setColor(color | 0xff000000);
		fillPaint.setAlpha((color >> 24) & 0xff);
		super.setAlphaColor(color);
	}

	@Override
	public void translate(int x, int y) {
		canvas.translate(x, y);
		super.translate(x, y);
		// Moving the origin by (x, y) moves the clip by (-x, -y) in the new coordinates: clipX 10
		// followed by translate(4, 0) gives 6.
		clipX -= x;
		clipY -= y;
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		canvas.clipRect(x, y, x + width, y + height, Region.Op.INTERSECT);
		// The fields hold the resulting intersection in current canvas coordinates, not the
		// requested rectangle.
		Rect rect = canvas.getClipBounds();
		clipX = rect.left;
		clipY = rect.top;
		clipWidth = rect.right - clipX;
		clipHeight = rect.bottom - clipY;
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		RectF oval = new RectF(x, y, x + width, y + height);
		// Angles run counter-clockwise, Android's clockwise.
		canvas.drawArc(oval, -startAngle, -arcAngle, false, strokePaint);

	}

	@Override
	public void copyArea(int x_src, int y_src, int width, int height, int x_dest,
			int y_dest, int anchor) {
		if (bitmap != null) {
			Log.d("copyArea", "src:" + x_src + "|" + y_src + "|" + width + "|"
					+ height + " dest:" + x_dest + "|" + y_dest);
			// A valid anchor has exactly one of top, bottom and vertical center, and exactly one
			// of left, right and horizontal center.
			if (anchor == 0) {
				anchor = 20;
			}
			// bit 0x40 is rejected
			boolean illegal = (anchor & 0x40) != 0;
			if ((anchor & 0x10) != 0) {
				if ((anchor & 0x22) != 0) {
					illegal = true;
				}
			} else if ((anchor & 0x20) != 0) {
				if ((anchor & 2) != 0) {
					illegal = true;
				} else {
					// Here a bottom anchor puts the last row on y_dest: height 10 and y_dest 50
					// give 41.
					y_dest = y_dest - (height - 1);
				}
			} else if ((anchor & 2) != 0) {
				// Height 10 gives (10 - 1) >>> 1 = 4 rows above y_dest.
				y_dest = y_dest - ((height - 1) >>> 1);
			} else {
				illegal = true;
			}
			if ((anchor & 4) != 0) {
				if ((anchor & 9) != 0) {
					illegal = true;
				}
			} else if ((anchor & 8) != 0) {
				if ((anchor & 1) == 0) {
					x_dest = x_dest - (width - 1);
				} else {
					illegal = true;
				}
			} else if ((anchor & 1) != 0) {
				x_dest = x_dest - ((width - 1) >>> 1);
			} else {
				illegal = true;
			}
			if (illegal) {
				throw new IllegalArgumentException("Bad Anchor");
			}
			// The region is copied out before drawing, so overlapping source and destination in
			// the same bitmap draw the old pixels. A cached mutable bitmap of the same size is
			// refilled; otherwise a new one is cut from the source. The source, like the
			// destination, is in translated coordinates.
			if (areaBitmap != null && areaBitmap.isMutable() && areaBitmap.getWidth() == width
					&& areaBitmap.getHeight() == height) {
				// The pixel buffer is reallocated only when its length differs from width *
				// height.
				if (areaPixels == null
						|| (areaPixels != null && areaPixels.length != width
								* height)) {
					areaPixels = new int[width * height];
				}
				// Adding the translation converts the translated source point into bitmap pixels.
				bitmap.getPixels(areaPixels, 0, width, x_src + getTranslateX(),
						y_src + getTranslateY(), width, height);
				areaBitmap.setPixels(areaPixels, 0, width, 0, 0, width, height);
			} else {
				areaBitmap = Bitmap.createBitmap(bitmap, x_src + getTranslateX(),
						y_src + getTranslateY(), width, height);
			}
			canvas.drawBitmap(areaBitmap, x_dest, y_dest, strokePaint);
		}
	}

	private static final DashPathEffect DASH_EFFECT = new DashPathEffect(
			new float[] { 5, 5 }, 0); // 5 pixels draw 5 off

	private Bitmap areaBitmap;
	private int[] areaPixels;
	private int saveCount;

	/**
	 * Drops the clip and translation set on the canvas since it was attached: they are kept in a
	 * save level of their own, as since Android 9 no clip op may widen a clip.
	 */
	private void dropClip() {
		// On the first call saveCount is 0, so the canvas is only saved. Later calls drop
		// everything set since that save and then save again.
		if (saveCount > 0) {
			canvas.restoreToCount(saveCount);
		}
		saveCount = canvas.save();
	}

	public void attachCanvas(Canvas canvas) {
		this.canvas = canvas;
		setFont(Font.getDefaultFont());
		// Zeroes the superclass translation. The dropClip call that follows discards what the
		// canvas held since its saved level.
		translate(-getTranslateX(), -getTranslateY());
		dropClip();
		if (bitmap != null) {

			// Without a bitmap, the clip fields keep their earlier values.
			setClip(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

	}

	@Override
	public void setFont(Font settings) {
		if (settings == null) {
			settings = Font.getDefaultFont();
		}
		this.settings = settings;
		this.font = FontCache.getFont(settings);
	}

	@Override
	public void drawImage(Image img, int x, int y, int anchor) {
		// Nothing is drawn while the cached clip is empty, and the anchor is not validated here.
		if ((this.clipWidth > 0) && (this.clipHeight > 0)) {
			if (img != null) {
				if (anchor == 0) {
					anchor = 20;
				}

				// Right shifts left by the full width, and horizontal center by width / 2; bottom
				// and vertical center work the same way with height.
				if ((anchor & 8) != 0) {
					x -= img.getWidth();
				} else if ((anchor & 1) != 0) {
					x -= img.getWidth() / 2;
				}
				if ((anchor & 0x20) != 0) {
					y -= img.getHeight();
				} else if ((anchor & 2) != 0) {
					y -= img.getHeight() / 2;
				}
				Bitmap bitmap;
				// The cast follows isMutable, so a mutable image must be a MutableImage and any
				// other image an ImmutableImage, or a ClassCastException follows.
				if (img.isMutable()) {
					bitmap = ((MutableImage) img).getBitmap();
				} else {
					bitmap = ((ImmutableImage) img).getBitmap();
				}
				if (bitmap == null) {
					Log.w("AndroidDisplayGraphics", "bitmap null");
				} else
					canvas.drawBitmap(bitmap, x, y, null);

			}

		}
	}

	@Override
	public void drawRegion(Image img, int region_x, int region_y, int width,
			int height, int transform, int x_dest, int y_dest, int anchor) {

		// A zero or negative size draws nothing and skips every check, the null check included.
		if ((width > 0) && (height > 0)) {
			if (img == null) {
				throw new NullPointerException();
			}
			if ((region_x < 0) || (region_y < 0)) {
				throw new IllegalArgumentException(
						"Area out of Image: x" + region_x + " y:" + region_y);
			} else {
				// A mutable image may not be drawn into its own Graphics.
				if (img.isMutable() && img.getGraphics() == this) {
					throw new IllegalArgumentException(
							"Image is source and target");
				}
			}
			Bitmap bitmap;
			if (img.isMutable()) {
				bitmap = ((MutableImage) img).getBitmap();
			} else {
				bitmap = ((ImmutableImage) img).getBitmap();
			}
			int x_translate;
			int y_translate;
			// The shared matrix is cleared on each call.
			this.transform.reset();

			// Each case turns the bitmap about the origin. x_translate and y_translate then bring
			// the region's corner to the destination. In case 2, x becomes -x, so region_x + width
			// maps to its negative, and adding region_x + width returns it to 0. Cases 4 to 7 turn
			// by 90 or 270 degrees and so swap width and height.
			switch (transform) {
			case 0:
				x_translate = -region_x;
				y_translate = -region_y;

				break;
			case 1:
				this.transform.preScale(-1, 1);
				this.transform.preRotate(-180);
				x_translate = -region_x;
				y_translate = region_y + height;
				break;
			case 2:
				this.transform.preScale(-1, 1);
				x_translate = region_x + width;
				y_translate = -region_y;
				break;
			case 3:
				this.transform.preRotate(180);

				x_translate = region_x + width;
				y_translate = region_y + height;
				break;
			case 4:
				this.transform.preScale(-1, 1);
				this.transform.preRotate(-270);
				x_translate = -region_y;
				y_translate = -region_x;
				int temp = height;
				height = width;
				width = temp;
				break;
			case 5:
				this.transform.preRotate(90);
				x_translate = region_y + height;
				y_translate = -region_x;
				temp = height;
				height = width;
				width = temp;

				break;
			case 6:
				this.transform.preRotate(270);
				x_translate = -region_y;
				y_translate = region_x + width;
				temp = height;
				height = width;
				width = temp;
				break;
			case 7:
				this.transform.preScale(-1, 1);
				this.transform.preRotate(-90);
				x_translate = region_y + height;
				y_translate = region_x + width;
				temp = height;
				height = width;
				width = temp;
				break;
			default:
				throw new IllegalArgumentException("Bad transform");
			}

			if (anchor == 0) {
				anchor = 20;
			}
			// bit 0x40 is rejected
			boolean illegal = (anchor & 0x40) != 0;

			if ((anchor & 0x10) != 0) {
				if ((anchor & 0x22) != 0) {
					illegal = true;
				}
			} else if ((anchor & 0x20) != 0) {
				if ((anchor & 2) != 0) {
					illegal = true;
				} else {
					// Unlike copyArea, bottom and right subtract the full height and width here.
					y_dest = y_dest - height;
				}
			} else if ((anchor & 2) != 0) {
				y_dest = y_dest - ((height - 1) >>> 1);
			} else {
				illegal = true;
			}
			if ((anchor & 4) != 0) {
				if ((anchor & 9) != 0) {
					illegal = true;
				}
			} else if ((anchor & 8) != 0) {
				if ((anchor & 1) != 0) {
					illegal = true;
				} else {
					x_dest = x_dest - width;
				}
			} else if ((anchor & 1) != 0) {
				x_dest = x_dest - ((width - 1) >>> 1);
			} else {
				illegal = true;
			}
			if (illegal) {
				throw new IllegalArgumentException("Bad Anchor");
			}
			// save and restore keep this draw's extra clip and translation from outlasting the
			// call.
			canvas.save();

			// Clipping to the destination rectangle shows only the region, not the whole
			// transformed bitmap.
			canvas.clipRect(x_dest, y_dest, x_dest + width, y_dest + height,
					Region.Op.INTERSECT);
			canvas.translate(x_dest + x_translate, y_dest + y_translate);
			canvas.drawBitmap(bitmap, this.transform, null);
			canvas.restore();

		}
	}

	@Override
	public void drawString(String str, int x, int y, int anchor) {
		if (anchor == 0) {
			anchor = 20;
		}
		// drawText takes a baseline. metrics.top is negative, so top -15 and y 0 give baseline 15.
		// For vertical center, ascent -12 and descent 4 give y + 16 / 2 - 4 = y + 4.
		if ((anchor & 0x10) != 0) {
			y -= font.metrics.top;
		} else if ((anchor & 0x20) != 0) {
			y -= font.metrics.bottom;
		} else if ((anchor & 2) != 0) {
			y += (font.metrics.descent - font.metrics.ascent) / 2
					- font.metrics.descent;
		}

		// The FontMeasure comes from FontCache and may be shared, so alignment and color are set
		// on each call. An anchor with no horizontal bit keeps the last alignment set on it.
		if ((anchor & 1) != 0) {
			font.paint.setTextAlign(Paint.Align.CENTER);
		} else if ((anchor & 8) != 0) {
			font.paint.setTextAlign(Paint.Align.RIGHT);
		} else if ((anchor & 4) != 0) {
			font.paint.setTextAlign(Paint.Align.LEFT);
		}
		// Text takes the stroke color, so it is always opaque.
		font.paint.setColor(strokePaint.getColor());

		canvas.drawText(str, x, y, font.paint);

	}

	@Override
	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		if (anchor == 0) {
			anchor = 20;
		}
		if ((anchor & 0x10) != 0) {
			y -= font.metrics.top;
		} else if ((anchor & 0x20) != 0) {
			y -= font.metrics.bottom;
		} else if ((anchor & 2) != 0) {
			y += (font.metrics.descent - font.metrics.ascent) / 2
					- font.metrics.descent;
		}

		if ((anchor & 1) != 0) {
			font.paint.setTextAlign(Paint.Align.CENTER);
		} else if ((anchor & 8) != 0) {
			font.paint.setTextAlign(Paint.Align.RIGHT);
		} else if ((anchor & 4) != 0) {
			font.paint.setTextAlign(Paint.Align.LEFT);
		}
		font.paint.setColor(strokePaint.getColor());

		// Draws the characters from offset up to offset + len.
		canvas.drawText(str, offset, offset + len, x, y, font.paint);
	}

	@Override
	public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y,
			int width, int height, boolean processAlpha) {

		if (rgb == null) {
			throw new NullPointerException();
		}
		if ((width > 0) && (height > 0)) {
			int rgb_len = rgb.length;
			// With a non-negative scanlength, the last index read must be inside the array: height
			// 3, scanlength 10 and width 8 need (3 - 1) * 10 + 8 - 1 = 27 < length.
			if (width < 0 || height < 0 || offset < 0 || offset >= rgb_len
					|| (scanlength < 0 && (height - 1) * scanlength < 0)
					|| (scanlength >= 0 && (height - 1) * scanlength + width - 1 >= rgb_len)) {

				throw new ArrayIndexOutOfBoundsException();
			}
			// a buffer of one single color is drawn as a filled rectangle
			Boolean equale = true;
			int temp = rgb[0];

			for (int i = 1; i < rgb_len; i++) {
				if (rgb[i] != temp) {
					equale = false;
					break;
				}
			}
			if (equale) {
				int fill = fillPaint.getColor();
				// Without processAlpha the fill is forced opaque.
				fillPaint.setColor(processAlpha ? temp : temp | 0xFF000000);
				fillRect(x, y, width, height);
				fillPaint.setColor(fill);
			} else {

				// A scanlength below width, including a negative one, is replaced by width.
				scanlength = (scanlength < width) ? width : scanlength;
				canvas.drawBitmap(rgb, offset, scanlength, x, y, width, height,
						processAlpha, strokePaint);
			}
		}
	}

	/**
	 * Returns the <code>Bitmap</code> used for this canvas.
	 * 
	 * @return Canvas bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void setColor(int color) {
		// Alpha bits in the color are ignored; both paints become opaque.
		strokePaint.setColor(color | 0xff000000);
		fillPaint.setColor(color | 0xff000000);
		super.setColor(color);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		// The larger end on each axis moves out by one so the last pixel is covered: (0, 0) to
		// (10, 0) is drawn as (0, 0) to (11, 1).
		if (x1 > x2) {
			x1++;
		} else {
			x2++;
		}
		if (y1 > y2) {
			y1++;
		} else {
			y2++;
		}
		canvas.drawLine(x1, y1, x2, y2, strokePaint);
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arc_x, int arc_y) {

		RectF roundRect = new RectF(x, y, x + width, y + height);
		canvas.drawRoundRect(roundRect, arc_x, arc_y, strokePaint);
	}

	@Override
	public int getClipHeight() {
		return clipHeight;
	}

	/**
	 * Sets the line style: 0 solid, 1 dashed.
	 */
	@Override
	public void setStrokeStyle(int style) {
		// Only 0 (solid) and 1 (dashed) are accepted.
		if ((style != 0)
				&& (style != 1)) {
			throw new IllegalArgumentException();
		}
		lineStyle = style;
		if (lineStyle == 0) {
			strokePaint.setPathEffect(null);
			fillPaint.setPathEffect(null);
		} else {
			strokePaint.setPathEffect(DASH_EFFECT);
			fillPaint.setPathEffect(DASH_EFFECT);
		}
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, strokePaint);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		RectF oval = new RectF(x, y, x + width, y + height);
		// A pie: counter-clockwise angles, filled to the centre.
		canvas.drawArc(oval, -startAngle, -arcAngle, true, fillPaint);
	}

	@Override
	public int getClipWidth() {
		return clipWidth;
	}

	@Override
	public int getDisplayColor(int color) {
		// Colors are returned unchanged.
		return color;
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, fillPaint);
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arc_x, int arc_y) {

		RectF roundRect = new RectF(x, y, x + width, y + height);
		canvas.drawRoundRect(roundRect, arc_x, arc_y, fillPaint);
	}

	@Override
	public int getClipX() {
		return clipX;
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		// The fields are set even for an empty size; the canvas clip is then left as it was.
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;

		if ((width > 0) && (height > 0)) {
			// Restoring the saved level also drops the canvas translation, so it is applied again
			// before the new clip is intersected.
			dropClip();
			canvas.translate(getTranslateX(), getTranslateY());
			canvas.clipRect(x, y, x + width, y + height);
		}

	}

	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		// The path returns to the first point, so the filled triangle is closed.
		Path poly = new Path();
		poly.moveTo(x1, y1);
		poly.lineTo(x2, y2);
		poly.lineTo(x3, y3);
		poly.lineTo(x1, y1);
		canvas.drawPath(poly, fillPaint);
	}

	@Override
	public int getClipY() {
		return clipY;
	}

	@Override
	public Font getFont() {
		return settings;
	}

	@Override
	public int getStrokeStyle() {
		return lineStyle;
	}

	@Override
	public void reset() {
		// Reattaches the same canvas: default font, zero translation, dropped clip, and a
		// full-bitmap clip when there is a bitmap.
		attachCanvas(this.canvas);

	}

};
