package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dravovex.host.DeviceLoader;

/**
 * Every draw is passed to the owning BaseView, which paints through its own graphics wrapper.
 * Keys (by their device code, as on the screen's surface) and taps go to the owner while the view
 * has the focus; a tap gives it the focus.
 */
class CanvasView extends View {
	final BaseView owner;

	public CanvasView(BaseView owner, Context context) {
		super(context);
		this.owner = owner;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		owner.draw(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return key(keyCode, true) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return key(keyCode, false) || super.onKeyUp(keyCode, event);
	}

	/**
	 * Back and unmapped keys are not the item's.
	 */
	private boolean key(int keyCode, boolean down) {
		int code = keyCode == KeyEvent.KEYCODE_BACK ? 0 : DeviceLoader.device.getDeviceKeyCode(keyCode);
		if (code != 0 && down) {
			owner.onKeyDown(code);
		} else if (code != 0) {
			owner.onKeyUp(code);
		}
		return code != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			requestFocus();
			owner.onPress((int) event.getX(), (int) event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			owner.onDrag((int) event.getX(), (int) event.getY());
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
