/*
 * Shows a list of text choices, each with an optional image, as a ListView or, in spinner mode, as
 * a Spinner. Two ArrayAdapters hold the labels and the images at matching indexes; only the label
 * adapter backs the view, and add, insert, remove and clear all update both so the indexes stay
 * aligned. Selection reads and writes go to whichever widget the mode created, and the other
 * widget field stays null. Changes are reported through an ItemChangeListener, installed as the
 * spinner's selection listener or as the list's click listener.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.dravovex.host.AppController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChoiceItem extends Element implements SelectionModel {
	
	/**
	 * MODE_SPINNER picks the Spinner; every other value picks the ListView.
	 */
	private int mode;
	private ListView listView;
	private Spinner spinner;
	private ArrayAdapter labels;
	private ArrayAdapter imageAdapter;
	/**
	 * The adapters' backing lists: removeItem edits them directly and then notifies the label
	 * adapter.
	 */
	private List labelList, imageList;

	public ChoiceItem(String title, int mode) {
		this(title, mode, null, null);
	}

	public ChoiceItem(String title, int mode, String[] items,
			Image[] images) {
		super(title);
		this.mode = mode;
		Activity activity = AppController.getInstance().getPlatform().getActivity();
		// A null items array becomes empty and null images one null entry per item, so both
		// adapters start with the same rows.
		if (items == null)
			items = new String[0];
		if (images == null)
			images = new Image[items.length];
		// Copied into ArrayLists because Arrays.asList returns a fixed-size list, on which the
		// adapters' add, insert and remove would throw UnsupportedOperationException.
		labelList = new ArrayList();
		labelList.addAll(Arrays.asList(items));
		imageList = new ArrayList();
		imageList.addAll(Arrays.asList(images));
		labels = new ArrayAdapter(activity, layoutForMode(mode),
				labelList);
		// Only labels is shown in a view; imageAdapter stores the images at matching indexes.
		labels.setNotifyOnChange(true);
		// Given a row layout only because the constructor requires one; this adapter is never
		// attached to a view.
		imageAdapter = new ArrayAdapter(activity, layoutForMode(mode),
				imageList);
		
		if (mode == SelectionModel.MODE_SPINNER) {
			spinner = new Spinner(activity);
			spinner.setAdapter(labels);
			spinner.setOnItemSelectedListener(new ItemChangeListener(this));
			
		}
		else {
			// As tall as all its rows, so that a form's scroll view shows each one.
			listView = new ListView(activity) {
				@Override
				protected void onMeasure(int widthSpec, int heightSpec) {
					// Integer.MAX_VALUE >> 2 is 536870911, small enough for MeasureSpec's size
					// bits, so AT_MOST with it lets the list measure to the full height of all its
					// rows.
					super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
				}
			};
			
			listView.setAdapter(labels);
			listView.setBackgroundColor(Color.BLACK);
			listView.setChoiceMode(choiceModeFor(mode));
			listView.setOnItemClickListener(new ItemChangeListener(this));
		} 
	}
	
	/**
	 * Maps the mode to a built-in row layout; MODE_LIST and unknown values get simple_list_item_1,
	 * which shows no check mark.
	 */
	private int layoutForMode(int mode) {
		int layoutId;
		switch (mode) {
		case SelectionModel.MODE_SINGLE:
			layoutId = android.R.layout.simple_list_item_single_choice;
			break;
		case SelectionModel.MODE_MULTIPLE:
			layoutId = android.R.layout.simple_list_item_multiple_choice;
			break;
		case SelectionModel.MODE_SPINNER:
			layoutId = android.R.layout.simple_spinner_item;
			break;
		default:
			layoutId = android.R.layout.simple_list_item_1;
			break;
		}
		return layoutId;
	}
	
	/**
	 * MODE_LIST and unknown values get CHOICE_MODE_NONE, so rows are not kept as checked.
	 */
	private int choiceModeFor(int mode) {
		int choiceMode;
		switch (mode) {
		case SelectionModel.MODE_SINGLE:
			choiceMode = ListView.CHOICE_MODE_SINGLE;
			break;
		case SelectionModel.MODE_MULTIPLE:
			choiceMode = ListView.CHOICE_MODE_MULTIPLE;
			break;
		default:
			choiceMode = ListView.CHOICE_MODE_NONE;
			break;
		}
		return choiceMode;
	}

	@Override
	public int addItem(String text, Image image) {
		// A null text adds nothing; a null image is kept with its text, so both adapters stay in step.
		if (text != null) {
			labels.add(text);
			imageAdapter.add(image);
		}
		// Returns the count after the call: with 3 items, adding "x" returns 4, while adding a
		// null text returns 3.
		return labels.getCount();
	}

	@Override
	public int readSelection(boolean[] selected) {
		// The array may be shorter than the list: with 5 items and an array of 3, rows 0 to 2 are
		// read and 3 is returned. A longer array throws before anything is written.
		if (selected.length > labels.getCount())
			throw new IllegalArgumentException();
		for (int index = 0; index < selected.length; index++)
			selected[index] = isChecked(index);
		return selected.length;
	}

	@Override
	public void clear() {
		labels.clear();
		imageAdapter.clear();
	}

	@Override
	public void removeItem(int index) {
		// Removal is by index from the adapters' own lists, so equal labels or images stay in place.
		labelList.remove(index);
		imageList.remove(index);
		// Only the label adapter is notified, since it alone backs a view.
		labels.notifyDataSetChanged();
	}

	@Override
	public void setFont(int index, Font font) {
	}

	@Override
	public void insertItem(int index, String text, Image image) {
		// Later rows shift up by one in both adapters; the index must lie between 0 and the
		// current count.
		labels.insert(text, index);
		imageAdapter.insert(image, index);
	}

	@Override
	public void setChecked(int index, boolean checked) {
		// In spinner mode the checked flag is ignored and the index simply becomes the selection.
		if (mode == SelectionModel.MODE_SPINNER)
			spinner.setSelection(index);
		else
			listView.setItemChecked(index, checked);
	}

	@Override
	public int getMode() {
		return 0;
	}

	@Override
	public Font getFont(int index) {
		// Returns Font.getDefaultFont() for any index.
		return Font.getDefaultFont();
	}

	@Override
	public void replaceItem(int index, String text, Image image) {
		// Inserting first pushes the old row to index + 1, which is then removed: [a, b, c] with
		// (1, "X") becomes [a, X, b, c] and then [a, X, c].
		insertItem(index, text, image);
		removeItem(index + 1);
	}

	@Override
	public void setSelectedFrom(boolean[] selected) {
		// In list modes every flag is applied, so a false entry unchecks its row.
		if (selected.length > labels.getCount())
			throw new IllegalArgumentException();
		// In spinner mode only a true flag is taken, as the selection.
		for (int index = 0; index < selected.length; index++)
			if (mode != SelectionModel.MODE_SPINNER || selected[index])
				setChecked(index, selected[index]);

	}

	@Override
	public int getSelectedIndex() {
		// Stays -1 when no row is checked; in multiple mode the loop is skipped, so use isChecked
		// or readSelection there.
		int result = -1;
		if (mode == SelectionModel.MODE_SPINNER)
			result = spinner.getSelectedItemPosition();
		else if (mode != SelectionModel.MODE_MULTIPLE)
			for (int i = 0; i < listView.getCount(); i++) {
				if (listView.isItemChecked(i)) {
					result = i;
					break;
				}
			}
		return result;
	}

	@Override
	public Image getImage(int index) {
		// A row added without an image gives null here.
		return (Image) imageAdapter.getItem(index);
	}

	@Override
	public int getCount() {
		return labels.getCount();
	}

	@Override
	public String getItemText(int index) {
		return (String) labels.getItem(index);
	}

	@Override
	public View asView() {
		// Returns whichever of the two widgets this mode created.
		return mode == SelectionModel.MODE_SPINNER ? spinner : listView;
	}

	@Override
	public boolean isChecked(int index) {
		// In spinner mode exactly one index reads as checked: the current selection.
		return mode == SelectionModel.MODE_SPINNER ? index == spinner
				.getSelectedItemPosition() : listView.isItemChecked(index);

	}

	@Override
	public void highlight(int index) {
	}

}
