/*
 * A form page that stacks elements vertically in a LinearLayout inside a ScrollView, and getView
 * returns the ScrollView. The children list and the layout's views are kept in step: every add,
 * insert, set, remove and clear touches both at the same index. Each element that is added or set
 * gets this list as its page.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import com.dravovex.host.AppController;

public class ElementList extends Screen {

	private LinearLayout layout;
	private ScrollView scroll;
	private List children;
	private SelectionListener listener;

	public ElementList(String name) {
		this(name, null);
	}

	public ElementList(String name, Element[] items) {
		super(name);
		setType(TYPE_FORM);

		// The layout is created before the items loop because addElement adds each item's view to
		// it.
		layout = new LinearLayout(AppController.getInstance().getPlatform().getActivity());
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		children = new ArrayList();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				addElement(items[i]);
			}
		}
		// The scroll view wraps the finished layout, and the list is shown only through it.
		scroll = new ScrollView(AppController.getInstance().getPlatform().getActivity());
		scroll.addView(layout);
		scroll.setVerticalScrollBarEnabled(true);
		scroll.setVerticalFadingEdgeEnabled(false);
	}

	public void removeAll() {
		children.clear();
		layout.removeAllViews();
	}

	public int addImage(Image image) {
		// A null image is rejected before any item is created.
		if (image == null) {
			throw new NullPointerException();
		}
		return addElement(new ImageItem("", image, 0, null));
	}

	/**
	 * Returns the new element's index; for example, it returns 2 when two elements were already
	 * present. The element's view fills the width and wraps its height.
	 */
	public int addElement(Element el) {
		boolean ok = children.add(el);
		if (!ok) {
			throw new IllegalStateException();
		}
		el.page = this;
		layout.addView(el.asView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return children.size() - 1;
	}

	public SelectionListener getSelectionListener() {
		return listener;
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public Element getElement(int index) {
		return (Element) children.get(index);
	}

	/**
	 * The text is wrapped in an ActionTextItem with an empty label, and null text is refused
	 * before any item is made.
	 */
	public int addText(String text) {
		if (text == null) {
			throw new NullPointerException();
		}
		return addElement(new ActionTextItem("", text));
	}

	/**
	 * The new view is inserted at index, which pushes the old view to index + 1, where it is then
	 * removed. The index must already exist in both the list and the layout.
	 */
	public void setElement(int index, Element el) {
		children.set(index, el);
		el.page = this;
		layout.addView(el.asView(), index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.removeViewAt(index + 1);
	}

	/**
	 * Removing from the list and the layout at the same index keeps the later indexes matching.
	 */
	public void removeAt(int index) {
		children.remove(index);
		layout.removeViewAt(index);
	}

	public void insertElement(int index, Element el) {
		children.add(index, el);
		el.page = this;
		layout.addView(el.asView(), index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public int size() {
		return children.size();
	}

	@Override
	public View getView() {
		return getScrollView();
	}

	public ScrollView getScrollView() {
		return scroll;
	}
}
