package app.ui;

public abstract class BaseViewItem extends Page {

	public BaseViewItem(String label) {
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
