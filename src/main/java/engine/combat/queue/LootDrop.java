/*
 * At creation the drop picks one item from a GameData row. It uses that item both as its animation
 * sequence and as its row in the action tables. draw plays the animation and marks the drop
 * pickable after one full play. update then tests the current frame's rect against the player's
 * hit box and, on contact, applies the item's effects once. finished is the only state
 * LootDropQueue reads.
 */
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
 * An item dropped at a fixed point. Once its animation has played through once and the player's
 * hit box then overlaps its frame area, it is picked up: it posts a message, starts a stage and
 * finishes.
 */
public class LootDrop implements Updatable, Locatable {

    private Point position;
    /**
     * Set only by draw, so a drop that is never drawn can never be picked up.
     */
    private boolean pickable;
    private boolean finished;
    private short item;
    private int sequence;
    private short[] frameState;

    public LootDrop(Point position, int index) {
        this.position = position;
        pickable = false;
        finished = false;
        // Picks one entry of row index at random. The row must exist and be non-empty.
        short slot = (short) GameUtils.randomInt(GameData.pairListC[index].length);
        // sequence equals item: item 4, say, plays sequence 4 of animation 9 and later reads row 4
        // of actionLinks and actionExtras.
        item = GameData.pairListC[index][slot];
        sequence = item;
        // Animation state handed to drawAndUpdate; update passes element 0 as the frame to
        // getTableSlice.
        frameState = new short[2];
    }

    @Override
    public void draw(Painter graphics, Point offset, boolean advance) {
        if (!finished) {
            boolean played = LevelAssets.instance().drawAndUpdate(graphics, 9, sequence, offset, frameState, false);
            // pickable only ever goes from false to true. Once set, update() starts checking for
            // overlap.
            if (played && !pickable) {
                pickable = true;
            }
        }
    }

    public boolean isPending() {
        return !finished;
    }

    @Override
    public void update() {
        // Nothing happens until the animation has played through at least once. Finished drops
        // are ignored for good.
        if (pickable && !finished) {
            // The rect comes from the frame being shown now, so the pickup area can change as the
            // animation runs.
            short[] shapes = LevelAssets.instance().getAnimation(9).getTableSlice((byte) 1, sequence, frameState[0]);
            // The frame rect is relative to the drop, so it is shifted to the drop's position
            // before the overlap test.
            GameUtils.addOffset(shapes, (short) position.x, (short) position.y);
            Rect area = new Rect(shapes);
            // Fires once the player's hit box touches the drop's area
            if (area.intersects(GameEngine.level.player.getHitbox())) {
                HudScene.addMessage(TextTable.getInstance().getString(GameData.actionLinks[item][0]));
                // Item 7 starts stage 6 and nothing more. Other items take their stage from the
                // link table and give the player the HP and SP of columns 10 and 11 of
                // actionExtras.
                if (item == 7) {
                    SceneBase.startStage(6);
                } else {
                    SceneBase.startStage(GameData.actionLinks[item][1]);
                    GameEngine.level.player.adjustHpSp(GameData.actionExtras[item][10], GameData.actionExtras[item][11]);
                }
                // Set last so the message and stage start happen once. This also stops drawing and
                // lets LootDropQueue.pollActive remove the drop.
                finished = true;
            }
        }
    }

    @Override
    public Point getPosition() {
        // Returns the stored Point itself, so a caller that changes it moves the drop.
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
