package engine.world.entity;

import app.core.Painter;
import app.core.Point;

/**
 * Entity's moveTo draws the current frame at the given point; villGlow also advances the frame.
 */
public interface Locatable {
  void moveTo(Painter renderer, Point position, boolean villGlow);

  Point getPosition();

  short getY();

  short getTeam();
}
