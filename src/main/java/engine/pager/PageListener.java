package engine.pager;

import app.core.Painter;

public interface PageListener {
  /**
   * Called when moving back from the first item without wrap-around.
   *
   */
  public void onBoundaryReached();

  /**
   * Called after the highlight has moved to the new item.
   */
  public void onIndexChanged(int newIndex);

  /**
   * rowIdx is the absolute item index, and itemKey is its key slot.
   */
  public void paintItem(Painter g, int groupId, int itemKey, int rowIdx);

  /**
   * Called when the current item is selected.
   *
   */
  public void onItemSelected(int index);
}
