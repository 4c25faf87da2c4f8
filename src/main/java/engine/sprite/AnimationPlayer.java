/*
 * Steps one sprite's animation through time and draws its current frame through SpriteData.
 * setSequence resets frame and tick. Each advance adds stepSize to tick, fires any sound effect
 * tied to the frame, and moves to the next or previous frame once tick passes the frame's
 * duration. Bits in flags choose direction and end behaviour, and flag 4 reports a finished or
 * held sequence.
 */
package engine.sprite;

import app.core.FlagSet;
import app.core.Painter;
import app.core.Point;
import engine.GameEngine;
import engine.sound.SoundManager;

import android.util.Log;

public class AnimationPlayer {
  /**
   * Shared by every player: when true, advance adds 1 to tick instead of slowStep, so each frame
   * lasts three times as many calls.
   */
  public static boolean fastMode;
  public static final byte slowStep = 3;
  public int sequenceIndex;
  public int tick;
  public int frame;
  public boolean mirrored;
  public FlagSet flags = new FlagSet();
  public SpriteData data;
  private int posX;
  private int posY;

  public AnimationPlayer(SpriteData data) {
    this(data, 0, 0, 0);
  }

  public AnimationPlayer(SpriteData data, int x, int y, int sequence) {
    this.data = data;
    this.posX = x;
    this.posY = y;
    setSequence(sequence);
  }

  public static int stepSize() {
    return fastMode ? 1 : slowStep;
  }

  public void setPosition(int x, int y) {
    this.posX = x;
    this.posY = y;
  }

  public void draw(Painter renderer) {
    drawAt(renderer, this.sequenceIndex, this.frame, this.posX, this.posY, this.mirrored, null);
  }

  /**
   * Uses the given arguments rather than the stored state; overrides is ignored here.
   */
  public void drawAt(Painter renderer, int sequence, int frame, int x, int y, boolean mirrored, short[] overrides) {
    this.data.render(renderer, sequence, frame, new Point(x, y), mirrored);
  }

  public void drawWithOffset(Painter renderer, int sequence, int frame, Point offset, boolean mirrored, short[] overrides) {
    this.data.renderWithBanks(renderer, sequence, frame, offset, mirrored, overrides);
  }

  public void setMirrored(boolean value) {
    this.mirrored = value;
  }

  public boolean isMirrored() {
    return this.mirrored;
  }

  /**
   * A negative sequence is ignored and returns false. Any other value restarts playback, even of
   * the same sequence, and clears flag 4.
   */
  public boolean setSequence(int sequence) {
    boolean changed = false;
    if (sequence >= 0) {
      this.sequenceIndex = sequence;
      // Flag 2 plays backward, so playback starts on the last frame of the new sequence.
      if (this.flags.testFlag(2)) {
        this.frame = (this.data.frameCounts[this.sequenceIndex] - 1);
      } else {
        this.frame = 0;
      }
      // Flag 1 holds the frame: tick -1 is never incremented, so it never reaches a threshold or
      // the tick-0 sound trigger.
      if (this.flags.testFlag(1)) {
        this.tick = -1;
      } else {
        this.tick = 0;
      }
      this.flags.clearFlag(4);
      changed = true;
    }
    return changed;
  }

  public void setPosX(int x) {
    this.posX = x;
  }

  public void advance() {
    if (this.sequenceIndex >= 0) {
      try {
        // Tick is 0 only on a frame's first advance, so at most one effect fires per frame; a
        // negative trigger value means none.
        if (this.tick == 0) {
          if ((GameEngine.level != null) && (GameEngine.level.player != null)) {
            int animationSet = GameEngine.level.player.animationSet;
            int seqId = this.sequenceIndex;
            int frameId = this.frame;
            short effectID = SoundManager.getInstance().getTriggerValue(animationSet, seqId, frameId);
            if (effectID > -1) {
              Log.d("HERO", "effectID:" + effectID);
              SoundManager.getInstance().playEffect(effectID);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (!this.flags.testFlag(2)) {
        if (!this.flags.testFlag(1)) {
          this.tick += stepSize();
        } else {
          this.flags.setFlag(4);
        }
        short frameBase = this.data.frameOffsets[this.sequenceIndex];
        // The threshold is the 5-bit duration at bits 10-14, times 3: duration 4 gives 12, reached
        // in 4 advances at step 3 or in 12 at step 1.
        if (this.tick >= ((this.data.frameData[(frameBase + (this.frame << 1))] >> 10 & 0x1F) * 3)) {
          this.tick = 0;
          this.frame += 1;
          if (this.frame >= this.data.frameCounts[this.sequenceIndex]) {
            this.flags.setFlag(4);
            // Flag 8 stays on the last frame instead of wrapping to 0.
            if (this.flags.testFlag(8)) {
              this.frame -= 1;
            } else {
              this.frame = 0;
            }
          }
        }
      } else {
        // Mirrors the forward branch: frame counts down, then wraps to the last frame or, under
        // flag 8, stays on frame 0.
        if (!this.flags.testFlag(1)) {
          this.tick += stepSize();
        } else {
          this.flags.setFlag(4);
        }
        short frameBase2 = this.data.frameOffsets[this.sequenceIndex];
        if (this.tick >= ((this.data.frameData[(frameBase2 + (this.frame << 1))] >> 10 & 0x1F) * 3)) {
          this.tick = 0;
          this.frame -= 1;
          if (this.frame < 0) {
            this.flags.setFlag(4);
            if (this.flags.testFlag(8)) {
              this.frame += 1;
            } else {
              this.frame = this.data.frameCounts[this.sequenceIndex] - 1;
            }
          }
        }
      }
    }

  }

  public void setPosY(int y) {
    this.posY = y;
  }
}
