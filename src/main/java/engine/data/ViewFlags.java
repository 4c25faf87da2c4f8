/*
 * Wraps a level's view flag bits as a FlagSet, handing the given int unchanged to the FlagSet
 * constructor.
 */
package engine.data;

import app.core.FlagSet;

/**
 * A level's view flags, read from the level stream. Flag 2 or 4 selects the scaled view of that
 * mode (see TileMap.setViewMode); flag 8 takes the player's sprite bank from column 6 of record 0.
 */
public class ViewFlags extends FlagSet {

    public ViewFlags(LevelScene owner, int flags) {
        super(flags);
    }
}
