/*
 * One object takes the device's calls for the MIDlet's screen. It holds the current page and
 * Navigator, and it receives visibility changes, paint and repaint, commands, key and pointer
 * events, and layout changes. MidletAccess keeps one of these for each MIDlet through its getter
 * and setter.
 */
package com.app.engine;

import app.ui.Graphics;
import app.ui.Command;
import app.ui.Navigator;
import app.ui.Page;

/**
 * The device's way into the current page: show and hide notify, repaint, commands, keys, pointer
 * and size events.
 */
public interface DisplayAccess {
	void showNotify();

	void repaint();

	void hideNotify();

	boolean isReady();

	Navigator getNavigator();

	void setCurrent(Page page);

	Page getCurrent();

	void commandAction(Command command);

	void keyPressed(int keyCode);

	void keyRepeated(int keyCode);

	void setPosition(int x, int y);

	void setSize(int width, int height);

	void keyReleased(int keyCode);

	void paint(Graphics graphics);

	void sizeChanged(int width, int height);

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerReleased(int x, int y);

	void translate(int x, int y);

	void drawPolygon(int role, int[] first, int[] second);
}
