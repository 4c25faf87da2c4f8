/*
 * Holds one static current page and switches it for the app, as the single instance that attach
 * hands out. setPage makes a non-alert page current, gives it this navigator and resumes it, then
 * asks the device to show the page, alerts included. repaint and repaintRegion redraw the current
 * canvas into the device graphics and flush it. Most other methods pass straight through to
 * DeviceLoader.device, and NavigatorDelegate reads current directly to route engine events.
 */
package app.ui;

import android.util.Log;
import app.midlet.MidletBase;
import com.app.engine.DisplayAccess;
import com.dravovex.host.DeviceLoader;

public class Navigator {
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;

	public static final int ROLE_0 = 0;
	public static final int ROLE_1 = 1;
	public static final int ROLE_2 = 2;
	public static final int ROLE_3 = 3;
	public static final int ROLE_4 = 4;
	public static final int ROLE_5 = 5;

	private static NavigatorDelegate delegate = null;
	/**
	 * Static fields are initialized in text order: delegate is set to null first, then this
	 * constructor replaces it. If the order were reversed, the null would overwrite the delegate.
	 */
	final static Navigator INSTANCE = new Navigator();
	/**
	 * Shared with NavigatorDelegate, which reads it for each event it routes.
	 */
	static Page current = null;
	private boolean repainting;

	private Navigator() {
		delegate = new NavigatorDelegate(this);
	}

	/**
	 * Only the current page is drawn. The repainting flag turns nested requests made during
	 * paint into no-ops.
	 */
	protected void repaint(Canvas canvas) {
		if (canvas == current) {
			if (DeviceLoader.device != null && !repainting) {
				// The shared device graphics is reset so that state left by an earlier paint does
				// not carry over.
				DeviceLoader.device.getGraphics().reset();
				repainting = true;
				try {
					canvas.paint(DeviceLoader.device.getGraphics());
				} catch (Exception e) {
					// Exceptions from paint are logged, so they skip neither clearing the flag nor
					// the flush below.
					Log.w("Repaint", e);
				}
				repainting = false;
				DeviceLoader.device.repaint();
			}
		}
	}

	protected void repaintRegion(Canvas canvas, int x, int y, int width, int height) {
		if (canvas == current) {
			if (DeviceLoader.device != null && !repainting) {
				DeviceLoader.device.getGraphics().reset();
				repainting = true;
				try {
					canvas.paint(DeviceLoader.device.getGraphics());
				} catch (Exception e) {
					Log.w("Repaint", e);
				}
				repainting = false;
				// The whole canvas is rebuilt, but only the given region is flushed.
				DeviceLoader.device.repaint(x, y, width, height);
			}
		}
	}

	public void open(Alert alert, Page next) {
		setPage(next);
	}

	public void setPage(Page page) {
		// Passing the page that is already current, or null, does nothing.
		if (page != current && page != null) {
			if (page.getType() != Page.TYPE_ALERT) {
				// The old page loses its navigator, so its isActive turns false.
				if (current != null && current.isActive()) {
					current.navigator = null;
				}
				current = page;
				current.navigator = this;
				current.onResume();
			}
			// An alert is still shown, but it does not become current and does not get
			// onResume.
			DeviceLoader.device.setCurrent(page);
		}
	}

	public void showElement(Element element) {
		setPage(element.getPage());
	}

	public void post(Runnable runnable) {
		DeviceLoader.device.callSerially(runnable);
	}

	public static DisplayAccess getDelegate() {
		return delegate;
	}

	boolean isCurrent(Page page) {
		return current != null && current == page;
	}

	protected void onRefresh() {
		DeviceLoader.device.serviceRepaints();
	}

	public boolean vibrate(int duration) {
		return DeviceLoader.device.vibrate(duration);
	}

	public int getMetric(int metric) {
		switch (metric) {
		default:
			return 0;
		}
	}

	public Page getCurrent() {
		return current;
	}

	public int getDimension(int dimension) {
		switch (dimension) {
		default:
			return 0;
		}
	}

	public boolean hasFeature(int features) {
		switch (features) {
		default:
			return false;
		}
	}

	/**
	 * Registers the delegate with the midlet's access so that engine callbacks reach this
	 * navigator's pages.
	 */
	public static Navigator attach(MidletBase midlet) {
		midlet.getAccess().setDisplayAccess(delegate);
		return Navigator.INSTANCE;
	}

	public int getScreenHeight() {
		return DeviceLoader.device.getHeight();
	}

	public int getScreenWidth() {
		return DeviceLoader.device.getWidth();
	}

	public int boolToInt(boolean flag) {
		return flag ? 1 : 0;
	}

	/**
	 * Layer types 0, 3 and 5 give 0xFFFFFF, and every other value gives 0.
	 */
	public int toColorMask(int layerType) {
		switch (layerType) {
		case 0:
		case 3:
		case 5: {
			return 0xFFFFFF;
		}
		default: {
			return 0;
		}
		}
	}

	public boolean isTouchActive() {
		return DeviceLoader.device.hasPointerEvents();
	}
}
