/*
 * Base for all scenes: SceneManager calls enter, tick, paint and leave, which wrap the abstract
 * hooks. All scenes share some static state. A queue of short text messages shows each message for
 * two seconds. A PurchaseMenu overlay takes over input and ticks while stageActive, and takes over
 * painting once its image is ready. Two transition flags make leave() render the outgoing frame
 * into the tile map cache.
 */
package engine.scene;

import app.core.Painter;
import engine.GameEngine;
import engine.data.TileMap;
import engine.data.UiLayout;
import engine.pager.HudPainter;

import java.util.Vector;

public abstract class SceneBase {

    public static boolean transitionPending;
    public static boolean transitionFlag;
    protected static int textTimer;
    public static boolean stageActive;
    public static PurchaseMenu stage;

    public static final short TEXT_ID = 0x000A;
    public static final short ICON_ON = 0x0001;
    public static final short ICON_OFF = 0x0002;
    protected static Vector textQueue = new Vector();

    protected abstract void onEnter();

    protected abstract void render(Painter g);

    protected abstract void onLeave();

    protected abstract void onTick();

    protected void onPointerPressed(int x, int y) {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void pointerPressed(int x, int y) {
        if (stageActive) {
            stage.onPointerPressed(x, y);
        } else {
            onPointerPressed(x, y);
        }
    }

    public void enter() {
        onEnter();
    }

    public void paint(Painter g) {
        // If the stage is active but its image is not ready yet, the scene itself is still drawn,
        // although ticks already go to the stage.
        if (stageActive && stage.isImageReady()) {
            stage.paintPromo(g);
        } else {
            render(g);
            HudPainter.drawSelectionCorners(g);
            if (textTimer > 0) {
                UiLayout.getInstance().drawLayer(g, TEXT_ID);
                // The head message is drawn only after isAnimationDone reports animation 1 of the
                // TEXT_ID layer as done.
                if (UiLayout.getInstance().isAnimationDone(TEXT_ID, 1)) {
                    UiLayout.getInstance().drawTextAnchored(g, (String) textQueue.elementAt(0), 16777215, TEXT_ID, 2, 17);
                }
            }
        }
    }

    public void leave() {
        // The outgoing scene renders into the tile cache image, which later scenes such as
        // ShopScene draw as their backdrop; only transitionFlag adds the blur. Both flags are
        // cleared so that the next leave() does not capture again.
        if (transitionPending || transitionFlag) {
            TileMap.redrawPending = true;
            render(GameEngine.level.tileMap.getCacheGraphics());
            if (transitionFlag) {
                GameEngine.level.tileMap.getCacheGraphics().drawBlurred(GameEngine.level.tileMap.getCacheImage(), 0, 0, 400, 240, 64, 1, 3);
            }
            transitionFlag = false;
            transitionPending = false;
        }
        onLeave();
    }

    public void tick() {
        if (stageActive) {
            stage.onTick();
        } else {
            // A message is removed when its timer reaches 0. The next one, if any, then starts at
            // frameRate * 2 ticks, for example 60 ticks at 30 frames per second.
            if (textTimer > 0) {
                textTimer--;
                if (textTimer == 0) {
                    textQueue.removeElementAt(0);
                }
            }
            if (textTimer == 0 && textQueue.size() > 0) {
                textTimer = GameEngine.frameRate * 2;
                UiLayout.getInstance().markDone(TEXT_ID, 1);
            }
            onTick();
        }
    }

    public static void startStage(int promoId) {
        // A second call while a stage is active is ignored, and the existing stage is kept.
        if (!stageActive) {
            stageActive = true;
            stage = new PurchaseMenu();
            stage.selectAndLoad(promoId);
        }
    }

    public static final void queueText(String text) {
        textQueue.insertElementAt(text, textQueue.size());
    }

    public static void resetStage() {
        stageActive = false;
        stage = null;
    }
}
