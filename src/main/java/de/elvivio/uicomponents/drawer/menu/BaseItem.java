/*
 * Abstract base of every drawer menu entry; subclasses supply the id that menu searches match on.
 */
package de.elvivio.uicomponents.drawer.menu;

public abstract class BaseItem {

    public abstract long getId();
}
