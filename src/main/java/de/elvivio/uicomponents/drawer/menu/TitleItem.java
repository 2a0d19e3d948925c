package de.elvivio.uicomponents.drawer.menu;

import de.elvivio.model.Defaulter;

/**
 * This class represents a title item which can be added to the menu as a heading
 * for a specific group of menu entries.
 */
public class TitleItem extends BaseItem {

    /**
     * May be null from the constructor or setter; the getter reads it through Defaulter.get.
     */
    private String title;

    public TitleItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return Defaulter.get(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public long getId() {
        // Same id -1 as separator and space items.
        return -1;
    }
}
