/*
 * Carries out the command picked from an item's action list. It decodes the entry under the item
 * cursor into an id and a value, then acts by command and current use-list tab: command 0 uses an
 * item on tab 0 or equips a skill on tab 1, and command 1 removes a roster entry on tab 1. It
 * calls owner.confirmItem in every case; the other three callbacks do nothing.
 */
package engine.game.menu;

import app.core.Painter;

import engine.GameEngine;
import engine.pager.PageListener;
import engine.scene.SceneBase;

class CellActionHandler implements PageListener {
    final ItemDetailScene owner;

    CellActionHandler(ItemDetailScene scene) {
        this.owner = scene;
    }

    @Override
    public void onBoundaryReached() {
    }

    @Override
    public void onIndexChanged(int index) {
    }

    @Override
    public void paintItem(Painter graphics, int pageId, int elementId, int index) {
    }

    @Override
    public void onItemSelected(int action) {
        // The entry comes from owner.itemList's own index, not from the action argument; an entry
        // 0x00030005 gives id 3 (high 16 bits) and value 5 (low 16 bits).
        short itemId = (short)(-1 & this.owner.itemRefs[this.owner.itemList.getIndex()] >> 16);
        short itemValue = (short)(-1 & this.owner.itemRefs[this.owner.itemList.getIndex()]);
        switch(action) {
            case 0:
                switch(this.owner.useList.getIndex()) {
                    case 0:
                        GameEngine.level.player.useItem(itemId);
                        break;
                    case 1:
                        // When the skill is not allowed, nothing is equipped and only the "Level
                        // limit" text is queued.
                        if (GameEngine.level.player.canUseSkill(itemId)) {
                            GameEngine.level.player.equipSkillWithCost(itemId, itemValue);
                        } else {
                            SceneBase.queueText("Level limit");
                        }
                    default:
                        break;
                }
                break;
            // Action 1 (abandon) only acts on tab 1, and removes only an entry that is not
            // equipped.
            case 1:
                switch(this.owner.useList.getIndex()) {
                    case 1:
						if (!GameEngine.level.player.skillBook.isRosterFlagged(itemId, itemValue)) {
							GameEngine.level.player.skillBook.getRoster(itemId).remove((int) itemValue);
                        }
                }
        }

        // Reached for every action, including unmatched ones and the refused-skill case.
        this.owner.confirmItem();
    }
}
