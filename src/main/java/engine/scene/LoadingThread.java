/*
 * Loads the level off the scene's thread, then spins until three seconds have passed since the
 * owner's startTime before setting loaded.
 */
package engine.scene;

import engine.GameEngine;

class LoadingThread extends Thread {
    final LoadingScene owner;

    LoadingThread(LoadingScene owner) {
        super();
        this.owner = owner;
    }

    public void run() {
        GameEngine.level.loadLevel();
        while (System.currentTimeMillis() - owner.startTime <= 3000) {
        }
        owner.loaded = true;
    }
}
