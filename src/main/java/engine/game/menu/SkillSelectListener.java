/*
 * Handles the skill list of SkillTreeScene, whose entries pack an item id in the high 16 bits and
 * a record id in the low 16. Left-list offsets below levelCaps.length (6) are level tabs and
 * higher offsets are grid tabs; the tab type decides whether a pick equips a skill or fills a grid
 * slot.
 */
package engine.game.menu;

import app.core.Painter;
import engine.GameEngine;
import engine.data.GameData;
import engine.data.UiLayout;
import engine.pager.HudPainter;
import engine.pager.PageListener;
import engine.save.SaveData;
import engine.scene.SceneBase;

class SkillSelectListener implements PageListener {
    final SkillTreeScene owner;

    SkillSelectListener(SkillTreeScene scene) {
        this.owner = scene;
    }

    @Override
    public void onBoundaryReached() {
    }

    @Override
    public void onIndexChanged(int index) {
        // Past the end, the preview points at the same array as baseValues, so the comparison
        // shows no change.
        if ((this.owner.leftList.getOffsetInPage() >= SkillTreeScene.levelCaps.length) || (index >= this.owner.skillIds.length)) {
            this.owner.currentValues = this.owner.baseValues;
            return;
        }
        // Unpacks the entry. For example, 0x00030002 gives itemId = 3 and recordId = 2.
        short itemId = (short) (this.owner.skillIds[index] >> 16 & 0xFFFF);
        short recordId = (short) (this.owner.skillIds[index] & 0xFFFF);
        this.owner.currentValues = GameEngine.level.player.simulateStats(itemId, recordId);
    }

    @Override
    public void paintItem(Painter renderer, int x, int y, int index) {
        // Only grid tabs draw an icon and tier; index must be within skillIds, because this method
        // does not check it.
        boolean gridTab = this.owner.leftList.getOffsetInPage() >= SkillTreeScene.levelCaps.length;
        short itemId = (short) (this.owner.skillIds[index] >> 16 & 0xFFFF);
        short recordId = (short) (this.owner.skillIds[index] & 0xFFFF);
        if (gridTab) {
            short icon = GameData.tileStats[itemId][GameData.tileSlot0];
            UiLayout.getInstance().drawIcon(renderer, icon, x, y);
            int tier = SaveData.tierOf(itemId);
            HudPainter.drawIntText(renderer, x, y, tier, 0, 40);
        }
    }

    @Override
    public void onItemSelected(int index) {
        if (this.owner.leftList.getOffsetInPage() >= SkillTreeScene.levelCaps.length) {
            if (index < this.owner.skillIds.length) {
                short itemId = (short) (this.owner.skillIds[index] >> 16 & 0xFFFF);
                // Grid tabs map offsets from 6 upward to grid slots from 0, so offset 8 fills slot
                // 2.
                GameEngine.level.player.skillBook.setGrid(-1, this.owner.leftList.getOffsetInPage() - SkillTreeScene.levelCaps.length, itemId);
            }
        } else if (index < this.owner.skillIds.length) {
            short itemId = (short) (this.owner.skillIds[index] >> 16 & 0xFFFF);
            short recordId = (short) (this.owner.skillIds[index] & 0xFFFF);
            // The cap is read from levelCaps at the left list index, not at its page offset.
            if (GameEngine.level.player.canUseSkill(itemId))
                GameEngine.level.player.equipSkill(itemId, recordId, SkillTreeScene.levelCaps[this.owner.leftList.getIndex()]);
            else {
                SceneBase.queueText("Level limit");
            }
        }
        // After any pick, the skill cursor is cleared and refresh returns the scene to the tab
        // list with fresh values.
        this.owner.rightList.clearIndex();

        this.owner.refresh();
    }

}
