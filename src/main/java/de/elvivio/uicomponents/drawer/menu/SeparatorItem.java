package de.elvivio.uicomponents.drawer.menu;

/**
 * This class represents a separator item which can be added to the menu
 * to visually divide the menu items into partitions/groups.
 */
public class SeparatorItem extends BaseItem {

    /**
     * Separators, space and title items all report the same id -1, so the id cannot tell these
     * items apart.
     */
    @Override
    public long getId() {
        return -1;
    }
}
