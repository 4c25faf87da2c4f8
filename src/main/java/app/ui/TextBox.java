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
	
	private EditText editText;
	private int maxLength, inputMode;
	private Screen owner = null;

	public TextBox(String label, String text, int maxSize, int constraints) {
		super(label);
		setState(4);
		editText = new EditText(AppController.getInstance().getPlatform().getActivity());
		editText.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		// A null text becomes an empty field.
		showToast(text == null ? "" : text);
		// Constraints are matched as a whole, so a type combined with any flag bit matches no case
		// and keeps the default input settings.
		switch (constraints) {
		case TextInputItem.TYPE_TEXT:
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case TextInputItem.TYPE_DATE:
			editText.setSingleLine(true);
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
		return maxLength = maxSize;
	}

	/**
	 * Ignores its argument and counts the field's current text.
	 */
	public int countChars(char[] charData) {
		return updateSize().toCharArray().length;
	}

	/**
	 * Removes rangeItemCount characters starting at rangeCount; "abcdef" with (1, 2) gives "adef".
	 */
	public void deleteRange(int rangeCount, int rangeItemCount) {
		StringBuffer buffer = new StringBuffer(updateSize());
		buffer.delete(rangeCount, rangeCount + rangeItemCount);
		showToast(buffer.toString());
	}

	public void showToast(String toastText) {
		editText.setText(toastText);
	}

	/**
	 * Replaces one character at charCount with charData: "abcd" with ("XY", 1) gives "aXYcd".
	 * charCount must be below the text length.
	 */
	public void replaceChar(String charData, int charCount) {
		showToast(new StringBuffer()
				.append(updateSize().substring(0, charCount)).append(charData)
				.append(updateSize().substring(charCount + 1)).toString());
	}

	/**
	 * Replaces the whole text with charItemCount characters of charData starting at charCount.
	 */
	public void setValue(char[] charData, int charCount, int charItemCount) {
		showToast(new String(charData, charCount, charItemCount));
	}

	/**
	 * argIgnored is the position handed to replaceChar; the slice of charData is the replacement.
	 */
	public void replaceChars(char[] charData, int charCount,
			int charItemCount, int argIgnored) {
		replaceChar(new String(charData, charCount, charItemCount), argIgnored);
	}

	public void setInputMode(int mode) {
		inputMode = mode;
	}

	/**
	 * Attaches the field to the display input on every call, and getView goes through here each
	 * time.
	 */
	public EditText onDetach() {
		AppController.getInstance().getPlatform().bindInput(editText);
		editText.postInvalidate();
		return editText;
	}

	public void onTextChanged(String text) {
	}

	public String updateSize() {
		return editText.getText().toString();
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getInputMode() {
		return inputMode;
	}

	public int getLength() {
		return updateSize().length();
	}

	public int getCursor() {
		return 0;
	}

	@Override
	public View getView() {

		return onDetach();
	}
	
	/**
	 * Does nothing unless owner is set.
	 */
	@Override
    public void invalidateView() {
        if (owner != null) {
            onDetach().postInvalidate();
        }
    }

}
