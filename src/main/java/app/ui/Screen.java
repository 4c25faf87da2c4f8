/*
 * Base for full-screen pages; invalidateView asks the page's view, if there is one, to redraw.
 */
package app.ui;

public abstract class Screen extends Page {

	public Screen(String label) {
		super(label);
	}

	/**
	 * postInvalidate can be called from any thread; nothing happens while getView returns null.
	 */
	void invalidateView() {
		if (getView() != null) {
			getView().postInvalidate();
		}
	}

}
