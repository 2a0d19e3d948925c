package de.elvivio.uicomponents.drawer.menu;

/**
 * Menu item that holds the menu's header view
 */
public class HeaderItem extends BaseItem {

    @Override
    public long getId() {
        // Fixed id shared by every HeaderItem. MenuItem ids equal to -2 make selectItemWithId(-2)
        // ambiguous.
        return -2;
    }
}
