/*
 * Abstract base for items drawn by hand. Each item owns a CanvasView that passes every Android
 * draw back to draw, which wraps the canvas in a Graphics and calls the subclass's paint. The view
 * also forwards keys, presses and drags to the on* hooks here, and focus loss returns through
 * onFocusChange to onFocusLost. Subclasses supply paint, measuring and minimum sizes, and getView
 * copies the minimums onto the view each time it is fetched.
 */
package app.ui;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.evrarex.runtime.platform.droid.impl.AndroidDisplayGraphics;
import com.dravovex.host.AppController;
import com.dravovex.host.DeviceLoader;

public abstract class BaseView extends Element implements View.OnFocusChangeListener {
	/**
	 * Single-bit values from 1 to 128, so several can be OR-ed into one int and tested with &.
	 */
	protected static final int FLAG_NONE = 0;
	protected static final int FLAG_1 = (1 << 0);
	protected static final int FLAG_2 = (1 << 1);
	protected static final int FLAG_4 = (1 << 2);
	protected static final int FLAG_8 = (1 << 3);
	protected static final int FLAG_16 = (1 << 4);
	protected static final int FLAG_32 = (1 << 5);
	protected static final int FLAG_64 = (1 << 6);
	protected static final int FLAG_128 = (1 << 7);

	private CanvasView view;

	public BaseView(String name) {
		super(name);
		// The view is built against the platform's activity, so the controller must already have
		// its platform when an item is created.
		view = new CanvasView(this, AppController.getInstance().getPlatform().getActivity());

		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Registering this item as the listener is what routes the view's focus loss to
		// onFocusLost.
		view.setOnFocusChangeListener(this);
	}

	protected void onResize(int width, int height) {
	}

	protected final void invalidate() {
		// postInvalidate only schedules a redraw, so these two may be called from any thread, and
		// draw runs later on the UI thread.
		view.postInvalidate();
	}

	protected final void invalidateRect(int x, int y, int width, int height) {
		// Width and height become the right and bottom edges: (10, 20, 30, 40) invalidates from
		// (10, 20) to (40, 60).
		view.postInvalidate(x, y, x + width, y + height);
	}

	protected final int getMode() {
		return 0;
	}

	protected void onSetMode(int mode) {
	}

	public void draw(Canvas canvas) {
		// A graphics wrapper for each canvas drawn (the view may be drawn into several), reset to
		// the default font and clipped to the item; the canvas's own state is restored after.
		int saved = canvas.save();
		Graphics graphics = new AndroidDisplayGraphics(canvas);
		graphics.reset();
		graphics.setClip(0, 0, view.getWidth(), view.getHeight());
		paint(graphics, view.getWidth(), view.getHeight());
		canvas.restoreToCount(saved);
	}

	@Override
	public View asView() {
		return getView();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only loss of focus on this item's own view is passed on; gaining focus triggers nothing.
		if (v == view && !hasFocus)
			onFocusLost();
	}

	/**
	 * This method is called when this component loses focus.
	 */
	protected void onFocusLost() {
	}

	protected abstract void paint(Graphics g, int width, int height);

	protected abstract int measureWidth(int widthMeasureSpec);

	protected abstract int measureHeight(int heightMeasureSpec);

	protected abstract int getMinWidth();

	protected abstract int getMinHeight();

	public int getGameAction(int keyCode) {
		// Zero and negative key codes give 0 without asking the device.
		return keyCode > 0 ? DeviceLoader.device.getGameAction(keyCode) : 0;
	}

	/**
	 * The minimum sizes are read from the subclass on every call, so a changed getMinWidth or
	 * getMinHeight takes effect the next time the view is fetched.
	 */
	public CanvasView getView() {
		int minHeight = getMinHeight();
		int minWidth = getMinWidth();

		view.setMinimumHeight(minHeight);
		view.setMinimumWidth(minWidth);

		return view;
	}

	protected boolean handleEvent(int id, int x, int y, int[] rs) {
		return true;
	}

	protected void onAttach() {
	}

	protected void onDrag(int x, int y) {
	}

	protected void onHide() {
	}

	protected void onKeyDown(int keyCode) {
	}

	protected void onKeyUp(int keyCode) {
	}

	protected void onPress(int x, int y) {
	}
}
