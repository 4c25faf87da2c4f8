/*
 * Implementations get a single notification that takes no data and returns nothing.
 */
package engine.effect.impl;

/**
 * Told when SpriteListEffect's fixed items have all finished.
 */
public interface CompletionListener {

	void onComplete();
}
