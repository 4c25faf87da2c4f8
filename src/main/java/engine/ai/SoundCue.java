package engine.ai;

import engine.effect.impl.CompletionListener;
import engine.data.UiLayout;

/**
 * Callback that switches the map entry at 8, 11 to its alternate state.
 */
class SoundCue implements CompletionListener {

	/**
	 * Every call sets the same entry at 8, 11, so repeated calls change nothing further.
	 */
	@Override
	public void onComplete() {
		UiLayout.getInstance().setAlternate(8, 11, true);
	}
}
