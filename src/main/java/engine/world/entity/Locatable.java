package engine.world.entity;

import app.core.Painter;
import app.core.Point;

/**
 * Entity's draw draws the current frame at the given point; advance also advances the frame.
 */
public interface Locatable {
  void draw(Painter renderer, Point position, boolean advance);

  Point getPosition();

  short getY();

  short getTeam();
}
