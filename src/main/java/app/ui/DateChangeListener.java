/*
 * Copies the date a DatePicker reports into the panel, shows it after the title, and has the panel
 * rebuild its date.
 */
package app.ui;

import android.widget.DatePicker;

class DateChangeListener implements DatePicker.OnDateChangedListener {
	final DateTimePanel panel;

	DateChangeListener(DateTimePanel panel) {
		this.panel = panel;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		panel.year = year;
		panel.month = month;
		panel.day = day;
		// month is zero-based, so March arrives as 2 and is shown as 3.
		panel.label.setText(new StringBuilder(String.valueOf(panel.title)).append(panel.year)
				.append("/").append(panel.month + 1).append("/").append(panel.day).toString());
		panel.picked();
	}
}
