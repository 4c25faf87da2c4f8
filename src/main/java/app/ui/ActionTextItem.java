/*
 * Builds a vertical layout for a page item: an optional title over a plain clickable caption (kind
 * 0), a caption showing a tel: link (kind 1), or a button (kind 2). Each variant gets its own
 * click listener, and each listener calls the action listener with the item's command and the item
 * itself, but only when both are non-null. The activity that owns all the views is fetched once
 * from the app controller's platform when the object is created.
 */
package app.ui;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.host.AppController;

public class ActionTextItem extends Element {

	/**
	 * Declared above layout on purpose: field initializers run in source order, and the layout
	 * initializer below needs this activity.
	 */
	private final Activity activity = AppController.getInstance().getPlatform().getActivity();
	/**
	 * A non-null default, so the click listeners fire unless setDefaultCommand(null) is called.
	 */
	Command command = new Command("", 8, 0);
	private LinearLayout layout = new LinearLayout(activity);
	private String label;
	private int kind;
	private Font font;
	/**
	 * Starts empty, so kind 1 with a null label still hands Html.fromHtml a string and shows an
	 * empty caption.
	 */
	private String linkHtml = "";
	private TextView titleView;
	private TextView caption;
	private Button button;

	/**
	 * Uses kind 0, the plain clickable caption.
	 */
	public ActionTextItem(String title, String label) {
		this(title, label, 0);
	}

	public ActionTextItem(String title, String label, int kind) {
		super(title);
		this.label = label;
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		caption = new TextView(activity);
		button = new Button(activity);
		titleView = new TextView(activity);
		// With a null title no title view is added, so the caption or button becomes the layout's
		// first child.
		if (title != null) {
			titleView.setText(title);
			titleView.setTextSize(20);
			layout.addView(titleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// A kind other than 0, 1 or 2 adds neither caption nor button, so the layout holds only
		// the title, or nothing.
		switch (kind) {
		case 0:
			if (label != null)
				caption.setText(label);
			caption.setOnClickListener(new TextClickListener(this));

			layout.addView(caption, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.postInvalidate();
			break;
		case 1:

			if (label != null)
				linkHtml = "<a href=tel:" + label + ">" + label + "</a>";
			caption.setText(Html.fromHtml(linkHtml));
			caption.setOnClickListener(new PhoneClickListener(this));
			layout.addView(caption, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.postInvalidate();
			break;
		case 2:
			// In this kind only the button is added; the caption is created but never attached to
			// the layout.
			button.setText(label);
			layout.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			button.setOnClickListener(new ButtonClickListener(this));
			layout.postInvalidate();
			break;
		}
		// Stored after the views are built; calling setKind later changes only this value and does
		// not rebuild the layout.
		setKind(kind);
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Only the caption changes: a kind 2 button keeps its text, and a kind 1 caption gets plain
	 * text in place of the link markup.
	 */
	public void setLabel(String label) {
		this.label = label;
		caption.setText(label);
		caption.postInvalidate();
	}

	public String getLabel() {
		return label;
	}

	public int getKind() {
		return kind;
	}

	/**
	 * Passing null here stops all three click listeners from firing.
	 */
	@Override
	public void setDefaultCommand(Command command) {
		this.command = command;
	}

	public Font getFont() {
		return font;
	}

	@Override
	public View asView() {
		return getLayout();
	}

}
