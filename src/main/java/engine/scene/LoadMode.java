package engine.scene;

/**
 * Values for LoadingScene.loadMode. They choose how finishLoading sets up the player.
 */
final class LoadMode {
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    public static final int MODE_THIRD = 2;
    final LoadingScene owner;

    LoadMode(LoadingScene owner) {
        super();
        this.owner = owner;
    }
}
