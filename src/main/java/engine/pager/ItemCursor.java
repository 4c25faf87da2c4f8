/*
 * Keeps a selected index among count items shown through a table of layout keys, one per visible
 * cell. Item i uses keys[i % keys.length], and the visible page is index / keys.length. Input
 * arrives from handleKeys, which polls KeyState, or from pickAt for pointers. Every move ends in
 * setIndex, which shifts UiLayout's alternate highlight from the old key to the new one and then
 * tells the PageListener. paint asks the listener to draw each visible item; page jumps use
 * pageSize, which only the seven-argument constructor sets apart from keys.length.
 */
package engine.pager;

import app.core.Painter;
import engine.data.UiLayout;
import engine.input.KeyState;

/**
 * Tracks an item index inside a paged collection of grid tiles, handling
 * key-driven navigation, paging, and drawing callbacks.
 *
 */
public final class ItemCursor {
  /**
   * Total items, which may exceed the key table; the movement methods keep index in 0 to count -
   * 1.
   */
  private int count;
  private PageListener listener;
  private int index;
  private int pageSize;
  private short groupId;
  public static int KEY_MASK_A = 0xbfff;

  public static int KEY_MASK_B = 0x7a7a7a;
  private short[] keys;
  /**
   * When set, handleKeys ignores the matching key, though movePrev and moveNext still work when
   * called directly.
   */
  public boolean prevLocked;
  public boolean nextLocked;
  /**
   * Key bits tested through KeyState; as instance fields they can differ per cursor.
   */
  public int KEY_PREV = 1;
  public int KEY_NEXT = 2;
  public int KEY_PAGE_PREV = 4;
  public int KEY_PAGE_NEXT = 8;
  private boolean wrap;
  /** Cell layout hints kept with the cursor; paging and drawing do not read them. */
  public int offsetX;
  public int offsetY;
  public int spacingX;
  public int spacingY;

  public ItemCursor(short groupId, short firstKey, int keyCount, int count, PageListener listener, boolean wrapAround) {
    this(groupId, firstKey, keyCount, keyCount, count, listener, wrapAround);
  }

  public ItemCursor(short groupId, short firstKey, int keyCount, PageListener listener, boolean wrapAround) {
    // Delegates to the six-argument constructor, so count and pageSize both equal keyCount.
    this(groupId, firstKey, keyCount, keyCount, listener, wrapAround);
  }

  private void pageForward() {
    // Pages forward only when wrapping or when not on the last page, keeping the offset within the
    // page and clamping to the last item. For example, pageSize 4, count 10 and index 5 give page
    // 2 and index min(9, 9) = 9. With wrap, index 9 then goes to page 0, index 1.
    if (wrap || index / pageSize < (count - 1) / pageSize) {
      int currentPage = index / pageSize;
      int offset = index % pageSize;
      int pagesTotal = (count + pageSize - 1) / pageSize;
      int nextPage = (currentPage + 1) % pagesTotal;
      setIndex(Math.min(nextPage * pageSize + offset, count - 1));
    }
  }

  private void pageBackward() {
    // With wrap, count 10 and pageSize 4, index 1 goes to page 2, slot 8 + 1 = 9; index 3 gives
    // 11, which is clamped to 9.
    if (wrap || index >= pageSize) {
      int currentPage = index / pageSize;
      int offset = index % pageSize;
      int pagesTotal = (count + pageSize - 1) / pageSize;
      int prevPage = (currentPage + pagesTotal - 1) % pagesTotal;
      setIndex(Math.min(prevPage * pageSize + offset, count - 1));
    }
  }

  /**
   * Sets the active selection index and updates the alternate highlight state.
   *
   */
  public void setIndex(int newIndex) {
    // The old key's highlight is cleared before index changes, because getCurrentKey derives the
    // key from index.
    UiLayout.getInstance().setAlternate(groupId, getCurrentKey(), false);
    index = newIndex;
    UiLayout.getInstance().setAlternate(groupId, getCurrentKey(), true);
    if (listener != null) {
      listener.onIndexChanged(index);
    }
  }

  public void paint(Painter g) {
    // The visible page follows keys.length: with 5 keys and index 7, items 5 to 9 are painted, or
    // fewer if count ends first.
    int colOffset = index / keys.length;
    int start = keys.length * colOffset;
    for (int idx = start; idx < (colOffset + 1) * keys.length && idx < count; ++idx) {
      short itemKey = keys[idx % keys.length];
      if (listener != null) {
        listener.paintItem(g, groupId, itemKey, idx);
      }
    }
  }

  public void fillKeys(short startKey, int keyCount) {
    keys = new short[keyCount];
    for (int i = 0; i < keyCount; ++i) {
      keys[i] = (short) (startKey + i);
    }
  }

  /**
   * Replaces the key table and synchronizes the item count.
   *
   */
  public void setKeys(short[] newKeys) {
    keys = newKeys;
    count = newKeys.length;
  }

  /**
   * Tests whether the pointer lands on any of the currently visible items.
   *
   */
  public boolean pickAt(int pointerX, int pointerY) {
    int colOffset = index / keys.length;
    int start = keys.length * colOffset;
    for (int idx = start; idx < (colOffset + 1) * keys.length && idx < count; ++idx) {
      short itemKey = keys[idx % keys.length];
      // A hit on another item selects it and returns true; a hit on the current item only calls
      // KeyState.holdMask and returns false, as does a miss.
      if (UiLayout.getInstance().getBounds(groupId, itemKey).contains(pointerX, pointerY)) {
        if (index != idx) {
          setIndex(idx);
          return true;
        }
        KeyState.holdMask(0x40000);
        return false;
      }
    }
    return false;
  }

  public short[] getKeys() {
    return keys;
  }

  public int getKeyCount() {
    return keys.length;
  }

  public void setCount(int newCount) {
    count = newCount;
  }

  public int getCount() {
    return count;
  }

  /**
   * Number of pages required to hold all items based on key count.
   *
   */
  public int getPageCount() {
    // Returns at least one page even when empty; count 10 over 4 keys gives 3.
    return keys.length != 0 ? Math.max(1, (count + keys.length - 1) / keys.length) : 1;
  }

  /**
   * The page number containing the current index.
   *
   */
  public int getPageIndex() {
    return keys.length != 0 ? index / keys.length : 0;
  }

  public void moveToFirst() {
    setIndex(0);
  }

  /**
   * Polls key input to move cursor, change pages, or trigger selection.
   *
   */
  public void handleKeys() {
    if (count > 0) {
      // Performs one action per call, tried in this order; the paging keys act only when pageSize
      // differs from the key count.
      if (!nextLocked && KeyState.isPressedOrNone(KEY_NEXT)) {
        moveNext();
      } else if (!prevLocked && KeyState.isPressedOrNone(KEY_PREV)) {
        movePrev();
      } else if (KeyState.isPressedOrNone(0x50000)) {
        select();
      } else if (KeyState.isPressedOrNone(KEY_PAGE_PREV) && pageSize != keys.length) {
        pageBackward();
      } else if (KeyState.isPressedOrNone(KEY_PAGE_NEXT) && pageSize != keys.length) {
        pageForward();
      }
    }
  }

  public void select() {
    if (listener != null) {
      listener.onItemSelected(index);
    }
  }

  public void movePrev() {
    if (wrap || index > 0) {
      // Wraps from 0 to count - 1, so ten items give (0 + 10 - 1) % 10 = 9. Without wrap at index
      // 0, the highlight is cleared and the listener, which must be set here, is told of the
      // boundary.
      setIndex((index + count - 1) % count);
    } else {
      UiLayout.getInstance().setAlternate(groupId, keys[index], false);
      listener.onBoundaryReached();
    }
  }

  public void moveNext() {
    if (wrap || index < count - 1) {
      // At the last item without wrap, nothing happens and no callback runs.
      setIndex((index + 1) % count);
    }
  }

  public int getIndex() {
    return index;
  }

  public int getOffsetInPage() {
    return index % keys.length;
  }

  public short getCurrentKey() {
    return keys[getOffsetInPage()];
  }

  public void clearIndex() {
    // Clears the highlight without notifying the listener; the guard avoids indexing an empty key
    // table.
    if (keys.length > 0) {
      UiLayout.getInstance().setAlternate(groupId, getCurrentKey(), false);
    }
    index = 0;
  }

  public ItemCursor(short groupId, short firstKey, int keyCount, int pageSize, int count, PageListener listener, boolean wrapAround) {
    this.groupId = groupId;
    this.listener = listener;
    this.wrap = wrapAround;
    // No key is highlighted until setIndex first runs.
    this.fillKeys(firstKey, keyCount);
    index = 0;
    this.pageSize = pageSize;
    this.count = count;
  }
}
