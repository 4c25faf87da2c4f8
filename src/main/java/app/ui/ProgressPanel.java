/*
 * Builds a labelled vertical layout with one progress widget chosen by the constructor. It is a
 * SeekBar when seekable, a spinner when max is INDETERMINATE, and a horizontal bar otherwise. The
 * type argument serves both as the spinner kind and as the starting value. setProgress keeps the
 * stored value in step with whichever bar exists, and clicks on the horizontal bar reach the item
 * listener through ProgressClickListener.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravovex.host.AppController;

public class ProgressPanel extends Element {

	public static final int KIND_DEFAULT = 0;
	public static final int KIND_SMALL = 2;
	public static final int KIND_LARGE = 1;
	public static final int KIND_BAR = 3;
	/**
	 * Passed as max, not as a kind, to ask for a spinner.
	 */
	public static final int INDETERMINATE = -1;

	private LinearLayout layout;
	private int progress;
	private int max;
	private ProgressBar progressBar;
	private TextView label;
	private SeekBar seekBar;
	private boolean seekable;

	public ProgressPanel(String name, boolean seekable, int max, int type) {
		super(name);
		this.seekable = seekable;
		this.max = max;
		// type is also the starting value, which the widgets below show.
		this.progress = type;
		Activity activity = AppController.getInstance().getPlatform().getActivity();
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		label = new TextView(activity);
		label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		label.setTextAppearance(label.getContext(), android.R.style.TextAppearance_Large);
		label.setText(name);
		layout.addView(label);

		// The seekable check comes first, so a seekable panel never gets a spinner, whatever its
		// max.
		if (seekable) {
			seekBar = new SeekBar(activity, null, android.R.attr.seekBarStyle);
			if (max == 0) {
				// When max is 0, the screen's pixel width, which the layout fills, is used as the range.
				seekBar.setMax(activity.getResources().getDisplayMetrics().widthPixels);
			} else {
				seekBar.setMax(max);
			}
			seekBar.setProgress(type);
			// User changes to the seek bar go to an ItemChangeListener that holds this panel.
			seekBar.setOnSeekBarChangeListener(new ItemChangeListener(this));

			layout.addView(seekBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (max == INDETERMINATE) {
			// With an INDETERMINATE max, KIND_LARGE gives a large spinner and KIND_SMALL a
			// default-style bar. Any other type adds only the label and leaves progressBar null.
			if (type == KIND_LARGE) {
				progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
				progressBar.setIndeterminate(true);
				layout.addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (type == KIND_SMALL) {
				progressBar = new ProgressBar(activity);
				layout.addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		} else {
			progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);

			progressBar.setMinimumWidth(1);
			// This is the same rule as for the seek bar: with max 0 on a screen 720 pixels wide,
			// the range is 0 to 720.
			if (max == 0) {
				progressBar.setMax(activity.getResources().getDisplayMetrics().widthPixels);
			} else {
				progressBar.setMax(max);
			}
			progressBar.incrementProgressBy(1);
			progressBar.setProgress(type);
			// Only this horizontal bar gets the click listener; seek bars and spinners do not.
			progressBar.setOnClickListener(new ProgressClickListener(this));
			layout.addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public LinearLayout getLayout() {
		return layout;
	}

	/**
	 * Either bar may be null, depending on which constructor branch ran, hence the checks.
	 * postInvalidate schedules the redraw rather than drawing now.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		if (progressBar != null)
			progressBar.setProgress(progress);
		if (seekBar != null)
			seekBar.setProgress(progress);
		layout.postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Only the field changes; a bar keeps the range set in the constructor.
	 */
	public void setMax(int max) {
		this.max = max;
	}

	public int getMax() {
		return max;
	}

	public boolean isSeekable() {
		return seekable;
	}

	@Override
	public View asView() {
		return getLayout();
	}
}
