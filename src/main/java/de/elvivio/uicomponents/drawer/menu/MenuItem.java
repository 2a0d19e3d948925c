package de.elvivio.uicomponents.drawer.menu;

import de.elvivio.model.Defaulter;

/**
 * Contains the model for an item in the menu.
 * Has an id, a title and an iconResId.
 */
public class MenuItem extends BaseItem {

    private final long id;
    private String title;
    /**
     * 0 means no icon; the adapter then hides the icon view.
     */
    private int iconResId;

    public MenuItem(long id, String title) {
        this(id, title, 0);
    }

    public MenuItem(long id, String title, int iconResId) {
        this.id = id;
        this.title = title;
        this.iconResId = iconResId;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getTitle() {
        return Defaulter.get(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

}
