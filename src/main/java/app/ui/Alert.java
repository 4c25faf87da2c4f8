/*
 * Alert screen built from Android views: a vertical LinearLayout holds a TextView and an
 * ImageView, and an optional ProgressPanel is appended below them. getView returns that layout.
 * The text and image setters update both the stored field and its view, so the getters return what
 * was last set. Timeout and action are only stored here.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.host.AppController;
import com.evrarex.runtime.platform.droid.impl.ImmutableImage;
import com.evrarex.runtime.platform.droid.impl.MutableImage;

public class Alert extends Screen {
	
	/**
	 * Same value as ViewGroup.LayoutParams.WRAP_CONTENT; used in the layout params below.
	 */
	public static final int WRAP_CONTENT = -2;
	
	public static final Command EMPTY = new Command("", 4, 0);
	protected static Context context = null;
	private Activity activity;
	private LinearLayout layout;
	private TextView textView;
	private ImageView imageView;
	private String text = null;
	private Image image = null;
	private ItemAction action;
	private int timeout;
	private ProgressPanel content;
	
	/**
	 * Passes ItemAction.NONE, so the action is set while text and image stay unset.
	 */
	public Alert(String label) {
		this(label, null, null, ItemAction.NONE);
	}
	
	public Alert(String label, String text, Image image, ItemAction action) {
		super(label);
		setType(TYPE_ALERT);
		// The Activity from the host AppController backs every view this alert creates.
		activity = AppController.getInstance().getPlatform().getActivity();
		layout = new LinearLayout(activity);
		// Vertical, so the text sits above the image and any content panel below both.
		layout.setOrientation(LinearLayout.VERTICAL);
		textView = new TextView(activity);
		imageView = new ImageView(activity);
		// A null text, image or action leaves that part unset; non-null values go through the same
		// setters used later.
		if (text != null)
			setText(text);
		if (image != null)
			setImage(image);
		if (action != null)
			setAction(action);
		// Adding the views after the setters is fine, because the setters only change view
		// content, not the layout.
		layout.addView(textView, new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
		layout.addView(imageView, new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
	}
	
	/**
	 * Stored for getTimeout; it starts at 0, not at getDefaultTimeout.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public void setAction(ItemAction action) {
		this.action = action;
	}
	
	/**
	 * The current panel's layout is detached before the field is replaced; a non-null panel is
	 * appended at the bottom.
	 */
	public void setContent(ProgressPanel newContent) {
		if (content != null) {
			layout.removeView(content.getLayout());
		}
		content = newContent;
		if (newContent != null) {
		    layout.addView(newContent.getLayout(), new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
		}
	}
	
	/**
	 * image must be non-null, since isMutable is called on it before anything else.
	 */
	public void setImage(Image image) {
		this.image = image;
		// Picks the cast from isMutable; an Image that is neither a MutableImage nor an
		// ImmutableImage fails the cast.
		Bitmap bitmap = image.isMutable() ? ((MutableImage) image).getBitmap() : ((ImmutableImage) image).getBitmap();
		imageView.setImageBitmap(bitmap);
	}
	
	public void setText(String text) {
		this.text = text;
		textView.setText(text);
	}
	
	/**
	 * Returns the text last given to setText, not read back from the TextView.
	 */
	public String getText() {
		return text;
	}

	public Image getImage() {
		return image;
	}
	
    public ItemAction getAction() {
        return action;
    }
	
	/**
	 * A constant; nothing in this class changes it.
	 */
	public int getDefaultTimeout() {
		return 2000;
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	public ProgressPanel getContent() {
		return content;
	}
	
	/**
	 * Always the LinearLayout created in the constructor, so the text, image and content views are
	 * all inside it.
	 */
	@Override
    public View getView() {
    	return layout;
    }

}
