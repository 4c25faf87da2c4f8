/*
 * Handles the tab list of SkillTreeScene: a tab change fills skillIds and the skill list count,
 * and a pick moves focus to the skill list when it has entries.
 */
package engine.game.menu;

import app.core.Painter;
import engine.GameEngine;
import engine.pager.HudPainter;
import engine.pager.PageListener;

class TabSelectListener implements PageListener {
    final SkillTreeScene owner;

    TabSelectListener(SkillTreeScene scene) {
        this.owner = scene;
    }

    @Override
    public void onBoundaryReached() {
        // Reaching a list boundary sends the scene back to state 0.
        this.owner.onEnter();
    }

    @Override
    public void onIndexChanged(int index) {
        // Level tabs use their cap, with 5 read as 4; index 4 (cap 5) lists with cap 4 and index 2
        // with cap 3.
        byte cap = 4;
        if (index < SkillTreeScene.levelCaps.length) {
            if (SkillTreeScene.levelCaps[index] != 5) {
                cap = SkillTreeScene.levelCaps[index];
            }
            this.owner.skillIds = GameEngine.level.player.skillBook.listUnflagged(cap);
            this.owner.rightList.setCount(this.owner.skillIds.length);

            this.owner.leftList.KEY_PREV = 1;
            this.owner.leftList.KEY_NEXT = 2;
        } else {
            this.owner.skillIds = GameEngine.level.player.skillBook.listUnflaggedSetBits();
            this.owner.rightList.setCount(this.owner.skillIds.length);

            // The first grid tab, index 6, gets KEY_PREV 5; later grid tabs get 4.
            this.owner.leftList.KEY_PREV = (index == SkillTreeScene.levelCaps.length ? 5 : cap);

            this.owner.leftList.KEY_NEXT = 8;
        }
        HudPainter.select(this.owner.screenId, this.owner.leftList.getCurrentKey());
    }

    @Override
    public void paintItem(Painter renderer, int x, int y, int index) {
    }

    @Override
    public void onItemSelected(int index) {
        if ((this.owner.skillIds != null) && (this.owner.skillIds.length > 0))
            this.owner.activateRight();
    }
}
