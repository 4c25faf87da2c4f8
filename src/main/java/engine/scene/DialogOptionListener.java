/*
 * Connects a DialogScene's option ItemCursor to the scene. It paints each option name, using a
 * different color for the one at the cursor's index. On selection it stores the chosen index in
 * TextTable under the scene's optionType and reloads the scene manager.
 */
package engine.scene;

import app.core.Painter;
import engine.data.TextTable;
import engine.data.UiLayout;
import engine.pager.PageListener;

class DialogOptionListener implements PageListener {
    final DialogScene dialog;
    
    DialogOptionListener(final DialogScene dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void paintItem(final Painter g, final int x, final int y, final int index) {
        UiLayout.getInstance().drawTextAligned(g, this.dialog.optionNames[index], (this.dialog.optionList.getIndex() == index) ? 16711680 : 16777215, x, y, 33);
    }
    
    @Override
    public void onItemSelected(final int index) {
        // Clears the alternate look of the current item before the scene is reloaded.
        UiLayout.getInstance().setAlternate(DialogScene.LAYER_OPTIONS, this.dialog.optionList.getCurrentKey(), false);
        TextTable.getInstance().setChoice(this.dialog.optionType, (byte)this.dialog.optionList.getIndex());
        SceneManager.getInstance().reload();
    }
    
    @Override
    public void onBoundaryReached() {
    }
    
    @Override
    public void onIndexChanged(final int index) {
    }
}
