package de.elvivio.uicomponents.drawer.menu;

/**
 * This class represents a space item which can be added to the menu to create
 * a spacing, represented by an empty view.
 */
public class SpaceItem extends BaseItem {

    /**
     * Shares the id -1 with separator and title items.
     */
    @Override
    public long getId() {
        return -1;
    }
}
