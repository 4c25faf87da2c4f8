/*
 * The whole device as one interface: connections, image creation, sound players and assets, the
 * current page and repaint control, screen size and capabilities, keys, pointer, volume and
 * visibility. The host reaches it through DeviceLoader.device. AssetStreams opens resources with
 * openAsset, and VirtualDeviceManager maps touches into buffer coordinates with getWidth and
 * getHeight before calling the pointer methods.
 */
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
	Releasable openConnection(String url, int mode, boolean timeouts) throws IOException;

	Image createImage(int width, int height, boolean withAlpha, int fillColor);

	Image copyImage(Image image);

	Image cropImage(Image image, int x, int y, int width, int height, int transform);

	Image decodeStream(InputStream data) throws IOException;

	Image decodeFile(String fileName) throws IOException;

	/**
	 * Decodes length bytes from offset; unlike the stream and file decoders, it declares no
	 * IOException.
	 */
	Image decodeBytes(byte[] data, int offset, int length);

	Image createFromPixels(int[] pixels, int width, int height, boolean processAlpha);

	Player createPlayer(InputStream stream, String mimeType) throws IOException;

	Player createPlayer(String resource) throws IOException;

	/**
	 * AssetStreams turns this method's IOException into a null stream.
	 */
	InputStream openAsset(String resource) throws IOException;

	String getName();

	void configure(Properties properties);

	/** Makes the page current (Display.setCurrent). */
	void setCurrent(Page page);

	/** Current page. */
	Page getCurrent();

	/** Runs r after the pending repaint (callSerially). */
	void callSerially(Runnable r);

	/** Repaints the whole screen. */
	void repaint();

	/** Repaints a region. */
	void repaint(int x, int y, int width, int height);

	void flushGraphics(int x, int y, int width, int height);

	void flushGraphics();

	/** Waits for pending repaints (serviceRepaints). */
	void serviceRepaints();

	/** Restores the volume and stops the repaint daemon, at exit. */
	void shutdown();

	void tickGarbageCollector();

	void resetGraphics();

	/** Graphics of the screen buffer. */
	Graphics getGraphics();

	SurfaceUpdater getSurface();

	/** Screen width and height. */
	int getWidth();

	/**
	 * With getWidth, gives the screen size that VirtualDeviceManager scales touch coordinates to.
	 */
	int getHeight();

	boolean isFullscreen();

	/** isColor, numColors, numAlphaLevels. */
	boolean isColor();

	int numColors();

	int numAlphaLevels();

	/** hasPointerEvents, hasPointerMotionEvents, hasRepeatEvents. */
	boolean hasPointerEvents();

	boolean hasPointerMotionEvents();

	boolean hasRepeatEvents();

	/** Vibrates for the given milliseconds. */
	boolean vibrate(int duration);

	/** Game action of a key code, key code of a game action, key name. */
	int getGameAction(int keyCode);

	int getKeyCode(int gameAction);

	String getKeyName(int keyCode) throws IllegalArgumentException;

	/** Device key code of an Android key code. */
	int getDeviceKeyCode(int androidKeyCode);

	/** Soft key code: 1 left, 2 right. */
	int getSoftKeyCode(int softKey);

	int getKeyCodeByName(String keyName);

	int getKeyInterval();

	int getKeyStates();

	/** Key pressed, released, repeated. */
	void keyPressed(int keyCode);

	void keyReleased(int keyCode);

	void keyRepeated(int keyCode);

	void sizeChanged(int width, int height);

	/**
	 * VirtualDeviceManager calls the three pointer methods with buffer coordinates, which fall
	 * outside 0..width or 0..height for touches beside the drawn picture.
	 */
	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerReleased(int x, int y);

	void setAlpha(int x, int y);

	void setColor(int x, int y);

	void fillPixels(int role, int[] first, int[] second);

	/** Sends a command to the current page. */
	void commandAction(Command command);

	/** Volume: set level, mute, unmute, level. */
	void setVolumeLevel(int volume);

	void mute();

	void unmute();

	int getVolumeLevel();

	/** Hide notify and show notify of the current page. */
	void hideNotify();

	void showNotify();
}
