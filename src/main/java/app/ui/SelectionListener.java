/*
 * Receives the changed item itself, so one listener can serve many items.
 */
package app.ui;

/**
 * Told when the user changes an item of a form.
 */
public interface SelectionListener {
	void onItemChanged(Element item);
}
