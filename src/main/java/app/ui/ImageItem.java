/*
 * Shows a form image in an ImageView made on the platform's activity, and asView hands the form
 * that same view every time.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.dravovex.host.AppController;
import com.evrarex.runtime.platform.droid.impl.ImmutableImage;
import com.evrarex.runtime.platform.droid.impl.MutableImage;

/**
 * An image item of a form.
 */
public class ImageItem extends Element {
	private final ImageView imageView;

	public ImageItem(String label, Image image, int layout, String altText) {
		super(label);
		imageView = new ImageView(AppController.getInstance().getPlatform().getActivity());
		imageView.setContentDescription(altText);
		if (image != null) {
			// The bitmap is taken once, here, and chosen by isMutable; a null image leaves the
			// view blank.
			imageView.setImageBitmap(image.isMutable() ? ((MutableImage) image).getBitmap() : ((ImmutableImage) image).getBitmap());
		}
	}

	@Override
	public View asView() {
		return imageView;
	}
}
