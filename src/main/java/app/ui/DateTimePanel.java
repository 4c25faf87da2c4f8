/*
 * Builds a black vertical layout holding a title label and, depending on the mode, a date picker,
 * a time picker or both, with the fields seeded from the current time. Each picker's listener
 * writes the picked values into the package fields year through minute, rewrites the label and
 * calls picked. picked turns those fields into the stored Date and notifies the form. getDate
 * gives null until a picker changes or setDate is called.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import com.dravovex.host.AppController;

public class DateTimePanel extends Element {
	/**
	 * These are bit values, and MODE_BOTH is 1 | 2 = 3; init's switch matches a mode whole, not
	 * bit by bit.
	 */
	public static final int MODE_DATE = 1 << 0;
	public static final int MODE_TIME = 1 << 1;
	public static final int MODE_BOTH = MODE_DATE | MODE_TIME;

	private LinearLayout layout;
	private Calendar calendar;
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * month is zero-based, as Calendar gives it and as DatePicker reports it.
	 */
	int year, month, day;
	int hour, minute;
	TextView label;
	String title;
	private int mode;
	private Date date;

	/**
	 * Field initializers run before the constructor body, so both listeners already exist when
	 * init attaches them.
	 */
	DatePicker.OnDateChangedListener dateListener = new DateChangeListener(this);
	TimePicker.OnTimeChangedListener timeListener = new TimeChangeListener(this);

	public DateTimePanel(String name, int mode) {
		super(name);
		init(name, mode);
	}

	public DateTimePanel(String name, int mode, TimeZone timezone) {
		super(name);
		init(name, mode);
	}

	public LinearLayout getLayout() {
		return layout;
	}

	/**
	 * Only the field changes; the pickers that init added stay as they are.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void init(String name, int mode) {
		title = name;
		this.mode = mode;
		Activity activity = AppController.getInstance().getPlatform().getActivity();
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		layout = new LinearLayout(activity);
		layout.setBackgroundColor(Color.BLACK);
		layout.setOrientation(LinearLayout.VERTICAL);

		label = new TextView(activity);
		label.setText(name);
		layout.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		datePicker = new DatePicker(activity);
		timePicker = new TimePicker(activity);
		timePicker.setOnTimeChangedListener(timeListener);
		datePicker.init(year, month, day, dateListener);

		// A mode other than the three constants adds no picker and leaves just the label.
		switch (mode) {
		case MODE_BOTH: {
			layout.addView(datePicker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(timePicker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			break;
		}
		case MODE_DATE: {
			layout.addView(datePicker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			break;
		}
		case MODE_TIME: {
			layout.addView(timePicker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			break;
		}
		}
	}

	/**
	 * The date is only stored. It is not pushed to the pickers; a picker change replaces it.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * The pickers' date and time become the date, and the form is told.
	 */
	void picked() {
		// Seconds and milliseconds are not set here, so they keep the values the calendar took in
		// init.
		calendar.set(year, month, day, hour, minute);
		date = calendar.getTime();
		notifyChanged();
	}

	public Date getDate() {
		return this.date;
	}

	public int getMode() {
		return this.mode;
	}

	@Override
	public View asView() {
		return getLayout();
	}
}
