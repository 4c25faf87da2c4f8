package app.ui;

import com.app.engine.Renderer;

/**
 * Translates Renderer calls into callbacks on Navigator.current.
 */
public final class NavigatorDelegate implements Renderer {
	Navigator navigator;

	NavigatorDelegate(Navigator n) {
		navigator = n;
	}

	@Override
	public void flush() {
		try {
			// flush resumes the current page and clear suspends it. Exceptions from either are
			// swallowed.
			if (isPageActive()) {
				Page current = Navigator.current;
				current.onResume();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void reset() {
		if (isPageActive()) {
			Navigator.INSTANCE.repaint((BaseComponent) getRenderTarget());
		}
	}

	@Override
	public void clear() {
		try {
			if (isPageActive()) {
				Page current = Navigator.current;
				current.onSuspend();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public Navigator getCanvas() {
		return navigator;
	}

	@Override
	public void setRenderTarget(Page page) {
		getCanvas().setPage(page);
	}

	@Override
	public Page getRenderTarget() {
		return Navigator.current;
	}

	@Override
	public void setPaint(Command layer) {
		if (Navigator.current != null && Navigator.current.getDispatcher() != null) {
			Navigator.current.getDispatcher().onAction(layer, Navigator.current);
		}
	}

	@Override
	public void setColor(int color) {
		// Exceptions here are swallowed, including a failed cast, so a page that is not a
		// BaseComponent is ignored.
		try {
			((BaseComponent) Navigator.current).onKeyDown(color);
		} catch(Exception e) {}
	}

	/**
	 * Here "active" means CREATED or STARTED only. RESUMED and later states are excluded.
	 */
	private boolean isPageActive() {
		return Navigator.current != null &&
			(Navigator.current.getState() == Page.STATE_CREATED || Navigator.current.getState() == Page.STATE_STARTED);
	}

	@Override
	public void setAlpha(int alpha) {
		try {
			((BaseComponent) Navigator.current).onKeyRepeat(alpha);
		} catch(Exception e) {
		}
	}

	@Override
	public void setPosition(int x, int y) {
		try {
			((BaseComponent) Navigator.current).onScroll(x, y);
		} catch(Exception e) {
		}
	}

	@Override
	public void setSize(int width, int height) {
		try {
			((BaseComponent) Navigator.current).onMeasure(width, height);
		} catch(Exception e) {
		}
	}

	@Override
	public void setStyle(int color) {
		try {
			((BaseComponent) Navigator.current).onSelected(color);
		} catch(Exception e) {
		}
	}

	@Override
	public void setTransform(Graphics graphics) {
		if (isPageActive()) {
			((BaseComponent) Navigator.current).onBuild(graphics);
		}
	}

	@Override
	public void drawLine(int width, int height) {
		if (isPageActive()) {
			getRenderTarget().onLayout(width, height);
		}
	}

	/**
	 * scale, drawRect, drawPoint and drawPolygon have no null check and no try. A null current
	 * page or a page that is not a BaseComponent throws to the caller.
	 */
	@Override
	public void scale(int x, int y) {
		((BaseComponent) Navigator.current).onMove(x, y);
	}

	@Override
	public void drawRect(int x, int y) {
		((BaseComponent) Navigator.current).onDrag(x, y);
	}

	@Override
	public void drawPoint(int x, int y) {
		((BaseComponent) Navigator.current).onResize(x, y);
	}

	@Override
	public void translate(int dx, int dy) {
		try {
			((BaseComponent) Navigator.current).onTranslate(dx, dy);
		} catch(Exception e) {
		}
	}

	@Override
	public void drawPolygon(int role, int[] first, int[] second) {
		((BaseComponent) Navigator.current).onPermissionsResult(role, first, second);
	}
}
