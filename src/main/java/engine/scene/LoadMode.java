/*
 * Load-mode constants read by LoadingScene.finishLoading; instances only hold their owning scene.
 */
package engine.scene;

final class LoadMode {
    public static final int NEW_HERO = 0;
    public static final int SAVED_HERO = 1;
    public static final int KEPT_HERO = 2;
    final LoadingScene owner;

    LoadMode(LoadingScene owner) {
        super();
        this.owner = owner;
    }
}
