/*
 * Builds a TextInputItem's EditText on the handler thread: it creates the field, sets the initial
 * text, attaches an ItemChangeListener, picks the keyboard and line mode from the constraint
 * value, and appends the field to the item's layout below the title. Until run finishes, the
 * item's editText is null, so no item method that touches it may run before then.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;

class EditTextInitializer implements Runnable {
	
	final TextInputItem owner;
	private final Activity activity;
	private final String initialText;
	private final int inputType;
	
	EditTextInitializer(TextInputItem textInputItem, Activity activity, String initialText, int inputType) {
		owner = textInputItem;
		this.activity = activity;
		this.initialText = initialText;
		this.inputType = inputType;
	}

	@Override
	public void run() {
        // Assigned before setValue, because setValue writes through owner.editText.
        owner.editText = new EditText(activity);
        // The text is set before the listener is attached, so the initial value fires no change
        // notification.
        owner.setValue(initialText);
        owner.editText.addTextChangedListener(new ItemChangeListener(owner));
        // This mapping matches the one in TextBox, so a change to one belongs in both. Values
        // carrying flag bits match no case.
        switch (inputType) {
            case TextInputItem.TYPE_TEXT:
            	owner.editText.setSingleLine(true);
            	owner.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case TextInputItem.TYPE_URL:
                owner.editText.setSingleLine(true);
                owner.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case TextInputItem.TYPE_NUMBER:
                owner.editText.setSingleLine(true);
                owner.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case TextInputItem.TYPE_EMAIL:
                owner.editText.setSingleLine(true);
                owner.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            // Password keeps the default input type and line mode; it only masks the characters
            // and uses a monospace font.
            case TextInputItem.TYPE_PASSWORD:
            	owner.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            	owner.editText.setTypeface(Typeface.MONOSPACE);
                break;
            // Dates get a number keyboard that also allows a sign and a decimal point.
            case TextInputItem.TYPE_DATE:
            	owner.editText.setSingleLine(true);
            	owner.editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case TextInputItem.TYPE_PHONE:
                owner.editText.setSingleLine(true);
                owner.editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
        }
        // Added after the title view, so the field sits below it.
        owner.layout.addView(owner.editText, 
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	}

}
