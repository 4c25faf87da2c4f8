package com.dravovex.host;

import android.view.Menu;
import android.view.MenuItem;

import app.ui.Command;
import app.ui.Page;

import com.app.engine.MenuEntry;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Static registry of menu entries. Command items get ids from 100 up, and entry items get ids from 0
 * up.
 */
public class MenuRegistry {

    private static final Vector entries = new Vector();

    /**
     * Holds the entries actually shown, indexed by item id, for handleMenuItem.
     */
    private static final Vector menuEntries = new Vector();

    private static int[] menuIds;

    public static final int CMD_MIDLET_BASE = 64160;

    public static final int CMD_EXIT = 64161;

    public static final int CMD_ABOUT = 64162;

    public static final int CMD_RESERVED_1 = 64163;

    public static final int CMD_RESERVED_2 = 64164;

    public MenuRegistry() {
    }

    public static void populateMenu(Menu menu) {
        int midletCounter = 0;
        int itemIndex = 0;
        Page rootPage;
         int i = 0;
        menu.clear();
        menuEntries.removeAllElements();
        if (DeviceLoader.device.getCurrent() != null) {
            rootPage = DeviceLoader.device.getCurrent();
            List commands = rootPage.getCommands();
            if (rootPage != null && !commands.isEmpty())
                for (i = 0; i < commands.size(); i++) {
                    // Command i gets id i + 100; for example, command 2 gets id 102.
                    menu.add(0x40000, i + 100, itemIndex++, ((Command) commands
                            .get(i)).getLabel());
                }
        }
        for (Iterator itr = entries.iterator(); itr.hasNext();) {
            MenuEntry entry = (MenuEntry) itr.next();
            boolean reserved = false;
            if (menuIds != null) {
                for (i = 0; i < menuIds.length; i++) {
                    // An entry whose getId matches any id in menuIds is left out.
                    if (menuIds[i] == entry.getId()) {
                        reserved = true;
                    }
                }
            }
            if (!reserved) {
                menuEntries.add(entry);
                // The counter increases only for shown entries, so an item's id equals its index
                // in menuEntries. More than 100 shown entries would collide with command ids.
                menu.add(0x20000, midletCounter++, itemIndex++, entry.getLabel());
            }
        }

    }

    public static void handleMenuItem(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Ids below 100 are entries; for example, 102 maps back to command 2.
        if (itemId < 100)
            ((MenuEntry) menuEntries.get(itemId)).select();
        else if (DeviceLoader.device.getCurrent() != null)
            DeviceLoader.device.commandAction((Command) DeviceLoader.device
                    .getCurrent().getCommands().get(itemId - 100));
    }

    public static void addEntry(MenuEntry entry) {
        if (!entries.contains(entry)) {
            // Inserting at the front lists the newest entry first, so About appears before Exit.
            entries.insertElementAt(entry, 0);
        }

    }

    public static void setMenuIds(int menuIds[]) {
        MenuRegistry.menuIds = menuIds;
    }

    public static boolean isEmpty() {
        return entries.isEmpty();
    }

    public static int size() {
        return entries.size();
    }

    public static void removeEntry(MenuEntry entry) {
        entries.remove(entry);
    }

    public static void clear() {
        entries.removeAllElements();
        menuEntries.removeAllElements();
    }
}
