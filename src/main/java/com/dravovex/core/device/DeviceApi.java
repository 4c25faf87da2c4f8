package com.dravovex.core.device;

import app.net.Releasable;
import app.ui.Image;
import app.ui.Graphics;
import app.ui.Command;
import app.ui.Page;
import com.app.engine.SurfaceUpdater;
import midp.api.media.Player;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The device a MIDlet runs on: screen, keys, pointer, images, sound, connections and resources.
 */
public interface DeviceApi {
	/** Opens a connection (Connector.open). */
	Releasable openImage(String url, int mode, boolean timeouts) throws IOException;

	Image createImage(int width, int height, boolean withAlpha, int fillColor);

	Image copyImage(Image image);

	Image cropImage(Image image, int x, int y, int width, int height, int transform);

	Image decodeStream(InputStream data) throws IOException;

	Image decodeFile(String fileName) throws IOException;

	Image decodeBytes(byte[] data, int offset, int length);

	Image createFromPixels(int[] pixels, int width, int height, boolean processAlpha);

	Player readStream(InputStream stream, String mimeType) throws IOException;

	Player openStream(String resource) throws IOException;

	InputStream openAsset(String resource) throws IOException;

	String getName2();

	void configure(Properties properties);

	/** Makes the page current (Display.setCurrent). */
	void setHeaders(Page page);

	/** Current page. */
	Page getHeaders();

	/** Runs r after the pending repaint (callSerially). */
	void postAction(Runnable r);

	/** Repaints the whole screen. */
	void reset();

	/** Repaints a region. */
	void setBounds(int x, int y, int width, int height);

	void setRegion(int x, int y, int width, int height);

	void release();

	/** Waits for pending repaints (serviceRepaints). */
	void clear();

	/** Restores the volume and stops the repaint daemon, at exit. */
	void flush();

	void finish();

	void rewind();

	/** Graphics of the screen buffer. */
	Graphics getMetadata();

	SurfaceUpdater getRoot();

	/** Screen width and height. */
	int getDepth();

	int getLength();

	boolean isActive();

	/** isColor, numColors, numAlphaLevels. */
	boolean isClosed();

	int getHeight2();

	int getWidth2();

	/** hasPointerEvents, hasPointerMotionEvents, hasRepeatEvents. */
	boolean isValid();

	boolean isReady();

	boolean isEmpty();

	/** Vibrates for the given milliseconds. */
	boolean isFlagSet(int duration);

	/** Game action of a key code, key code of a game action, key name. */
	int getFlagValue(int keyCode);

	int getIndex(int gameAction);

	String nameOf(int keyCode) throws IllegalArgumentException;

	/** Device key code of an Android key code. */
	int getMode(int androidKeyCode);

	/** Soft key code: 1 left, 2 right. */
	int getCount(int softKey);

	int lengthOf(String keyName);

	int getOffset();

	int getState();

	/** Key pressed, released, repeated. */
	void setLevel(int keyCode);

	void setWidth(int keyCode);

	void setHeight(int keyCode);

	void setSize(int width, int height);

	void setOffset(int x, int y);

	void setScale(int x, int y);

	void setPadding(int x, int y);

	void setAlpha(int x, int y);

	void setColor(int x, int y);

	void fillPixels(int role, int[] first, int[] second);

	/** Sends a command to the current page. */
	void setCallback(Command command);

	/** Volume: set level, mute, unmute, level. */
	void setTag(int volume);

	void skip();

	void mark();

	int getCapacity();

	/** Hide notify and show notify of the current page. */
	void recycle();

	void pause();
}
