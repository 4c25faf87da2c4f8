/*
 * Adapts a MIDP-style device interface onto Android: configure() reads a Properties set into
 * screen size, feature flags, font sizes and a key-name-to-code map, then creates a static RGB_565
 * back buffer and its Graphics, which the surface view also draws from. Host input arrives through
 * keyPressed, pointerPressed and the other event methods, which update bit masks and forward to
 * Navigator's delegate, mostly only when the current page is a canvas type. Images become Android
 * Bitmaps wrapped in MutableImage or ImmutableImage, audio becomes MediaPlayer-backed players, and
 * connections are chosen by URL prefix. configure() must run before any repaint or callSerially
 * call, because those use the engine and surface it sets; an optional daemon thread keeps
 * repainting until shutdown() clears its flag.
 */
package com.evrarex.runtime.device.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import app.net.Releasable;
import midp.api.media.MediaException;
import midp.api.media.Player;
import app.ui.Image;
import app.ui.Screen;
import app.ui.Graphics;
import app.ui.Alert;
import app.ui.ItemAction;
import app.ui.Command;
import app.ui.Navigator;
import app.ui.Page;
import app.ui.Canvas;
import midp.api.ui.game.GameCanvas;

import com.dravovex.host.AppController;
import com.dravovex.host.FeatureRegistry;
import com.dravovex.host.SurfaceRenderView;
import com.app.engine.Platform;
import com.app.engine.KeyCodes;
import com.app.engine.MutableRect;
import com.app.engine.SurfaceUpdater;
import com.dravovex.core.device.DeviceApi;
import com.evrarex.runtime.platform.droid.impl.AndroidDisplayGraphics;
import com.evrarex.runtime.platform.droid.impl.FontCache;
import com.evrarex.runtime.platform.droid.impl.ImmutableImage;
import com.evrarex.runtime.platform.droid.impl.MidpPlayer;
import com.evrarex.runtime.platform.droid.impl.MutableImage;
import com.evrarex.runtime.device.impl.components.SilentPlayer;
import com.app.connection.FileConnection;
import com.app.connection.HttpConnection;
import com.app.connection.SmsConnection;
import com.app.connection.SocketConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Holds state that the configure, input, volume and repaint methods share; the width, height,
 * buffer and graphics fields are static, so a second instance would replace the first one's
 * buffer.
 */
public class MidpDevice implements DeviceApi, KeyCodes, Runnable {
	public static final String TEMP_PREFIX = "temp";
	/**
	 * Filled by loadProperties, from properties or else the default display size, and used as the
	 * back buffer size.
	 */
	public static int screenWidth, screenHeight;
	public static Bitmap screenBuffer;
	public static Graphics graphics;
	private AppController engine;
	private SurfaceUpdater surface;
	/**
	 * One static rectangle written by repaint(x, y, w, h) and read by the repaint daemon, so the
	 * daemon redraws the last partial area requested.
	 */
	private final static MutableRect clipRect = new MutableRect();
	/**
	 * Maps key names to Integer codes; it is filled only by loadProperties, and lookups that unbox
	 * a missing entry throw.
	 */
	private final static HashMap keyCodes = new HashMap(KEY_NAMES.length);
	/**
	 * Music-stream volume captured in configure() and restored by shutdown().
	 */
	private int savedVolume;
	private boolean muted;

	private int currentVolume;
	/**
	 * Suffix of the temp file the next stream player writes; it cycles from 0 to 19.
	 */
	private int playerIndex = 0;
	private int gcTickCount = 0;
	private boolean touchEnabled = false;
	public boolean isColor  = true;
	public int alphaLevelCount = 256, colorCount = 256;
	private boolean keyRepeatEvents = false;
	private boolean fullscreen  = true,dragEnabled = true;
	public int keyInterval = 200 ;
	private boolean volumeControlEnabled = true;
	private int gameKeyState,keyState;
	private boolean forceRepaint = false;
	/**
	 * Counted up by the daemon every 100 ms and reset to 0 by every repaint, so it measures time
	 * since the last redraw.
	 */
	private int repaintTicks = 0;
	
	/**
	 * Only logs when the SIM is ready; the result is not stored or returned.
	 */
	private void checkSimState() {
		TelephonyManager tm = AppController.getInstance().getPlatform()
				.getTelephonyManager();
		int iState = tm.getSimState();
		if (iState == TelephonyManager.SIM_STATE_READY)
			Log.d(getName(), "Sim state ready.");
	}

	private int getMaxVolume() {
		AudioManager am = AppController.getInstance().getPlatform().getAudioManager();
		// Upper bound of the music-stream index, used by setVolumeLevel when volume control is
		// disabled.
		return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Keeps keyState as a 19-bit mask; for example KEY_NUM5 maps to bit 5 (0x20), and the soft key
	 * from getSoftKeyCode(1) maps to bit 17. Soft keys are checked first, so a code that equals a
	 * configured soft key never reaches the switch.
	 */
	private final void updateKeyState(int keyCode, int type, int gameKeyCode) {
		int keyArrayPosition = -1;
		// Bits 0-11: digit, star and pound keys (by key code); 12-16: game actions; 17-18: soft keys.
		if (keyCode == (getSoftKeyCode(1))) {
		    keyArrayPosition = 17;
		} else if (keyCode == (getSoftKeyCode(2))) {
		    keyArrayPosition = 18;
		} else {
		    // Digit, star and pound codes are matched by key code, and every other key by its game
		    // action, so an arrow key needs a configured code that getGameAction resolves.
		    switch (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR || (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) ? keyCode : gameKeyCode) {
			case Canvas.KEY_NUM0:
			    keyArrayPosition = 0;
			    break;
			case Canvas.KEY_NUM1:
			    keyArrayPosition = 1;
			    break;
			case Canvas.KEY_NUM2:
			    keyArrayPosition = 2;
			    break;
			case Canvas.KEY_NUM3:
			    keyArrayPosition = 3;
			    break;
			case Canvas.KEY_NUM4:
			    keyArrayPosition = 4;
			    break;
			case Canvas.KEY_NUM5:
			    keyArrayPosition = 5;
			    break;
			case Canvas.KEY_NUM6:
			    keyArrayPosition = 6;
			    break;
			case Canvas.KEY_NUM7:
			    keyArrayPosition = 7;
			    break;
			case Canvas.KEY_NUM8:
			    keyArrayPosition = 8;
			    break;
			case Canvas.KEY_NUM9:
			    keyArrayPosition = 9;
			    break;
			case Canvas.KEY_STAR:
			    keyArrayPosition = 10;
			    break;
			case Canvas.KEY_POUND:
			    keyArrayPosition = 11;
			    break;
			case Canvas.UP:
			    keyArrayPosition = 12;
			    break;
			case Canvas.LEFT:
			    keyArrayPosition = 13;
			    break;
			case Canvas.RIGHT:
			    keyArrayPosition = 14;
			    break;
			case Canvas.DOWN:
			    keyArrayPosition = 15;
			    break;
			case Canvas.FIRE:
			    keyArrayPosition = 16;
			    break;
		    }
		}
		// Keys matching no case keep position -1 and leave the mask unchanged.
		if (keyArrayPosition != -1) {
		    if (type == 0) {
			keyState |= (1 << keyArrayPosition);
		    } else {
			// A release toggles the bit, so it clears a bit that the matching press set.
			keyState ^= (1 << keyArrayPosition);
		    }
		}

    }
    /**
     * Applies recognized keys, then copies every property into System properties. The whole body
     * runs in one try block, so a NumberFormatException on, say, screen.width skips every later
     * key and leaves those settings at their previous values.
     */
    private void loadProperties(Properties p) {
	try {
	    if (p.containsKey("screen.fullscreen")) {
		fullscreen = Boolean.parseBoolean(p.getProperty("screen.fullscreen"));
		Log.d(getName(), "Set fullscreen " + fullscreen);
	    }

	    if (p.containsKey("screen.width")) {
		screenWidth = Integer.parseInt(p.getProperty("screen.width"));
		Log.d(getName(), "Set screen width " + screenWidth);
	    } else 
	    {
		AppController engine = AppController.getInstance();
		// Without screen.width the buffer takes the default display's width, so the app runs at
		// the device's native size.
		screenWidth = engine.getPlatform().getActivity().getWindowManager().getDefaultDisplay().getWidth();
	    }
	    if (p.containsKey("screen.height")) {
		screenHeight = Integer.parseInt(p.getProperty("screen.height"));
		Log.d(getName(), "Set screen height " + screenHeight);
	    } else 
	    {
		AppController engine = AppController.getInstance();
		screenHeight = engine.getPlatform().getActivity().getWindowManager().getDefaultDisplay().getHeight();
	    }

	    if (p.containsKey("colorCount")) {
		colorCount = Integer.parseInt(p.getProperty("colorCount"));
		Log.d(getName(), "Set colorCount " + colorCount);
	    }
	    if (p.containsKey("isColor")) {
		isColor = Boolean.parseBoolean(p.getProperty("isColor"));
		Log.d(getName(), "Set isColor " + isColor);
	    }  
	    
	    if (p.containsKey("touch_screen")) {
	    	touchEnabled = Boolean.parseBoolean(p.getProperty("touch_screen"));
		Log.d(getName(), "Set touch_screen " + touchEnabled);
		
		// touch_screen.drag is read only when touch_screen is present; otherwise dragEnabled stays
		// true.
		if (p.containsKey("touch_screen.drag")) 
		{
			dragEnabled = Boolean.parseBoolean(p.getProperty("touch_screen.drag"));
			Log.d(getName(), "Set touch_screen drag" + dragEnabled);
		}
	    }

	    if (p.containsKey("keyRepeatEvents")) {
		keyRepeatEvents = Boolean.parseBoolean(p.getProperty("keyRepeatEvents"));
		Log.d(getName(), "Set keyRepeatEvents " + keyRepeatEvents);
	    }
	    
	    if (p.containsKey("alphaLevelCount")) {
	    	alphaLevelCount = Integer.parseInt(p.getProperty("alphaLevelCount"));
			Log.d(getName(), "Set alphaLevelCount " + alphaLevelCount);
	    }
	    
	    if (p.containsKey("key.interval")) {
	    	keyInterval = Integer.parseInt(p.getProperty("key.interval"));
			Log.d(getName(), "Set key.interval " + keyInterval);
	    }
	    
	    if (p.containsKey("forceRepaint")) {
	    	forceRepaint = Boolean.parseBoolean(p.getProperty("forceRepaint"));
			Log.d(getName(), "Set forceRepaint " + forceRepaint);
	    }
	    
	    if (p.containsKey("font.size.large")) 
	    {
        	FontCache.SIZE_LARGE = Integer.parseInt(p.getProperty("font.size.large"));
		Log.d(getName(), "Set font.size.large " + FontCache.SIZE_LARGE);
	    }
	    if (p.containsKey("font.size.medium")) 
	    {
        	FontCache.SIZE_MEDIUM = Integer.parseInt(p.getProperty("font.size.medium"));
		Log.d(getName(), "Set font.size.medium " + FontCache.SIZE_MEDIUM);
	    }
	    
	    if (p.containsKey("font.size.small")) 
	    {
        	   FontCache.SIZE_SMALL = Integer.parseInt(p.getProperty("font.size.small"));
		Log.d(getName(), "Set font.size.small " + FontCache.SIZE_SMALL);
	    }

		// Enable or disable the volume control. True by default.
		if(p.containsKey("volumecontrol.enable")){
			volumeControlEnabled = Boolean.parseBoolean(p.getProperty("volumecontrol.enable"));
			Log.d(getName(),"Set volumecontrol.enable " + volumeControlEnabled);
		}

	    Set keyset = p.keySet();
	    Iterator it = keyset.iterator();

	    while (it.hasNext()) {
		String key = (String) it.next();
		String value = p.getProperty(key);
		// Every entry, including ones handled above, becomes a System property, so app code can
		// read the device settings by the same names.
		System.setProperty(key, value);
	    }

	    // key.0 to key.9 are stored under NUM_0 to NUM_9, not under their property names.
	    for (int i = 0; i < 10; i++) {
		if (p.containsKey("key." + i)) {
		    String keyValue = p.getProperty("key." + i).trim();
		    int val = Integer.parseInt(keyValue);
		    keyCodes.put("NUM_" + i, val);
		}
	    }

	    for (int i = 0; i < KEY_NAMES.length; i++) {
			if (p.containsKey("key." + KEY_NAMES[i])) {
			    String keyValue = p.getProperty("key." + KEY_NAMES[i]).trim();
			    int val = Integer.parseInt(keyValue);
			    keyCodes.put(KEY_NAMES[i], val);
			}
	    }

	    for (int i = 0; i < SOFT_KEY_NAMES.length; i++) {
			if (p.containsKey("key." + SOFT_KEY_NAMES[i])) {
			    String keyValue = p.getProperty("key."+ SOFT_KEY_NAMES[i]).trim();
			    int val = Integer.parseInt(keyValue);
			    keyCodes.put(SOFT_KEY_NAMES[i], val);
			}
	    }

	} catch (Exception e) {
	    Log.w(getName(), "Device property exception. " + e.getMessage());
	}


    }

    /**
     * FLAG_VIBRATE goes to the AudioManager with every volume change, including mute and restore.
     */
    private void setVolume(int volume) {
	Log.d(getName(), "Set volume to " + volume);
	AppController engine = AppController.getInstance();
	AudioManager am = engine.getPlatform().getAudioManager();
	am.setStreamVolume(AudioManager.STREAM_MUSIC, volume,AudioManager.FLAG_VIBRATE);
    }

    @Override
    public Releasable openConnection(String url, int mode, boolean timeouts) throws IOException 
    {
	Releasable con = null;
	Log.d(getName(), "Connector open " + url + ".");
	url = url.trim();

	if (url.startsWith("http://")) {
	    con = new HttpConnection(url, mode, timeouts);
	} else if (url.startsWith("sms:")) {
	    con = new SmsConnection(url);
	} else if (url.startsWith("socket://")) {
	    con = new SocketConnection(url, mode, timeouts);
	} else if (url.startsWith("file:")) {
	    con = new FileConnection(url, mode);
	} else {
	    throw new IOException("Unkown protocol:" + url);
	}


	return con;
    }

    /**
     * Both sizes must be positive; 0 by 10 throws IllegalArgumentException before any Bitmap is
     * allocated.
     */
    @Override
    public Image createImage(int width, int height, boolean withAlpha,
	    int fillColor) {
	if (width <= 0 || height <= 0) {
	    throw new IllegalArgumentException();
	}
	return new MutableImage(width, height, withAlpha, fillColor);
    }

    /**
     * A mutable image is snapshotted into a new immutable one, while an immutable image is
     * returned as the same instance.
     */
    @Override
    public Image copyImage(Image image) {
	if (image.isMutable()) {
	    return new ImmutableImage((MutableImage) image);
	} else {
	    return image;
	}
    }

    /**
     * Cuts a width by height region at (x, y) from the source Bitmap and applies one of eight
     * transform ids, returning an immutable image.
     */
    @Override
    public Image cropImage(Image image, int x, int y, int width,
	    int height, int transform) {
	Log.d(getName(), "createImage part");
	Bitmap srcBitmap;
	Image imagePart = null;

	if (image == null) {
	    throw new NullPointerException();
	}

	// The area must lie inside the image; for a 100 by 50 image, x 90 with width 20 gives 110 >
	// 100 and throws before the transform is read.
	if (x + width > image.getWidth() || y + height > image.getHeight() || width <= 0 || height <= 0 || x < 0 || y < 0) {
	    throw new IllegalArgumentException("Area out of Image");
	}

	if (image.isMutable()) {
	    srcBitmap = ((MutableImage) image).getBitmap();
	} else {
	    srcBitmap = ((ImmutableImage) image).getBitmap();

	}

	Matrix matrix = new Matrix();
	matrix.setTranslate(x, y);

	switch (transform) {
	    case 0: // None
		break;
	    case 1: // Mirror Rotate with 180 degree.
		matrix.preScale(-1, 1);
		matrix.preRotate(-180);
		break;
	    case 2: // horizontal Flip
		matrix.preScale(-1, 1);
		break;
	    case 3: // Rotate 180 degree
		matrix.preRotate(180);
		break;
	    case 4: // Mirror Rotate with 270 degree.
		matrix.preScale(-1, 1);
		matrix.preRotate(-270);
		break;
	    case 5: // Rotate 90 degree
		matrix.preRotate(90);
		break;
	    case 6: // Rotate 270 degree
		matrix.preRotate(270);
		break;
	    case 7: // Mirror Rotate with 90 degree.
		matrix.preScale(-1, 1);
		matrix.preRotate(-90);
		break;
	    default:
		throw new IllegalArgumentException("Bad transform");
	}

	// The final true turns on filtering when the matrix scales or rotates the region.
	Bitmap bitmap = Bitmap.createBitmap(srcBitmap, x, y, width, height,
		matrix, true);

	if (bitmap == null) {
	    throw new NullPointerException();
	}
	imagePart = new ImmutableImage(bitmap);

	return imagePart;
    }

    /**
     * A null stream yields a 1 by 1 image instead of an error, which is also what decodeFile
     * returns when openAsset cannot find the asset.
     */
    @Override
    public Image decodeStream(InputStream data) throws IOException {
	Bitmap bitmap;
	Image image;
	if (data == null) {
	    image = Image.createImage(1, 1);
	} else {
	    bitmap = BitmapFactory.decodeStream(data);
	    if (bitmap == null) {
		throw new IOException();
	    }
	    image = new ImmutableImage(bitmap);
	}
	return image;

    }

    @Override
    public Image decodeFile(String fileName) throws IOException {
	if (fileName == null) {
	    throw new NullPointerException();
	}
	// openAsset returns null for a missing asset, and decodeStream turns that null into a 1 by 1
	// image.
	return decodeStream(openAsset(fileName));
    }

    @Override
    public Image decodeBytes(byte[] data, int offset, int length) 
    {
	if(data == null)
	{
		throw new NullPointerException();
	}
	
	if ((offset < 0) || (length < 0) || (data.length<0))
	{
		throw new IllegalArgumentException();
	}
	
	// The slice must end inside the array; with length 10, offset 6 and count 5 give 11 and throw.
	if((offset + length) > data.length)
	{
		throw new ArrayIndexOutOfBoundsException();
	}
	
	Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset,
		length);
	
	
	// Undecodable bytes produce a 1 by 1 opaque black image rather than an exception, unlike
	// decodeStream, which throws IOException.
	if (bitmap == null)
	{
		bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff000000);
	}
	
	return new ImmutableImage(bitmap);
	
    }

    @Override
    public Image createFromPixels(int pixels[], int width, int height,boolean processAlpha) {
	Log.d(getName(), "createRGBImage." + width + " " + height);
	Bitmap bitmap = null;
	Image myimage = null;
	if (pixels == null) {
	    throw new NullPointerException();
	}
	if (width <= 0 || height <= 0) {
	    throw new IllegalArgumentException();
	}

	// Without alpha processing each pixel's alpha byte is forced to FF, so 0x00123456 becomes
	// 0xFF123456; the loop writes to a copy, leaving the caller's array as it was.
	if (!processAlpha) {
	    int p[] = new int[pixels.length];
	    for (int i = 0; i < pixels.length; i++) {
		p[i] = pixels[i] | 0xFF000000;
	    }
	    pixels = p;

	}
	bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

	if (bitmap == null) {
	    throw new NullPointerException();
	}
	myimage = new ImmutableImage(bitmap);
	return myimage;
    }

    /**
     * Copies the stream into a private file and points a MediaPlayer at that file's path, because
     * the player is given a file path, not the stream.
     */
    @Override
    public Player createPlayer(InputStream stream,String mimeType) throws IOException {
	Player player = null;
	AppController engine = AppController.getInstance();
	Activity activity = engine.getPlatform().getActivity();
	Log.d(getName(), "Create a player " + mimeType + ".");
	if (stream == null) {
	    throw new IOException();

	}
	String ext;
	// The checks run in this order on substrings, so audio/midi gives .mid, audio/mpeg gives .mp3
	// and audio/x-wav gives .wav; a type matching none gets a SilentPlayer and nothing is written.
	if (mimeType.indexOf("mid") != -1) {
	    ext = ".mid";
	} else if (mimeType.indexOf("mpeg") != -1) {
	    ext = ".mp3";
	} else if (mimeType.indexOf("amr") != -1) {
	    ext = ".amr";
	} else if (mimeType.indexOf("wav") != -1) {
	    ext = ".wav";
	} else if (mimeType.indexOf("mp3") != -1) {
	    ext = ".mp3";
	} else {
	    return new SilentPlayer(); // can't play audio.
	}
	// The file name is temp plus the index plus the extension, for example temp3.mid, and
	// MODE_PRIVATE overwrites any earlier file of that name.
	FileOutputStream fileos = activity.openFileOutput(TEMP_PREFIX + playerIndex + ext, Activity.MODE_PRIVATE);
	byte buffer[] = new byte[256];
	while (true) {
	    int len = stream.read(buffer);
	    // A read of 0 or -1 ends the copy, and the stream stays open.
	    if (len > 0) {
		fileos.write(buffer, 0, len);
		continue;
	    } else {
		fileos.flush();
		break;
	    }
	}

	fileos.close();
	try {
	    MediaPlayer mp = new MediaPlayer();
	    mp.setDataSource(activity.getApplication().getFilesDir()
		    .getAbsolutePath()
		    + File.separator
		    + TEMP_PREFIX
		    + playerIndex
		    + ext);
	    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    // The index advances only after setDataSource succeeds, so a failed setup reuses the same
	    // file name; after temp19 it wraps to temp0, and the 21st player overwrites the first
	    // file.
	    playerIndex++;
	    if (playerIndex >= 20)
		playerIndex = 0;

	    player = new MidpPlayer(mp);
	    ((MidpPlayer) player).setLocator(mimeType);

	} catch (Exception e) {
	    // Any setup failure, such as a bad path or an unsupported format, surfaces as a
	    // MediaException without the original cause.
	    throw new MediaException();
	}
	return player;

    }

    @Override
    public String getName() {
	return "MIDPDevice";
    }

    @Override
    public void sizeChanged(int width, int height) 
    {
    	Page displayable = getCurrent();
    	if(displayable!=null && (displayable.getType() == Page.TYPE_GAME_CANVAS
    			|| displayable.getType() == Page.TYPE_CANVAS))
    	{
    		// Forwarded only when the current page is of type 0 or 1; the other forwarding
    		// methods below follow the same rule.
    		Navigator.getDelegate().sizeChanged(width, height);
    	}
    }

    /**
     * Requests a redraw of the given area, or of the whole screen when the
     * area covers the full screen buffer.
     */
    @Override
    public void repaint(int x, int y, int width, int height) {
	// While the engine is not started or is paused nothing is drawn, but the tick counter still
	// resets so the daemon does not fire straight after resuming.
	if (engine.isNotStarted() || engine.isPaused()) {
	    repaintTicks = 0;
	    return;
	}
	if (x == 0 && y == 0 && width == getWidth() && height == getHeight()) {
	    // A null rectangle asks the surface for a full redraw.
	    surface.update(null);
	} else {
	    // The rectangle takes edge coordinates, so x 10, y 20, width 30 and height 40 give left
	    // 10, top 20, right 40 and bottom 60.
	    clipRect.left = x;
	    clipRect.top = y;
	    clipRect.right = x + width;
	    clipRect.bottom = y + height;
	    surface.update(clipRect);
	}
	repaintTicks = 0;
    }

    /**
     * Forwards to the delegate's drawPolygon, and only for canvas-type pages, like the other
     * forwarding methods.
     */
    @Override
    public void fillPixels(int border,  int[] points,
	    int[] colors) 
	    {
    	Page displayable = getCurrent();
    	if(displayable!=null && (displayable.getType() == Page.TYPE_GAME_CANVAS
    			|| displayable.getType() == Page.TYPE_CANVAS))
    	{
    		Navigator.getDelegate().drawPolygon(border, points, colors);
    	}

    }

    @Override
    public void commandAction(Command command) {
    		// Unlike the pointer and key forwarders, commands go to the delegate whatever the
    		// current page type.
    		Navigator.getDelegate().commandAction(command);
	}
    
    /**
     * Shows the given page and notifies listeners of the view change.
     */
    @Override
    public void setCurrent(Page displayable) {
	if (displayable != null) {
	    AppController engine = AppController.getInstance();
	    Platform platform = engine.getPlatform();
	    // Types 0 and 1, logged as Canvas and GameCanvas, share the surface view and attach it
	    // only when it is not already the platform's view. Both reset the buffer graphics. Type 1
	    // also calls flushGraphics(), forcing a full redraw.
	    switch (displayable.getType()) {
		case Page.TYPE_CANVAS:
		{
		    // Comparing the platform's view with the surface avoids re-adding the surface view
		    // when switching between canvas pages.
		    if (platform.getView() != surface) 
		    {
			displayable.onViewReady(surface.getView());
			platform.addView(surface.getView());
		    }
		    resetGraphics();
		    Navigator.getDelegate().repaint();
		    Log.d(getName(), displayable.getClass().getName() + ":Canvas" + " is set current.");
		}
		break;
		case Page.TYPE_GAME_CANVAS: 
		{
		    if (platform.getView() != surface) 
		    {
			displayable.onViewReady(surface.getView());
			platform.addView(surface.getView());
		    }
		    resetGraphics();
		    flushGraphics();
		    Log.d(getName(), displayable.getClass().getName() + ":GameCanvas" + " is set current.");
		}
		break;

		case Page.TYPE_FORM:
		case Page.TYPE_LIST:
		case Page.TYPE_TEXT_BOX:
		{
		    // A page of type 2 to 4 must be a Screen and one of type 5 an Alert;
		    // otherwise these casts throw.
		    Screen screen = (Screen) displayable;
		    platform.addView(screen.getView());
		    Log.d(getName(), displayable.getClass().getName() + " is set current.");
		}
		break;
		case Page.TYPE_ALERT:
		{
		    final Alert alert = (Alert) displayable;
		    View view = alert.getView();
		    String val = alert.getText();
		    ItemAction action = alert.getAction();
                    int timeout = alert.getTimeout();
                    final AlertDialog alertDialog = new AlertDialog.Builder(platform.getActivity()).create();

                    // Showing the dialog is posted to the handler, so it happens on that handler's
                    // thread after setCurrent returns.
                    platform.getHandler().post(new AlertShowTask(
                    		this,
					val,
					alertDialog,
					view, alert));

                    // -2: the dialog is not closed automatically.
                    if (timeout != -2) {
                        if (action == ItemAction.CLOSE
						|| action == ItemAction.BACK
					    || action == ItemAction.OPEN) {
					    // The delay is the larger of timeout and default timeout; timeout 3000 with default
					    // 2000 gives 3000. With CLOSE, BACK or OPEN, a timeout of 0 posts no close task.
					    // Other actions always get a dismiss task.
					    if (alert.getTimeout() != 0) {
							platform.getHandler().postDelayed(
									new AlertCloseTask(this,
											alertDialog),
									alert.getTimeout() <= alert.getDefaultTimeout() ? alert
											.getDefaultTimeout()
											: alert.getTimeout());
						    }

                        } else {
					    platform.getHandler().postDelayed(
							    new AlertDismissTask(this,
										alertDialog),
							    alert.getTimeout() <= alert
									    .getDefaultTimeout() ? alert
									    .getDefaultTimeout() : alert.getTimeout());
                        }
                    }
                    Log.d(getName(), displayable.getClass().getName()
					+ " is set current.");
		}
		break;
		default:
		    break;
		}
	    }
	    // This dispatch sits outside the null check, so listeners receive the event with a null
	    // page too.
	    FeatureRegistry.dispatchEvent(15,
		displayable);

	}


    @Override
    public void callSerially(Runnable r) 
    {
		Log.d(getName(), "callSerially");
		// Spins on the calling thread until the surface reports isIdle(). r then runs on the
		// platform's handler thread, after the runnables posted before it.
		while (!surface.isIdle()) {}
		engine.getPlatform().getHandler().post(r);

    }

    /**
     * Sets up the device from the given properties.
     */
    @Override
    public void configure(Properties prop) 
    {
		// Caches the controller that repaint and callSerially use, so those methods need
		// configure() to have run first.
		engine = AppController.getInstance();
		// shutdown() restores this starting volume.
		savedVolume = engine.getPlatform().getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
		currentVolume = savedVolume;
		surface = new SurfaceRenderView(AppController.getInstance().getPlatform().getActivity());
		Log.d(getName(), "SurfaceUpdater is created .");
		// Properties must load before the buffer is created, because they set screenWidth and
		// screenHeight.
		loadProperties(prop);
		createScreenBuffer(screenWidth, screenHeight);
		checkSimState();
		// The surface view draws from the same static Bitmap that the page graphics draw into.
		SurfaceRenderView.backBuffer = screenBuffer;
		
		// The repaint daemon runs only when properties set forceRepaint. shutdown() clears the flag
		// to end it.
		if (forceRepaint) {
		    new Thread(this).start();
		}
		System.gc();

    }

    /**
     * Vibrates for the given duration.
     */
    @Override
    public boolean vibrate(int duration) {
	// Always reports success once the vibrate call returns; the duration is in milliseconds.
	Vibrator vibrator = (Vibrator) AppController.getInstance().getPlatform()
		.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	vibrator.vibrate(duration);
	return true;
    }

    /**
     * Maps a configured key code to its game action.
     */
    @Override
    public int getGameAction(int keyCode) {
	int ret = 0;
	// KEY_NAMES[0] to [8] are checked in order, and the first match gives its game action (1, 6,
	// 2, 5, 8, 9, 10, 11, 12). Names with no configured code are skipped, and an unmatched code
	// gives 0. getKeyCode does the reverse.
	if (keyCodes.containsKey(KEY_NAMES[0]) && keyCode == (Integer) keyCodes.get(KEY_NAMES[0])) {
	    ret = 1;
	} else if (keyCodes.containsKey(KEY_NAMES[1]) && keyCode == (Integer) keyCodes.get(KEY_NAMES[1])) {
	    ret = 6;
	} else if (keyCodes.containsKey(KEY_NAMES[2]) && keyCode == (Integer) keyCodes.get(KEY_NAMES[2])) {
	    ret = 2;
	} else if (keyCodes.containsKey(KEY_NAMES[3]) && keyCode == (Integer) keyCodes.get(KEY_NAMES[3])) {
	    ret = 5;
	} else if (keyCodes.containsKey(KEY_NAMES[4]) && keyCode == (Integer) keyCodes.get(KEY_NAMES[4])) {
	    ret = 8;
	} else if (keyCodes.containsKey(KEY_NAMES[5]) && keyCode == (Integer) keyCodes.get(KEY_NAMES[5])) {
	    ret = 9;
	} else if (keyCodes.containsKey(KEY_NAMES[6]) && keyCode == (Integer) keyCodes.get(KEY_NAMES[6])) {
	    ret = 10;
	} else if (keyCodes.containsKey(KEY_NAMES[7]) && keyCode == (Integer) keyCodes.get(KEY_NAMES[7])) {
	    ret = 11;
	} else if (keyCodes.containsKey(KEY_NAMES[8]) && keyCode == (Integer) keyCodes.get(KEY_NAMES[8])) {
	    ret = 12;
	}

	return ret;
    }

    /**
     * Creates a player for an audio asset.
     */
    @Override
    public Player createPlayer(String resource) throws IOException 
    {
	Player player = null;
	Log.d(getName(), "Create a player " + resource + ".");
	try {
	    MediaPlayer mp = new MediaPlayer();
	    String mimeType;

	    // The MIME type comes only from the file extension: .midi gives audio/midi and .mp3 gives
	    // audio/mpeg, and an unknown extension returns a SilentPlayer, leaving the new MediaPlayer
	    // unused.
	    if (resource.endsWith(".mid") || resource.endsWith(".midi")) {
		mimeType = "audio/midi";
	    } else if (resource.endsWith(".wav")) {
		mimeType = "audio/x-wav";
	    } else if (resource.endsWith(".mpeg") || resource.endsWith(".mp3")) {
		mimeType = "audio/mpeg";
	    } else if (resource.endsWith(".amr")) {
		mimeType = "audio/amr";
	    } else {
		// can't play audio
		return new SilentPlayer();
	    }

	    String assetPath = resource;
	    // Only one leading slash is removed, since asset paths are relative; /snd/a.mid opens
	    // snd/a.mid.
	    if (assetPath.startsWith("/")) {
		assetPath = assetPath.substring(1);
	    }
		AssetFileDescriptor sampleFD = AppController.getInstance()
				.getPlatform().getActivity().getAssets().openFd(assetPath);
	    // The asset's offset and length go to the player before the descriptor is closed, so it
	    // plays just that entry of the package.
	    mp.setDataSource(sampleFD.getFileDescriptor(), sampleFD.getStartOffset(), sampleFD.getLength());
	    sampleFD.close();
	    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    player = new MidpPlayer(mp);
	    ((MidpPlayer) player).setLocator(mimeType);
	} catch (Exception e) {
	    throw new MediaException();
	}
	return player;
    }

    @Override
    public void repaint() {
	// Unlike repaint(x, y, w, h), the tick counter is left alone when paused or not started.
	if (engine.isNotStarted() || engine.isPaused()) {
	    return;
	}
	surface.update(null);
	repaintTicks = 0;

    }

    // Pointer events: pressed, dragged and released reach the page as onPress, onDrag and onRelease.
    @Override
    public void pointerPressed(int x, int y) {
    	Page displayable = getCurrent();
    	if(displayable!=null && (displayable.getType() == Page.TYPE_GAME_CANVAS
    			|| displayable.getType() == Page.TYPE_CANVAS))
    	{
    		Navigator.getDelegate().pointerPressed(x, y);
    	}
	}

    @Override
    public void flushGraphics(int x, int y, int width, int height) {
	// serviceRepaints is empty here, so a flush has the same effect as the partial repaint.
	repaint(x, y, width, height);
	serviceRepaints();
    }

    /**
     * Reverses getGameAction: a game action becomes its configured key code, and any other code,
     * such as KEY_NUM5, is returned unchanged.
     */
    @Override
    public int getKeyCode(int keyCode) {
	switch (keyCode) {
	    case Canvas.UP:
		keyCode = (Integer) keyCodes.get(KEY_NAMES[0]);
		break;
	    case Canvas.DOWN:
		keyCode = (Integer) keyCodes.get(KEY_NAMES[1]);
		break;
	    case Canvas.LEFT:
		keyCode = (Integer) keyCodes.get(KEY_NAMES[2]);
		break;
	    case Canvas.RIGHT:
		keyCode = (Integer) keyCodes.get(KEY_NAMES[3]);
		break;
	    case Canvas.FIRE:
		keyCode = (Integer) keyCodes.get(KEY_NAMES[4]);
		break;
	    case Canvas.GAME_A:
		keyCode = (Integer) keyCodes.get(KEY_NAMES[5]);
		break;
	    case Canvas.GAME_B:
		keyCode = (Integer) keyCodes.get(KEY_NAMES[6]);
		break;
	    case Canvas.GAME_C:
		keyCode = (Integer) keyCodes.get(KEY_NAMES[7]);
		break;
	    case Canvas.GAME_D:
		keyCode = (Integer) keyCodes.get(KEY_NAMES[8]);
		break;
	}

	return keyCode;
    }

    /**
     * Rewrites the name before opening: a name with no dot gets the suffix .a_b, and a second dot
     * is removed, so img.x.png becomes img.xpng. Missing assets return null rather than throwing.
     */
    @Override
    public InputStream openAsset(String resource) throws IOException 
    {
	InputStream inputStream = null;
	if (resource == null) {
	    throw new IOException("Can't load resource noname.");
	} else {
	    Log.d(getName(), "Load assert " + resource + " .");
	}

	int index = resource.indexOf('.');
	if (index == -1) {
	    String appendix = "a_b";
	    resource += "." + appendix;
	    Log.d(getName(),"No extension file. Append 'a_b' for extension name.");
	} else {
	    index = resource.indexOf('.', index + 1);
	    if (index != -1) {
			resource = resource.substring(0, index)
					+ resource.substring(index + 1);
			Log.d(getName(),"More than 1 extension name. Cut off the 2nd extension name.");
	    }
	}

	// Leading slashes are stripped and the name is run through the rewriting again, so //a.png
	// opens a.png, but a name with three dots loses one dot on each pass.
	if (resource.charAt(0) == '/') {
	    int i = 0;
	    while (i < resource.length() && resource.charAt(i) == '/') {
			i++;
	    }
	    return openAsset(resource.substring(i));
	} else if (resource.charAt(0) == '_') {
	    // A name starting with an underscore gets the prefix ab, so _x.png opens ab_x.png.
	    resource = "ab" + resource;
	}
	try {
	    inputStream = AppController.getInstance().getPlatform()
		    .getActivity().getAssets().open(resource);
	} catch (Exception e) {
	    Log.w(getName(), "Can't load resource:" + resource + " is not exist.");
	}

	if (inputStream == null) {
	    Log.w(getName(), "Load assert " + resource + " failed.");
	} else {
	    Log.d(getName(), "Load assert " + resource + " success.");
	}

	return inputStream;
    }

    @Override
    public void flushGraphics() {
	// serviceRepaints does nothing, so this amounts to a full repaint.
	repaint();
	serviceRepaints();
    }

    @Override
    public void pointerDragged(int x, int y) {
    	Page displayable = getCurrent();
    	if(displayable!=null && (displayable.getType() == Page.TYPE_GAME_CANVAS
    			|| displayable.getType() == Page.TYPE_CANVAS))
    	{
    		Navigator.getDelegate().pointerDragged(x, y);
    	}
	}

    /**
     * Soft key 1 reads KEY_NAMES[9] and soft key 2 reads KEY_NAMES[10]; any other number returns
     * 0.
     */
    @Override
    public int getSoftKeyCode(int softKey) {
	int result = 0;
	switch (softKey) {
	    case 1:
		result = (Integer) keyCodes.get(KEY_NAMES[9]);
		break;
	    case 2:
		result = (Integer) keyCodes.get(KEY_NAMES[10]);
		break;
	}
	return result;
    }

    @Override
    public int getKeyCodeByName(String keyName) {
	// Returns 65535 for a name with no configured code instead of throwing.
	return (keyCodes.containsKey(keyName) ? (Integer) keyCodes.get(keyName) : 65535);
    }

    /**
     * Empty: no repaint is waited for, and the surface draws on its own schedule.
     */
    @Override
    public void serviceRepaints() {
    }

    @Override
    public void pointerReleased(int x, int y) {
    	Page displayable = getCurrent();
    	if(displayable!=null && (displayable.getType() == Page.TYPE_GAME_CANVAS
    			|| displayable.getType() == Page.TYPE_CANVAS))
    	{
    		Navigator.getDelegate().pointerReleased(x, y);
    	}
	}

    @Override
    public String getKeyName(int keyCode) throws IllegalArgumentException {
	// Checks the five configured names in KEY_NAMES[0] to [4] first, then fixed names for digits,
	// star and pound; any other code returns an empty string.
	String result = "";
	if (keyCode == (Integer) keyCodes.get(KEY_NAMES[0])) {
	    result = KEY_NAMES[0];
	} else if (keyCode == (Integer) keyCodes.get(KEY_NAMES[1])) {
	    result = KEY_NAMES[1];
	} else if (keyCode == (Integer) keyCodes.get(KEY_NAMES[2])) {
	    result = KEY_NAMES[2];
	} else if (keyCode == (Integer) keyCodes.get(KEY_NAMES[3])) {
	    result = KEY_NAMES[3];
	} else if (keyCode == (Integer) keyCodes.get(KEY_NAMES[4])) {
	    result = KEY_NAMES[4];
	} else {
		switch (keyCode) {
		case Canvas.KEY_NUM0:
		    result = "KEY_NUM0";
		    break;
		case Canvas.KEY_NUM1:
		    result = "KEY_NUM1";
		    break;
		case Canvas.KEY_NUM2:
		    result = "KEY_NUM2";
		    break;
		case Canvas.KEY_NUM3:
		    result = "KEY_NUM3";
		    break;
		case Canvas.KEY_NUM4:
		    result = "KEY_NUM4";
		    break;
		case Canvas.KEY_NUM5:
		    result = "KEY_NUM5";
		    break;
		case Canvas.KEY_NUM6:
		    result = "KEY_NUM6";
		    break;
		case Canvas.KEY_NUM7:
		    result = "KEY_NUM7";
		    break;
		case Canvas.KEY_NUM8:
		    result = "KEY_NUM8";
		    break;
		case Canvas.KEY_NUM9:
		    result = "KEY_NUM9";
		    break;
		case Canvas.KEY_STAR:
		    result = "KEY_STAR";
		    break;
		case Canvas.KEY_POUND:
		    result = "KEY_POUND";
		    break;
	    }
	}

	return result;
    }

    @Override
    public void shutdown() {
	// Puts the music volume back to the level captured in configure(), undoing any setVolumeLevel
	// or mute.
	setVolume(savedVolume);
	NotificationManager nm = AppController.getInstance().getPlatform().getNotificationManager();
	nm.cancel(254);
	// Clearing the flag ends the repaint daemon's loop within about one 100 ms sleep.
	forceRepaint = false;
    }

    /**
     * Forwards to the delegate's setPosition, only for canvas-type pages.
     */
    @Override
    public void setAlpha(int x, int y) {
    	Page displayable = getCurrent();
    	if(displayable!=null && (displayable.getType() == Page.TYPE_GAME_CANVAS
    			|| displayable.getType() == Page.TYPE_CANVAS))
    	{
    		Navigator.getDelegate().setPosition(x, y);
    	}

	}

    /**
     * Maps an Android key code to the device key code; 0 when unmapped.
     */
    @Override
    public int getDeviceKeyCode(int keyCode) 
    {
		int result = 0;
		// Back and Enter map to the codes getSoftKeyCode(2) and getSoftKeyCode(1) return, so those names must
		// be configured. Digits map to ASCII '0' to '9', star to '*' and pound to '#'. Unlisted
		// keys give 0.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		    // Back and Enter both resolve through the soft-key entries, so the two Android keys
		    // act as the two soft keys.
		    result = (Integer) keyCodes.get(KEY_NAMES[10]);
		    break;
		case KeyEvent.KEYCODE_0:
		    result = 48;
		    break;
		case KeyEvent.KEYCODE_1:
		    result = 49;
		    break;
		case KeyEvent.KEYCODE_2:
		    result = 50;
		    break;
		case KeyEvent.KEYCODE_3:
		    result = 51;
		    break;
		case KeyEvent.KEYCODE_4:
		    result = 52;
		    break;
		case KeyEvent.KEYCODE_5:
		    result = 53;
		    break;
		case KeyEvent.KEYCODE_6:
		    result = 54;
		    break;
		case KeyEvent.KEYCODE_7:
		    result = 55;
		    break;
		case KeyEvent.KEYCODE_8:
		    result = 56;
		    break;
		case KeyEvent.KEYCODE_9:
		    result = 57;
		    break;
		case KeyEvent.KEYCODE_STAR:
		    result = 42;
		    break;
		case KeyEvent.KEYCODE_POUND:
		    result = 35;
		    break;
		case KeyEvent.KEYCODE_DPAD_UP:
		    result = (Integer) keyCodes.get(KEY_NAMES[0]);
		    break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		    result = (Integer) keyCodes.get(KEY_NAMES[1]);
		    break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		    result = (Integer) keyCodes.get(KEY_NAMES[2]);
		    break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		    result = (Integer) keyCodes.get(KEY_NAMES[3]);
		    break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		    result = (Integer) keyCodes.get(KEY_NAMES[4]);
		    break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		    result = 81;
		    break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		    result = 82;
		    break;
		case KeyEvent.KEYCODE_ENTER:
		    result = (Integer) keyCodes.get(KEY_NAMES[9]);
		    break;
		default:
		    break;
	}
	return result;
    }

    /**
     * Requests a collection on every 1000th call, then starts counting again from 0.
     */
    @Override
    public void tickGarbageCollector() {
	gcTickCount++;
	if (gcTickCount == 1000) {
	    gcTickCount = 0;
	    System.gc();
	}
    }

    /**
     * Forwards to the delegate's setSize, only for canvas-type pages.
     */
    @Override
    public void setColor(int x, int y) {
    	Page displayable = getCurrent();
    	if(displayable!=null && (displayable.getType() == Page.TYPE_GAME_CANVAS
    			|| displayable.getType() == Page.TYPE_CANVAS))
    	{
    		Navigator.getDelegate().setSize(x, y);
    	}

	}

    @Override
    public SurfaceUpdater getSurface() {
	return surface;
    }

    /**
     * Sets the media volume unless muted.
     */
    @Override
    public void setVolumeLevel(int volume) {
	// While muted the request is dropped and currentVolume keeps its old value, which unmute()
	// restores. The value goes to setStreamVolume as a music-stream index, not a percentage.
	if (!muted) {
	    if (volumeControlEnabled) {
		currentVolume = volume;
		setVolume(currentVolume);
	    } else {
		// With volume control disabled, only silence or half volume is possible; with a maximum of
		// 15, any non-zero request sets 7 through integer division.
		currentVolume = volume == 0 ? 0 : (getMaxVolume() / 2);
		setVolume(currentVolume);
	    }
	}
    }

    /**
     * RGB_565 has no alpha channel, so the screen buffer is opaque; both static fields are
     * replaced, and getWidth and getHeight report the new size.
     */
    public void createScreenBuffer(int width, int height) {
	screenBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	Log.d(getName(), "Screen buffer created .");
	graphics = new AndroidDisplayGraphics(screenBuffer);
	Log.d(getName(), "Buffer graphics created .");
    }

    /**
     * Each game action sets the bit of its own value, so action 8 sets 1 << 8, which is 0x100;
     * values outside the nine listed, including 0 for an unmatched key, leave the mask unchanged.
     */
    protected final int updateGameKeyState(int gameKeyCode, int type) {
	if (type == 0) {
	    if (gameKeyCode == 6
		    || gameKeyCode == 1
		    || gameKeyCode == 2
		    || gameKeyCode == 5
		    || gameKeyCode == 8
		    || gameKeyCode == 9
		    || gameKeyCode == 10
		    || gameKeyCode == 11
		    || gameKeyCode == 12) {
		gameKeyState |= (1 << gameKeyCode);
	    }

	} else if (type == 1) {

	    if (gameKeyCode == 6
		    || gameKeyCode == 1
		    || gameKeyCode == 2
		    || gameKeyCode == 5
		    || gameKeyCode == 8
		    || gameKeyCode == 9
		    || gameKeyCode == 10
		    || gameKeyCode == 11
		    || gameKeyCode == 12) {
		// A release toggles the bit, clearing the one the matching press set.
		gameKeyState ^= (1 << gameKeyCode);
	    }
	}

	return gameKeyState;
    }

    @Override
    public void keyPressed(int keyCode) 
    {
		Page displayable = null;
		if ((displayable = getCurrent()) != null) 
		{
			// The game action is computed once and feeds both the general key mask and the
			// game-key mask.
			int gameKey = getGameAction(keyCode);

		    updateKeyState(keyCode, 0, gameKey);
		    // Only type 1 pages receive the game-key mask, and such a page must be an
		    // GameCanvas. Type 0 and 1 pages are also sent the raw key code.
		    if (displayable.getType() == 1) {
			int gameState = updateGameKeyState(gameKey, 0);
			// getCurrent() is read again for the cast, so the page could differ from the one
			// checked above if it changed in between.
			GameCanvas canvas = (GameCanvas) getCurrent();
			canvas.setKeyState(gameState);
		    }

		    if (displayable.getType() == 1 || displayable.getType() == Page.TYPE_CANVAS) {
				Navigator.getDelegate().keyPressed(keyCode);
		    }

		}
    }

    @Override
    public boolean isFullscreen() 
    {
	return fullscreen;
    }

    @Override
    public int numAlphaLevels() {
	return alphaLevelCount;
    }

    @Override
    public void keyReleased(int keyCode) 
    {
		Page displayable = null;
		if ((displayable = getCurrent()) != null) {
			int gameKey = getGameAction(keyCode);
		    updateKeyState(keyCode, 1, gameKey);
		    if (displayable.getType() == 1) {
			int gameState = updateGameKeyState(gameKey, 1);
			GameCanvas canvas = (GameCanvas) getCurrent();
			canvas.setKeyState(gameState);
		    }

			// Mirrors keyPressed, with the type compared as 1 or 0 instead of through the
			// constant.
			if ((displayable.getType() == 1) || (displayable.getType() == 0)) {
				Navigator.getDelegate().keyReleased(keyCode);
		    }
	    
		}
    }

    @Override
    public int numColors() {
	return colorCount;
    }

    @Override
    public void keyRepeated(int keyCode) {
    	Page displayable = getCurrent();
    	if(displayable!=null && (displayable.getType() == Page.TYPE_GAME_CANVAS
    			|| displayable.getType() == Page.TYPE_CANVAS))
    	{
    		Navigator.getDelegate().keyRepeated(keyCode);
    	}

    }

    /**
     * Returns whether the display is in color.
     */
    @Override
    public boolean isColor() {
	return isColor;
    }

    /**
     * Returns the width of the screen buffer.
     */
    @Override
    public int getWidth() {
	// Reads the buffer itself, so the size follows the last createScreenBuffer call rather than
	// the screenWidth field.
	return screenBuffer.getWidth();
    }

    /**
     * Returns the height of the screen buffer.
     */
    @Override
    public int getHeight() {
	return screenBuffer.getHeight();
    }

    /**
     * Returns whether the touch screen is enabled.
     */
    @Override
    public boolean hasPointerEvents() {
	return touchEnabled;
    }

    /**
     * Returns whether touch dragging is enabled.
     */
    @Override
    public boolean hasPointerMotionEvents() {
	return dragEnabled;
    }

    /**
     * Returns whether key repeat events are generated.
     */
    @Override
    public boolean hasRepeatEvents() {
	return keyRepeatEvents;
    }

    /**
     * Returns the graphics of the screen buffer.
     */
    @Override
    public Graphics getGraphics() {
	return graphics;
    }

    /**
     * Resets the screen buffer graphics.
     */
    @Override
    public void resetGraphics() {
	graphics.reset();
    }

    /**
     * Repaint daemon: redraws the screen periodically while forceRepaint is set.
     */
    @Override
    public void run() {
	Log.d(getName(), "Repaint Daemon thread start...");
	// forceRepaint is checked every 100 ms, so shutdown() ends the loop within about one sleep. After
	// more than 10 ticks without a repaint, roughly 1.1 s, it redraws clipRect, the last partial
	// area requested, not the whole screen. An interruption is printed and does not end the loop.
	while (forceRepaint) {
	    if (repaintTicks > 10) {
		// Reuses the shared clipRect; before any partial repaint its edges all hold their initial
		// values.
		surface.update(clipRect);
		repaintTicks = 0;
	    }
	    repaintTicks++;
	    try {
		Thread.sleep(100);
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Returns the key interval.
     */
    @Override
    public int getKeyInterval() {
	return keyInterval;
    }

    /**
     * Mutes the media volume.
     */
    @Override
    public void mute() {
	// currentVolume is kept so unmute() can restore it.
	muted = true;
	setVolume(0);
    }

    /**
     * Unmutes and restores the current volume.
     */
    @Override
    public void unmute() {
	muted = false;
	setVolume(currentVolume);
    }

    /**
     * Returns the current volume.
     */
    @Override
    public int getVolumeLevel() {
	return currentVolume;
    }

    /**
     * Returns the current page.
     */
    @Override
    public Page getCurrent() {
	// Every page check in this class goes through the delegate, so the device keeps no current
	// page of its own.
	return Navigator.getDelegate().getCurrent();
    }

    @Override
    public void hideNotify() {
	if (getCurrent() != null) {
		// Visibility notices go to the delegate for any page type, but only when some page is
		// current.
		Navigator.getDelegate().hideNotify();
	}
    }

    @Override
    public void showNotify() {
    	if (getCurrent() != null) {
    		Navigator.getDelegate().showNotify();
    	}

	}

    /**
     * Returns the pressed-key bit mask.
     */
    @Override
    public int getKeyStates() {
	// Bits 0 to 18 as laid out in updateKeyState, with presses setting bits and releases clearing
	// them.
	return keyState;
    }

}
