package engine.combat.queue;

import app.core.Painter;
import app.core.Point;
import app.core.Rect;
import engine.GameEngine;
import engine.data.GameData;
import engine.data.LevelAssets;
import engine.data.TextTable;
import engine.game.menu.HudScene;
import engine.scene.SceneBase;
import engine.sound.GameUtils;
import engine.world.entity.Locatable;
import engine.world.entity.Updatable;

/**
 * A one-shot trigger placed at a fixed point. Once the draw call has reported a trigger and the
 * player's hit box then overlaps its frame area, it posts a message, starts a stage and finishes.
 */
public class PendingAction implements Updatable, Locatable {

    private Point position;
    private boolean triggered;
    private boolean finished;
    private short kind;
    private int actionId;
    private short[] params;

    public PendingAction(Point position, int index) {
        this.position = position;
        triggered = false;
        finished = false;
        // Picks one entry of row index at random. The row must exist and be non-empty.
        short slot = (short) GameUtils.randomInt(GameData.pairListC[index].length);
        kind = GameData.pairListC[index][slot];
        actionId = kind;
        params = new short[2];
    }

    @Override
    public void draw(Painter graphics, Point offset, boolean advance) {
        if (!finished) {
            boolean trigger = LevelAssets.instance().drawAndUpdate(graphics, 9, actionId, offset, params, false);
            // triggered only ever goes from false to true. Once set, update() starts checking for
            // overlap.
            if (trigger && !triggered) {
                triggered = true;
            }
        }
    }

    public boolean isPending() {
        return !finished;
    }

    @Override
    public void update() {
        // Nothing happens until the draw call has reported a trigger at least once. Finished
        // actions are ignored for good.
        if (triggered && !finished) {
            short[] shapes = LevelAssets.instance().getAnimation(9).getTableSlice((byte) 1, actionId, params[0]);
            // The frame rect is relative to the action, so it is shifted to the action's position
            // before the overlap test.
            GameUtils.addOffset(shapes, (short) position.x, (short) position.y);
            Rect area = new Rect(shapes);
            // Fires once the player's hit box touches the action's area
            if (area.intersects(GameEngine.level.player.getHitbox())) {
                HudScene.addMessage(TextTable.getInstance().getString(GameData.actionLinks[kind][0]));
                // Kind 7 starts stage 6 and nothing more. Other kinds take their stage from the
                // link table and give the player the HP and SP of columns 10 and 11 of
                // actionExtras.
                if (kind == 7) {
                    SceneBase.startStage(6);
                } else {
                    SceneBase.startStage(GameData.actionLinks[kind][1]);
                    GameEngine.level.player.adjustHpSp(GameData.actionExtras[kind][10], GameData.actionExtras[kind][11]);
                }
                // Set last so the message and stage start happen once. This also stops drawing and
                // lets ActionQueue.pollActive drop the action.
                finished = true;
            }
        }
    }

    @Override
    public Point getPosition() {
        return this.position;
    }

    @Override
    public short getY() {
        return (short) this.position.y;
    }

    @Override
    public short getTeam() {
        return 0;
    }
}
