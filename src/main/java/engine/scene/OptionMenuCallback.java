package engine.scene;

import app.core.Painter;
import engine.data.TextTable;
import engine.data.TileMap2;
import engine.pager.PageListener;

class OptionMenuCallback implements PageListener {
    final OptionMenu menu;
    
    OptionMenuCallback(final OptionMenu optionMenu) {
        this.menu = optionMenu;
    }
    
    @Override
    public void paintItem(final Painter d, final int x, final int y, final int index) {
        TileMap2.getInstance().drawTextAligned(d, this.menu.optionNames[index], (this.menu.listMenu.getIndex() == index) ? 16711680 : 16777215, x, y, 33);
    }
    
    @Override
    public void onItemSelected(final int index) {
        TileMap2.getInstance().setAlternate(12, this.menu.listMenu.getCurrentKey(), false);
        TextTable.getInstance().setByte(this.menu.optionType, (byte)this.menu.listMenu.getIndex());
        SceneManager.getInstance().reload();
    }
    
    @Override
    public void onBoundaryReached() {
    }
    
    @Override
    public void onIndexChanged(final int index) {
    }
}
