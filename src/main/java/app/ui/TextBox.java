/*
 * Full-screen text entry backed by one EditText: the constructor fills it, then sets its input
 * type from the constraints, then its length limit. Every read and edit goes through the
 * EditText's own text, so getValue, getLength and the range edits always see what the user typed.
 * getView hands out the field through getEditText, which binds it to the platform input on each
 * call.
 */
package app.ui;

import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dravovex.host.AppController;

public class TextBox extends Screen {
	
	/**
	 * Holds the only copy of the text; maxLength and inputMode are kept beside it only to be
	 * returned.
	 */
	private EditText editText;
	private int maxLength, inputMode;
	private Screen owner = null;

	public TextBox(String label, String text, int maxSize, int constraints) {
		super(label);
		setType(TYPE_TEXT_BOX);
		editText = new EditText(AppController.getInstance().getPlatform().getActivity());
		// Fills the page in both directions, since the field is the page's whole view.
		editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A null text becomes an empty field.
		setValue(text == null ? "" : text);
		// Constraints are matched as a whole, so a type combined with any flag bit matches no case
		// and keeps the default input settings.
		switch (constraints) {
		case TextInputItem.TYPE_TEXT:
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case TextInputItem.TYPE_DATE:
			editText.setSingleLine(true);
			// Dates take digits with the sign and decimal-point flags.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		case TextInputItem.TYPE_EMAIL:
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case TextInputItem.TYPE_PHONE:
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case TextInputItem.TYPE_PASSWORD:
			// Password fields keep the default input type and are not made single-line; only the
			// shown characters are masked.
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			editText.setTypeface(Typeface.MONOSPACE);
			break;
		case TextInputItem.TYPE_NUMBER:
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case TextInputItem.TYPE_URL:
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			break;
		}
		// Installed after the initial text, so a longer initial text is kept as it is.
		setMaxLength(maxSize);
	}

	/**
	 * Replaces every existing input filter with a single length filter and returns the new limit.
	 */
	public int setMaxLength(int maxSize) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxSize) });
		// The number given is stored and returned unchanged.
		return maxLength = maxSize;
	}

	/**
	 * Ignores its argument and counts the field's current text.
	 */
	public int countChars(char[] data) {
		return getValue().toCharArray().length;
	}

	/**
	 * Removes length characters starting at offset; "abcdef" with (1, 2) gives "adef".
	 */
	public void deleteRange(int offset, int length) {
		StringBuffer buffer = new StringBuffer(getValue());
		// StringBuffer.delete stops at the end of the text, so a length past it just cuts to the
		// end; an offset past the end throws.
		buffer.delete(offset, offset + length);
		setValue(buffer.toString());
	}

	public void setValue(String text) {
		editText.setText(text);
	}

	/**
	 * Replaces one character at position with text: "abcd" with ("XY", 1) gives "aXYcd".
	 * position must be below the text length.
	 */
	public void replaceChar(String text, int position) {
		// Only setValue changes the field, so the built result replaces the text in one step.
		setValue(new StringBuffer()
				.append(getValue().substring(0, position)).append(text)
				.append(getValue().substring(position + 1)).toString());
	}

	/**
	 * Replaces the whole text with length characters of data starting at offset.
	 */
	public void setValue(char[] data, int offset, int length) {
		// offset and length must lie within data, or the String constructor throws.
		setValue(new String(data, offset, length));
	}

	/**
	 * position is handed to replaceChar; the slice of data is the replacement.
	 */
	public void replaceChars(char[] data, int offset,
			int length, int position) {
		replaceChar(new String(data, offset, length), position);
	}

	public void setInputMode(int mode) {
		inputMode = mode;
	}

	/**
	 * Attaches the field to the display input on every call, and getView goes through here each
	 * time.
	 */
	public EditText getEditText() {
		AppController.getInstance().getPlatform().bindInput(editText);
		// Asks for a redraw whenever the field is handed out.
		editText.postInvalidate();
		return editText;
	}

	public void onTextChanged(String text) {
	}

	public String getValue() {
		// Reads the live field, so edits made by the user count at once.
		return editText.getText().toString();
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getInputMode() {
		return inputMode;
	}

	public int getLength() {
		return getValue().length();
	}

	public int getCursor() {
		// Always 0; the field's own cursor is not read.
		return 0;
	}

	@Override
	public View getView() {

		return getEditText();
	}
	
	/**
	 * Does nothing unless owner is set.
	 */
	@Override
    public void invalidateView() {
        if (owner != null) {
            getEditText().postInvalidate();
        }
    }

}
