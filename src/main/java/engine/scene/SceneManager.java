package engine.scene;

public class SceneManager {
    private static SceneManager instance;
    private SceneBase previous = null;
    private SceneBase current = null;

    private SceneManager() {
    }

    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    /**
     * current holds the scene on screen and previous holds the one before it. The outgoing scene
     * gets leave() as its teardown before the new scene's enter(). scene must not be null.
     */
    public void setScene(SceneBase scene) {
        previous = current;
        if (previous != null) {
            previous.leave();
        }
        current = scene;
        current.enter();
    }

    /**
     * Returns to the previous scene and calls its enter() again. This needs a previous scene.
     */
    public void reload() {
        setScene(previous);
    }

    public SceneBase previous() {
        return previous;
    }

    public SceneBase current() {
        return current;
    }
}
