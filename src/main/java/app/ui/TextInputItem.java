/*
 * A titled text-entry item: a black vertical layout with a title TextView above an EditText. The
 * EditText is built by EditTextInitializer on the platform handler's thread, at once if the
 * constructor already runs there and otherwise as a queued task, and every value method reads or
 * writes that field. Edits such as deleteRange and replaceChar slice the current string and write
 * the whole result back through setValue.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.host.AppController;

public class TextInputItem extends Element {
	
	/**
	 * Covers the low 16 bits holding the type; TYPE_PASSWORD and the FLAG_ values lie above it, so
	 * TYPE_EMAIL | FLAG_READ_ONLY masked with it gives 1.
	 */
	public static final int MASK_TYPE = 65535;
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_EMAIL = 1;
	public static final int TYPE_PHONE = 3;
	public static final int TYPE_NUMBER = 2;
	public static final int TYPE_URL = 4;
	public static final int TYPE_DATE = 5;
	public static final int TYPE_PASSWORD = 65536;
	public static final int FLAG_SECURE = 0x20000;
	public static final int FLAG_NO_SUGGEST = 0x40000;
	public static final int FLAG_SINGLE_LINE = 0x80000;
	public static final int FLAG_MULTI_LINE = 0x100000;
	public static final int FLAG_READ_ONLY = 0x200000;
	EditText editText;
	LinearLayout layout;
	private TextView titleView;
	/**
	 * maxLength is only stored here; setMaxLength is what installs a length filter on the field.
	 */
	private int maxLength, inputType;
	private int flags;

	public TextInputItem(String title, String text, int maxSize, int constraints)
			throws IllegalArgumentException {
		super(title);
		maxLength = maxSize;
		inputType = constraints;
		Activity activity = AppController.getInstance().getPlatform().getActivity();
		layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);
		titleView = new TextView(activity);
		// titleView must exist before this call, because the overridden setTitle writes to it.
		setTitle(title);
		layout.addView(titleView, 
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// the edit field itself is created on the handler's thread: at once when called there (a
		// form adds the item's view next), otherwise by a task at the front of its queue
		Handler handler = AppController.getInstance().getPlatform().getHandler();
		EditTextInitializer initializer = new EditTextInitializer(this, activity, text, constraints);
		// On the handler's own thread the field is built at once, so editText is set when the
		// constructor returns.
		if (handler.getLooper().isCurrentThread()) {
			initializer.run();
		} else {
			handler.postAtFrontOfQueue(initializer);
		}
	}

	/**
	 * Replaces any filters already on the field, then stores and returns the new limit.
	 */
	public int setMaxLength(int maxSize) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxSize) });
		return maxLength = maxSize;
	}

	public int countChars(char[] data) {
		return getValue().toCharArray().length;
	}

	public LinearLayout getLayout() {
		// Binds the edit field to the platform input on every call; asView goes through here too.
		AppController.getInstance().getPlatform().bindInput(editText);
		editText.postInvalidate();
		layout.postInvalidate();
		return layout;
	}

	/**
	 * Removes length characters from offset; "hello" with (1, 3) gives "ho".
	 */
	public void deleteRange(int offset, int length) {
		// StringBuffer.delete clamps the end to the length, so "hello" with (3, 10) gives "hel";
		// an offset past the end throws StringIndexOutOfBoundsException.
		StringBuffer buffer = new StringBuffer(getValue());
		buffer.delete(offset, offset + length);
		setValue(buffer.toString());
	}

	public void setValue(String text) {
		editText.setText(text);
	}

	/**
	 * Replaces the character at position with text; "abcd" with ("Z", 2) gives "abZd".
	 */
	public void replaceChar(String text, int position) {
		// position must be below the length, or substring(position + 1) throws; a longer text
		// replaces one character with several, so "abcd" with ("XY", 0) gives "XYbcd".
		setValue(new StringBuffer().append(getValue().substring(0, position))
				.append(text).append(getValue().substring(position + 1))
				.toString());
	}

	/**
	 * Takes length chars from offset: {'a','b','c','d'} with (1, 2) sets "bc".
	 */
	public void setValue(char[] data, int offset, int length) {
		setValue(new String(data, offset, length));
	}

	public void replaceChars(char[] data, int offset,
			int length, int position) {
		// The whole slice replaces the single character at position.
		replaceChar(new String(data, offset, length), position);
	}

	public String getValue() {
		return editText.getText().toString();
	}

    @Override
    public void setTitle(String title) {
    	super.setTitle(title);
        titleView.setText(title);
    }

	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Only stores the value; the field keeps the keyboard chosen when it was built.
	 */
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public void onTextChanged(String text) {
	}

	public int getLength() {
		return getValue().length();
	}

	@Override
	public View asView() {
		return getLayout();
	}

	public int getFlags() {
		return flags;
	}

	public int getInputType() {
		return inputType;
	}

}
