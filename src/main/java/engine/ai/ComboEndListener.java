/*
 * Holds no state. Its one action is a single flag write into the shared UiLayout singleton, which
 * drawEntry then reads to draw field 16 of that entry in place of field 3.
 */
package engine.ai;

import engine.effect.impl.CompletionListener;
import engine.data.UiLayout;

/**
 * Once the combo number has finished showing, switches the HUD layout entry at 8, 11 (the combo
 * box) to its alternate state.
 */
class ComboEndListener implements CompletionListener {

	/**
	 * Every call sets the same entry at 8, 11, so repeated calls change nothing further.
	 */
	@Override
	public void onComplete() {
		UiLayout.getInstance().setAlternate(8, 11, true);
	}
}
