/*
 * One listener object serves an item for every kind of widget it may own, and each handler ends in
 * owner.notifyChanged, which is how the form learns of a user change. Text reports after each edit
 * and list clicks report every time, but spinner selections report only on a new position.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

/**
 * Tells an item's form of the user's changes: text typed, a row chosen, a seek bar moved (whose
 * position becomes the gauge's value).
 */
class ItemChangeListener implements TextWatcher, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {
	final Element owner;
	/**
	 * Last spinner position reported; it starts at 0, the same as the first row a spinner reports
	 * when laid out.
	 */
	private int selected;

	ItemChangeListener(Element owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable text) {
		owner.notifyChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.notifyChanged();
	}

	/**
	 * A spinner says its first row is selected when first laid out; only changes are told.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (position != selected) {
			selected = position;
			owner.notifyChanged();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Moves made in code are skipped, so only user drags reach the panel; the owner must then
		// be a ProgressPanel.
		if (fromUser) {
			((ProgressPanel) owner).setProgress(progress);
			owner.notifyChanged();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
