/*
 * Base for world objects whose data lives in one short array: initialize takes the array, builds
 * the script state, navigator, flag set, position and bounds from it, then calls the subclass
 * afterLoad hook. Index 7 of that array picks the animation within the sprite set at index 6, and
 * frameState holds the current frame and tick. Drawing renders that frame and can advance it,
 * while hitbox, collision box and per-frame values are read from the sprite for the same frame.
 * Movement goes through tryMove, which keeps the entity inside the tile map and checks walkability
 * per axis. Flags in combatState hold the animation (4096) and hide the action overlay (8192).
 */
package engine.world.entity;

import app.core.FlagSet;
import app.core.Painter;
import app.core.Point;
import app.core.Rect;
import engine.GameEngine;
import engine.sound.GameUtils;
import engine.data.GameData;
import engine.data.LevelAssets;
import engine.particle.Particle;
import engine.particle.ParticleListener;
import engine.script.ScriptState;
import engine.sprite.SpriteData;

public abstract class Entity implements Updatable, Locatable, ParticleListener {
  public ScriptState scriptState;
  public Navigator movement;
  protected short[] stats;
  protected Rect bounds;
  protected Point position;
  protected FlagSet combatState;
  protected boolean triggerZone;
  public short level;
  public int[] statValues;
  protected short[] frameState = new short[2];
  protected short[] lastTarget = new short[2];
  protected short[] actionFrameState;
  protected int frameTick, actionId = -1;

  // Stat gains between two levels, each stat being a cubic polynomial of the level
  protected static final int[] computeStats(int startLevel, int endLevel, int index) {
    // Each coefficient is divided by 100 in int arithmetic before use, so a coefficient of 250
    // adds 2 per unit of its power. With all four coefficients at 100, going from level 1 to 2
    // yields (8+4+2+1)-(1+1+1+1)=11.
    int[] statDiffs = new int[10];
    for (int i = 0; i < 10; ++i) {
      short a = GameData.unitSubStats[index][i][0];
      short b = GameData.unitSubStats[index][i][1];
      short c = GameData.unitSubStats[index][i][2];
      short d = GameData.unitSubStats[index][i][3];
      int startValue = a / 100 * startLevel * startLevel * startLevel + b / 100 * startLevel * startLevel + c / 100 * startLevel + d / 100;
      int endValue = a / 100 * endLevel * endLevel * endLevel + b / 100 * endLevel * endLevel + c / 100 * endLevel + d / 100;
      statDiffs[i] = endValue - startValue;
    }
    return statDiffs;
  }

  public boolean isFrameEventTick() {
    // The lookup goes through getSprite, so an entity with a negative sprite-set id makes this
    // throw.
    boolean hasEvent = getSprite().isFlagSet(stats[7], frameState[0]);
    // frameState[1] is the tick inside the current frame, so this holds only on a frame's first tick.
    return frameState[1] == 0 && hasEvent;
  }

  public boolean hasHitboxThisTick() {
    // Like isFrameEventTick, this is true only on a frame's first tick, so a frame lasting several
    // ticks reports its hitbox once.
    return frameState[1] == 0 && getHitbox().isValid();
  }

  public byte getFrameLowNibble() {
    return getSprite().getLowNibble(stats[7], frameState[0]);
  }

  public byte getFrameNibbleC() {
    return getSprite().getNibbleC(stats[7], frameState[0]);
  }

  public byte getFrameNibbleB() {
    return getSprite().getNibbleB(stats[7], frameState[0]);
  }

  protected void applyFrameMovement() {
    // Nibble B of the current frame is used as the horizontal speed passed to tryMove.
    byte effect = getFrameNibbleB();
    if (effect != 0) {
      // A nonzero frame value pushes the entity sideways along its facing, with no vertical
      // movement.
      tryMove(getFacing(), effect, (byte) 0);
    }
  }

  public Rect getHitbox() {
    // Table 2 holds the frame's box relative to the entity. When flipped, the horizontal extents
    // are mirrored about x, so left -10 and right 30 become left -30 and right 10, and only then
    // is the position added.
    short[] data = getSprite().getTableSlice((byte) 2, stats[7], frameState[0]);
    if (isFlipped()) {
      short tmp = data[0];
      data[0] = (short) (-data[2]);
      data[2] = (short) (-tmp);
    }
    GameUtils.applyOffset(data, getPosition());
    return new Rect(data);
  }

  public Rect getCollisionBox() {
    // Same as getHitbox but from table 1, and an entity with no sprite gets an empty Rect instead
    // of failing.
    if (getSprite() == null) {
      return new Rect();
    } else {
      short[] data = getSprite().getTableSlice((byte) 1, stats[7], frameState[0]);
      if (isFlipped()) {
        short tmp = data[0];
        data[0] = (short) (-data[2]);
        data[2] = (short) (-tmp);
      }
      GameUtils.applyOffset(data, getPosition());
      return new Rect(data);
    }
  }

  public void resetState() {
    // Only flag 24 of combatState is set here; nothing else is reset.
    combatState.setFlag(24);
  }

  public void release() {
    // Afterwards, methods that read stats, frameState, position or combatState throw
    // NullPointerException, so the entity must not be drawn, moved or updated again.
    this.scriptState = null;
    this.movement = null;
    this.combatState = null;
    this.position = null;
    this.bounds = null;
    this.stats = null;
    this.statValues = null;
    this.frameState = null;
    this.actionFrameState = null;
  }

  public void gainExp(int amount) {
  }

  @Override
  public void onParticleHitArea(Rect bounds, Particle particle) {
  }

  protected void tryInteract(Painter renderer, Point position) {
    // When the level assets report the action overlay finished, the action is cleared, which also
    // gives actionFrameState a new array.
    if (actionId != -1 && LevelAssets.instance().drawAndUpdate(renderer, 0, actionId, position, actionFrameState, false)) {
      setAction(-1);
    }
  }

  @Override
  public void draw(Painter renderer, Point position, boolean advance) {
    SpriteData sprite = getSprite();
    if (sprite != null) {
      sprite.render(renderer, stats[7], frameState[0], position, isFlipped());
      if (advance) {
        advanceAnimation();
      }
      // Flag 8192 hides the action overlay; otherwise it is drawn 50 pixels above the given draw
      // point, not above the entity's own position.
      if (!combatState.testFlag(8192)) {
        tryInteract(renderer, new Point(position.x, position.y - 50));
      }
    }
  }

  protected abstract void onStateChanged();

  public void setState(short newState) {
    // frameTick restarts at zero before the subclass hook runs, so onStateChanged sees a fresh
    // count.
    stats[3] = newState;
    frameTick = 0;
    onStateChanged();
  }

  public void setPosition(short x, short y) {
    position.x = x;
    position.y = y;
  }

  public void skipToLastFrame(boolean hold) {
    // Requires a sprite. With a frame count of 5 and a last-frame duration of 3, this sets frame
    // 4, tick 2.
    SpriteData sprite = getSprite();
    int j = sprite.getFrameCount(stats[7]);
    // This parks on the last tick of the last frame. Flag 4096 then stops advanceAnimation from advancing
    // until setAnimation clears it.
    setFrame((short) (j - 1), (short) (sprite.getFrameDuration(stats[7], j - 1) - 1));
    if (hold)
      combatState.setFlag(4096);
  }

  public boolean isNear(Locatable a) {
    // Only the vertical gap counts: y values 100 and 120 are near, 100 and 121 are not, whatever
    // the x values.
    return Math.abs(a.getY() - getY()) <= 20;
  }

  @Override
  public abstract void update();

  protected void updateStats(int levelType) {
    // Writes the absolute stats for the current level with the same int polynomial as
    // computeStats; statValues must already hold at least ten entries.
    for (int j = 0; j < 10; ++j) {
      short a = GameData.unitSubStats[levelType][j][0];
      short b = GameData.unitSubStats[levelType][j][1];
      short c = GameData.unitSubStats[levelType][j][2];
      short d = GameData.unitSubStats[levelType][j][3];
      statValues[j] = a / 100 * level * level * level + b / 100 * level * level + c / 100 * level + d / 100;
    }
  }

  public void setDirection(short direction) {
    // Entities whose stats array has 15 or fewer entries have no direction slot, so the call does
    // nothing, not even the hook.
    if (stats.length > 15) {
      stats[15] = direction;
      onStateChanged();
    }
  }

  public void setFrame(short frame, short tick) {
    frameState[0] = frame;
    frameState[1] = tick;
  }

  public boolean tryMove(int dir, int speedH, int speedV) {
    // Directions 0 to 3 are left, right, up and down, 4 to 7 the four diagonals, and -1 a free
    // offset; any other value leaves both coordinates unchanged. An axis moves only if it stays
    // above 0 or below the map's pixel size: at x 5 with speed 8, a step left keeps x at 5.
    int fx = getX();
    int fy = getRow();
    switch (dir) {
      case 0:
        if (fx > speedH)
          fx -= speedH;
        break;
      case 1:
        if (fx < GameEngine.level.tileMap.getPixelWidth() - speedH)
          fx += speedH;
        break;
      case 2:
        if (fy > speedV)
          fy -= speedV;
        break;
      case 3:
        if (fy < GameEngine.level.tileMap.getPixelHeight() - speedV)
          fy += speedV;
        break;
      case 4:
        if (fy > speedV)
          fy -= speedV;
        if (fx > speedH)
          fx -= speedH;
        break;
      case 5:
        if (fy > speedV)
          fy -= speedV;
        if (fx < GameEngine.level.tileMap.getPixelWidth() - speedH)
          fx += speedH;
        break;
      case 6:
        if (fy < GameEngine.level.tileMap.getPixelHeight() - speedV)
          fy += speedV;
        if (fx > speedH)
          fx -= speedH;
        break;
      case 7:
        if (fy < GameEngine.level.tileMap.getPixelHeight() - speedV)
          fy += speedV;
        if (fx < GameEngine.level.tileMap.getPixelWidth() - speedH)
          fx += speedH;
        break;
      case -1:
        // Free move by the given offsets, kept inside the screen
        fx += speedH;
        fy += speedV;
        if (fx <= 0)
          fx = 8;
        else if (fx >= GameEngine.level.tileMap.getPixelWidth())
          fx = (short) (GameEngine.level.tileMap.getPixelWidth() - 8);
        if (fy <= 0)
          fy = 8;
        else if (fy >= GameEngine.level.tileMap.getPixelHeight())
          fy = (short) (GameEngine.level.tileMap.getPixelHeight() - 8);
        break;
    }
    boolean xManeuver = false;
    boolean yManeuver = false;
    // Team 100 skips the walkability check. Otherwise an axis is applied only when isBlocked
    // returns false for the new coordinate.
    if (stats[4] != 100) {
      if (getX() != fx)
        xManeuver = GameEngine.level.tileMap.isBlocked(fx, getRow());
      if (getRow() != fy)
        yManeuver = GameEngine.level.tileMap.isBlocked(getX(), fy);
    }
    if (!xManeuver)
      setX(fx);
    if (!yManeuver)
      setY(fy);
    // True when at least one axis was not blocked. An axis that did not change counts as
    // unblocked, so a step stopped at the map edge still returns true.
    return !xManeuver || !yManeuver;
  }

  @Override
  public Point getPosition() {
    return position;
  }

  public void setAction(int actionId) {
    if (this.actionId != actionId) {
      this.actionId = actionId;
      // A fresh frame-state array is made only when the action changes, so repeating the same id keeps
      // its progress.
      actionFrameState = new short[2];
    }
  }

  public void setVariant(short state) {
    if (stats.length > 16)
      stats[16] = state;
  }

  @Override
  public short getY() {
    return (short) position.y;
  }

  public void setX(int x) {
    position.x = x;
  }

  public void setFacing(short direction) {
    // Leftward directions 0, 4 and 6 select variant 0, which isFlipped treats as flipped.
    // Rightward 1, 5 and 7 select variant 1, and vertical 2 and 3 keep the current variant.
    short newVariant = getVariant();
    switch (direction) {
      case 0:
      case 4:
      case 6:
        newVariant = 0;
        break;
      case 1:
      case 5:
      case 7:
        newVariant = 1;
        break;
    }
    setVariant(newVariant);
  }

  @Override
  public short getTeam() {
    return stats[4];
  }

  public void setY(int y) {
    position.y = y;
  }

  public void setAnimation(short state) {
    // Clears any hold set by skipToLastFrame and restarts at frame 0, tick 0, so isStopped is true
    // right after.
    if (combatState.testFlag(4096))
      combatState.clearFlag(4096);
    stats[7] = state;
    frameState[1] = 0;
    frameState[0] = 0;
  }

  public boolean isFlipped() {
    // With a variant slot, variant 0 means flipped; shorter arrays fall back to flag 1 of
    // combatState.
    return stats.length > 16 ? stats[16] == 0 : combatState.testFlag(1);
  }

  protected abstract void afterLoad();

  public SpriteData getSprite() {
    short ptrId = stats[6];
    // A negative animation-set id means there is no sprite. Callers such as getHitbox and
    // getAnimationInfoA do not check for this.
    return ptrId < 0 ? null : LevelAssets.instance().animations[ptrId];
  }

  public int getX() {
    return position.x;
  }

  public int getRow() {
    return position.y;
  }

  public short getAnimation() {
    return stats[7];
  }

  public short getSpriteId() {
    return stats[1];
  }

  public short getLayer() {
    return stats[5];
  }

  public short getFacing() {
    // Without a direction slot, flag 1 gives 0 and its absence gives 1, matching the fallback in
    // isFlipped.
    return stats.length <= 15 ? (short) (combatState.testFlag(1) ? 0 : 1) : stats[15];
  }

  public short getVariant() {
    return stats.length <= 16 ? 0 : stats[16];
  }

  public boolean isStopped() {
    return frameState[0] == 0 && frameState[1] == 0;
  }

  public FlagSet getCombatState() {
    return combatState;
  }

  public boolean isTriggerZone() {
    return triggerZone;
  }

  public FlagSet getTemplateFlags() {
    return LevelAssets.instance().getStateFlags(stats[0]);
  }

  public void advanceAnimation() {
    // Trigger zones and held animations never advance, nor do a negative animation id or an entity
    // with no sprite; otherwise frameState is handed to the sprite to step.
    if (!triggerZone && !combatState.testFlag(4096)) {
      short spriteId = stats[7];
      if (spriteId >= 0) {
        SpriteData sprite = getSprite();
        if (sprite != null) {
          sprite.advanceFrame(spriteId, frameState);
        }
      }
    }
  }

  public final Rect getBounds() {
    return bounds;
  }

  public byte getAnimationInfoA() {
    return getSprite().getInfoA(stats[7]);
  }

  public byte getAnimationInfoB() {
    return getSprite().getInfoB(stats[7]);
  }

  public byte getAnimationInfoC() {
    return getSprite().getInfoC(stats[7]);
  }

  public byte getAnimationInfoD() {
    return getSprite().getInfoD(stats[7]);
  }

  public void initialize(short[] arr) {
    // Order matters: stats must be set before flags, position and bounds are read from it.
    // stats[0] picks the template whose flag 1 marks a trigger zone, and afterLoad runs last so
    // subclasses see every field filled.
    stats = arr;
    scriptState = new ScriptState(this);
    movement = new Navigator(this);
    combatState = new FlagSet(stats[2]);
    position = new Point(stats[8], stats[9]);
    bounds = new Rect(stats, 10);
    triggerZone = getTemplateFlags().testFlag(1);
    afterLoad();
  }
}
