package app.ui;

import com.app.engine.DisplayAccess;

/**
 * Translates DisplayAccess calls into callbacks on Navigator.current.
 */
public final class NavigatorDelegate implements DisplayAccess {
	Navigator navigator;

	NavigatorDelegate(Navigator navigator) {
		this.navigator = navigator;
	}

	@Override
	public void showNotify() {
		try {
			// showNotify resumes the current page and hideNotify suspends it. Exceptions from
			// either are swallowed.
			if (isCanvasCurrent()) {
				Navigator.current.onResume();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void repaint() {
		if (isCanvasCurrent()) {
			Navigator.INSTANCE.repaint((Canvas) getCurrent());
		}
	}

	@Override
	public void hideNotify() {
		try {
			if (isCanvasCurrent()) {
				Navigator.current.onSuspend();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public Navigator getNavigator() {
		return navigator;
	}

	@Override
	public void setCurrent(Page page) {
		getNavigator().setPage(page);
	}

	@Override
	public Page getCurrent() {
		return Navigator.current;
	}

	@Override
	public void commandAction(Command command) {
		if (Navigator.current != null && Navigator.current.getDispatcher() != null) {
			Navigator.current.getDispatcher().onAction(command, Navigator.current);
		}
	}

	@Override
	public void keyPressed(int keyCode) {
		// Exceptions here are swallowed, including a failed cast, so a page that is not a
		// Canvas is ignored.
		try {
			((Canvas) Navigator.current).onKeyDown(keyCode);
		} catch(Exception e) {}
	}

	/**
	 * True only for a canvas or game canvas; forms, text boxes and alerts are excluded.
	 */
	private boolean isCanvasCurrent() {
		return Navigator.current != null &&
			(Navigator.current.getType() == Page.TYPE_CANVAS || Navigator.current.getType() == Page.TYPE_GAME_CANVAS);
	}

	@Override
	public void keyRepeated(int keyCode) {
		try {
			((Canvas) Navigator.current).onKeyRepeat(keyCode);
		} catch(Exception e) {
		}
	}

	@Override
	public void setPosition(int x, int y) {
		try {
			((Canvas) Navigator.current).onScroll(x, y);
		} catch(Exception e) {
		}
	}

	@Override
	public void setSize(int width, int height) {
		try {
			((Canvas) Navigator.current).onMeasure(width, height);
		} catch(Exception e) {
		}
	}

	@Override
	public void keyReleased(int keyCode) {
		try {
			((Canvas) Navigator.current).onKeyUp(keyCode);
		} catch(Exception e) {
		}
	}

	@Override
	public void paint(Graphics graphics) {
		if (isCanvasCurrent()) {
			((Canvas) Navigator.current).paint(graphics);
		}
	}

	@Override
	public void sizeChanged(int width, int height) {
		if (isCanvasCurrent()) {
			getCurrent().onLayout(width, height);
		}
	}

	/**
	 * pointerPressed, pointerDragged, pointerReleased and drawPolygon have no null check and no
	 * try. A null current page or a page that is not a Canvas throws to the caller.
	 */
	@Override
	public void pointerPressed(int x, int y) {
		((Canvas) Navigator.current).onPress(x, y);
	}

	@Override
	public void pointerDragged(int x, int y) {
		((Canvas) Navigator.current).onDrag(x, y);
	}

	@Override
	public void pointerReleased(int x, int y) {
		((Canvas) Navigator.current).onRelease(x, y);
	}

	@Override
	public void translate(int dx, int dy) {
		try {
			((Canvas) Navigator.current).onTranslate(dx, dy);
		} catch(Exception e) {
		}
	}

	@Override
	public void drawPolygon(int role, int[] first, int[] second) {
		((Canvas) Navigator.current).onPermissionsResult(role, first, second);
	}
}
