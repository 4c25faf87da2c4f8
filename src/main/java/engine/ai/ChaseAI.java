/*
 * Picks a monster's next state each idle tick from where the player stands, and redefines the
 * detect test. Resting runs out its steps first. In the aggro area, the monster's state, facing
 * and variant are set from a percent roll against its stats. Leaving the area resets the aggro
 * flag.
 */
package engine.ai;

import app.core.Rect;
import engine.movement.Direction;
import engine.sound.GameUtils;
import engine.world.entity.Entity;

public class ChaseAI extends Monster {
    @Override
    protected void idleOrChase() {
        // While resting, nothing else is checked until no steps remain; then the wander count is
        // cleared and resting ends.
        if (this.resting) {
            if (!this.hasStepsLeft()) {
                this.wanderSteps = 0;
                this.resting = false;
            }
        } else if (this.inAggroArea(engine.GameEngine.level.player)) {
            // Without hasAggroed, state 25 is always chosen, whatever the distance.
            if (!this.hasAggroed) {
                this.setState((short) 25);
            } else if (this.inDetectArea(engine.GameEngine.level.player)) {
                // With a stats[28] percent chance it picks state 6, 7 or 8; the compareAtLeast
                // arguments are in the opposite order from the other two branches.
                if (GameUtils.rollPercent(this.stats[28])) {
                    this.setDirection(Direction.compareAtLeast(this.getX(), engine.GameEngine.level.player.getX()));
                    this.setVariant(this.getFacing());
                    this.setState((short)(GameUtils.randomInt(3) + 6));
                } else {
                    this.lostTarget = true;
                    this.setDirection(Direction.compareAtLeast(engine.GameEngine.level.player.getX(), this.getX()));
                    this.setVariant(this.getFacing());
                    this.setState((short) 4);
                }
            } else {
                if (GameUtils.rollPercent(this.stats[26])) {
                    this.setState((short) 5);
                } else {
                    this.setState((short) 4);
                }
                this.setDirection(Direction.compareAtLeast(engine.GameEngine.level.player.getX(), this.getX()));
                this.setVariant(this.getFacing());
            }
        } else {
            // Clearing hasAggroed means the next entry into the aggro area goes through state 25
            // again.
            this.hasAggroed = false;
        }
    }

    // 以目标位置为基准的检测矩形不包含自身位置时返回 true
    @Override
    protected boolean inDetectArea(Entity target) {
        return !new Rect(target.getPosition(), this.stats[21], this.stats[22]).containsPoint(this.getPosition());
    }
}
