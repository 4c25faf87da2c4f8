package engine.scene;

public class SceneManager {
    private static SceneManager instance;
    private SceneBase current = null;
    private SceneBase next = null;

    private SceneManager() {
    }

    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    /**
     * next holds the scene on screen and current holds the one before it. The outgoing scene gets
     * update() as its teardown before the new scene's enter(). scene must not be null.
     */
    public void setScene(SceneBase scene) {
        current = null;
        current = next;
        if (current != null) {
            current.update();
        }
        next = scene;
        next.enter();
    }

    /**
     * Returns to the previous scene and calls its enter() again. This needs a previous scene.
     */
    public void reload() {
        setScene(current);
    }

    public SceneBase current() {
        return current;
    }

    public SceneBase next() {
        return next;
    }
}
