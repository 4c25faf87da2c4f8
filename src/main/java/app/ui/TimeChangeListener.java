/*
 * Copies the hour and minute a TimePicker reports into the panel, shows them after the title, and
 * has the panel rebuild its date.
 */
package app.ui;

import android.widget.TimePicker;

class TimeChangeListener implements TimePicker.OnTimeChangedListener {
	final DateTimePanel panel;

	TimeChangeListener(DateTimePanel panel) {
		this.panel = panel;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hour, int minute) {
		panel.hour = hour;
		panel.minute = minute;
		// The numbers are not padded, so 9 hours 5 minutes shows as 9:5.
		panel.label.setText(new StringBuilder(String.valueOf(panel.title)).append(panel.hour)
				.append(":").append(panel.minute).toString());
		panel.picked();
	}
}
