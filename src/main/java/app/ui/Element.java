/*
 * Base for form items, each supplying its Android view through asView. The containing ElementList
 * is held in page and provides the SelectionListener that notifyChanged reports to.
 */
package app.ui;

import android.view.View;

/**
 * An item of a form. Its default command and item listener fire when the item is clicked.
 */
public abstract class Element extends Page {
	Command defaultCommand;
	private ActionListener actionListener;
	ElementList page;

	public Element(String label) {
		super(label);
	}

	public abstract View asView();

	/** The form the item is in. */
	public Page getPage() {
		return page;
	}

	/** Tells the form's SelectionListener that the user changed this item. */
	void notifyChanged() {
		// Nothing is reported while the item is outside a list or the list has no listener.
		if (page != null && page.getSelectionListener() != null) {
			page.getSelectionListener().onItemChanged(this);
		}
	}

	public void setDefaultCommand(Command command) {
		defaultCommand = command;
	}

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	public ActionListener getActionListener() {
		return actionListener;
	}
}
