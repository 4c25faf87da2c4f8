package com.app.engine;

import app.ui.Graphics;
import app.ui.Command;
import app.ui.Navigator;
import app.ui.Page;

/**
 * The device's way into the current page: show and hide notify, repaint, commands, keys, pointer
 * and size events.
 */
public interface Renderer {
	void flush();

	void reset();

	void clear();

	boolean isReady();

	Navigator getCanvas();

	void setRenderTarget(Page page);

	Page getRenderTarget();

	void setPaint(Command layer);

	void setColor(int keyCode);

	void setAlpha(int keyCode);

	void setPosition(int x, int y);

	void setSize(int width, int height);

	void setStyle(int keyCode);

	void setTransform(Graphics graphics);

	void drawLine(int width, int height);

	void scale(int x, int y);

	void drawRect(int x, int y);

	void drawPoint(int x, int y);

	void translate(int x, int y);

	void drawPolygon(int role, int[] first, int[] second);
}
