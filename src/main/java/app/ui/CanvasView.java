package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Every draw is passed to the owning BaseView, which paints through its own graphics wrapper.
 */
class CanvasView extends View {
	final BaseView owner;

	public CanvasView(BaseView owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		owner.draw(canvas);
	}
}
