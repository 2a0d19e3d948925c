package de.elvivio.uicomponents.drawer.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import de.elvivio.adapter.ExpandableTreeNode;
import de.elvivio.adapter.TreeNode;
import de.elvivio.uicomponents.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the menu's style theme resource id, its items and the relationships between them.
 * The style of each level is kept in a sparse array. It assigns every item level its style id.
 */
public class DrawerMenuViewModel {
    protected static final int DEFAULT_MENU_STYLE = R.style.DefaultDrawerMenuTheme;
    /**
     * Levels 0 and 1 always get these styles unless overridden. This keeps the level style arrays
     * non-empty, which the fallbacks below depend on.
     */
    protected static final int[] DEFAULT_ITEM_STYLES = {R.style.DefaultFirstLevelMenuItemTheme, R.style.DefaultSecondLevelMenuItemTheme};

    private List<ItemWrapper> items;
    private View headerView;
    private int menuStyle;
    private Drawable menuBackground;
    private int dynamicSpaceDefault;
    private final Context context;

    private int menuPaddingHorizontal;

    private SparseIntArray itemLevelStyleRes = new SparseIntArray();
    private SparseArray<DrawerMenuLevelViewModel> itemLevelViewModel = new SparseArray<>();

    protected DrawerMenuViewModel(Context context, List<ItemWrapper> items, View headerView, int menuStyle, SparseIntArray itemLevelStyle) {
        this.context = context;
        this.items = items;
        this.menuStyle = menuStyle;

        // Menu attributes are read before any level style is set; level styles do not depend on
        // them.
        readMenuAttributes();
        setHeaderView(headerView);

        // set default styles
        for (int i = 0; i < DEFAULT_ITEM_STYLES.length; i++) {
            setItemLevelStyle(i, DEFAULT_ITEM_STYLES[i]);
        }

        //override default styles
        for (int i = 0; i < itemLevelStyle.size(); i++) {
            setItemLevelStyle(itemLevelStyle.keyAt(i), itemLevelStyle.valueAt(i));
        }
    }

    /**
     * Builds new nodes on every call. Nodes are linked in a second pass, so a child may be listed
     * before its parent.
     */
    public List<TreeNode<BaseItem>> getRootItems() {
        /* Create tree nodes for each item */
        Map<BaseItem, TreeNode<BaseItem>> itemToNodeMap = new LinkedHashMap<>();
        for (ItemWrapper wrapper : items) {
            BaseItem item = wrapper.getItem();
            TreeNode<BaseItem> treeNode;

            // Permanently expanded menu items and all other item kinds get a plain TreeNode; the
            // adapter shows a child indicator only for ExpandableTreeNode.
            if (item instanceof MenuItem && !wrapper.isPermanentExpanded()) {
                treeNode = new ExpandableTreeNode<>(item, null);
            } else {
                treeNode = new TreeNode<>(item, null);
            }

            // Keys compare with equals() on BaseItem. Adding the same item instance twice keeps
            // only the node created last.
            itemToNodeMap.put(item, treeNode);
        }

        /* Link tree nodes */
        List<TreeNode<BaseItem>> rootItems = new ArrayList<>();
        TreeNode<BaseItem> parentItem, item;
        for (ItemWrapper wrapper : items) {
            item = itemToNodeMap.get(wrapper.getItem());
            parentItem = itemToNodeMap.get(wrapper.getParentItem());

            // A null parent, or a parent item that was never added, makes the item a root.
            if (parentItem == null) {
                rootItems.add(item);
            } else {
                item.setParent(parentItem);
            }
        }

        return rootItems;
    }

    /**
     * Sets the style of a certain level of the menu.
     *
     * @param itemLevel     0 corresponds to all the elements in the first level of the tree.
     * @param itemStyleResId style resource id for the items of that level
     */
    public void setItemLevelStyle(final int itemLevel, final int itemStyleResId) {
        itemLevelStyleRes.append(itemLevel, itemStyleResId);
        // Builds the level's view model right away, so the level's attributes are read at this
        // point.
        itemLevelViewModel.append(itemLevel, new DrawerMenuLevelViewModel(context, itemStyleResId));
    }

    /**
     * Returns the style resource id of the given zero-based level, or the style of the highest configured level
     * if the level has none.
     */
    public int getItemStyle(int level) {
        // SparseIntArray keeps keys sorted, so valueAt(size - 1) belongs to the highest level.
        // Example: levels 0 and 1 configured, level 3 requested: level 1's style.
        return itemLevelStyleRes.get(level, itemLevelStyleRes.valueAt(itemLevelStyleRes.size() - 1));
    }

    /**
     * Provide view model containing style information for item at given zero-based level
     *
     * @return {@link DrawerMenuLevelViewModel}
     */
    public DrawerMenuLevelViewModel getItemLevelViewModel(int level) {
        // Java evaluates the default argument first, so the fallback view model is built on every
        // call, even when the level exists.
        return itemLevelViewModel.get(level, new DrawerMenuLevelViewModel(context, itemLevelStyleRes.valueAt(itemLevelStyleRes.size() - 1)));
    }

    /**
     * Sets the custom view shown in the menu's header item.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public View getHeaderView() {
        return headerView;
    }


    public Drawable getMenuBackground() {
        return menuBackground;
    }

    /**
     * The menu's items increase their left padding with each level by this amount in dp,
     * unless the level defines its own dynamic space addition.
     */
    public float getDynamicSpaceDefault() {
        return dynamicSpaceDefault;
    }

    public int getMenuPaddingHorizontal() {
        return menuPaddingHorizontal;
    }

    /**
     * Reads {@link #menuBackground}, {@link #dynamicSpaceDefault} and {@link #menuPaddingHorizontal} from the menu style.
     * This applies to the whole menu instead of each item.
     */
    private void readMenuAttributes() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, menuStyle);
        TypedArray typedArray = contextThemeWrapper.obtainStyledAttributes(R.styleable.DrawerMenu);
        menuBackground = typedArray.getDrawable(R.styleable.DrawerMenu_menu_background);
        // getDimension() returns px; the default of 24dp is given in px as well. The result is
        // truncated to whole dp.
        float density = context.getResources().getDisplayMetrics().density;
        dynamicSpaceDefault = (int) (typedArray.getDimension(R.styleable.DrawerMenu_dynamic_space_default, 24 * density) / density);
        menuPaddingHorizontal = (int) (typedArray.getDimension(R.styleable.DrawerMenu_menu_padding_horizontal, 24 * density) / density);
        typedArray.recycle();
    }

    /**
     * Helper class that allows to create a DrawerMenu with the builder pattern
     */
    public static class Builder {
        private final Context context;
        private int menuStyle = DEFAULT_MENU_STYLE;
        /**
         * create() passes this same list to the view model. Items added to the builder afterwards
         * also show up in the created model.
         */
        private List<ItemWrapper> items = new ArrayList<>();
        private SparseIntArray itemLevelStyle = new SparseIntArray();
        private View headerView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHeaderLayout(int layoutResId) {
            // Inflating without a root drops the layout's root layout_ attributes; the adapter
            // supplies MATCH_PARENT width and WRAP_CONTENT height.
            return setHeaderView(LayoutInflater.from(context).inflate(layoutResId, null));
        }

        public Builder setHeaderView(View headerView) {
            this.headerView = headerView;

            // The header always sits at index 0. A second call replaces it instead of adding
            // another header.
            if (items.size() > 0 && items.get(0).getItem() instanceof HeaderItem) {
                this.items.set(0, new ItemWrapper(new HeaderItem(), null, false));
            } else {
                this.items.add(0, new ItemWrapper(new HeaderItem(), null, false));
            }

            return this;
        }

        /**
         * pariedItem is the parent; pass null for a root item.
         */
        public Builder addItem(BaseItem item, MenuItem pariedItem) {
            return addItem(item, pariedItem, false);
        }

        public Builder addItem(BaseItem item, MenuItem pariedItem, boolean permanentExpanded) {
            this.items.add(new ItemWrapper(item, pariedItem, permanentExpanded));
            return this;
        }

        public Builder setMenuStyle(int menuStyle) {
            this.menuStyle = menuStyle;
            return this;
        }

        public Builder setItemLevelStyle(int itemLevel, int itemStyleResId) {
            itemLevelStyle.append(itemLevel, itemStyleResId);
            return this;
        }

        public DrawerMenuViewModel create() {
            return new DrawerMenuViewModel(context, items, headerView, menuStyle, itemLevelStyle);
        }
    }

    private static class ItemWrapper {
        private BaseItem item;
        private BaseItem parentItem;
        private boolean permanentExpanded;

        private ItemWrapper(BaseItem item, BaseItem parentItem, boolean permanentExpanded) {
            this.item = item;
            this.parentItem = parentItem;
            this.permanentExpanded =  permanentExpanded;
        }

        private BaseItem getItem() {
            return item;
        }

        private BaseItem getParentItem() {
            return parentItem;
        }

        private boolean isPermanentExpanded() {
            return permanentExpanded;
        }

    }
}
