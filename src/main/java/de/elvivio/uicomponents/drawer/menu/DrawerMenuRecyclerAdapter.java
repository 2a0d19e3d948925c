/*
 * Turns drawer menu tree nodes into rows. Each row's view type packs the item kind and its
 * zero-based tree level into one int, so inflateItemView can pick both the layout and the level's
 * theme from that number alone. fillItemView then sets the title, icon and expand indicator and
 * applies the level's normal or selected look, while applyItemIndentation adds left padding for
 * each level. Clicks reach the superclass only for menu items, and expanding a node scrolls it to
 * the top, which uses the RecyclerView captured in onAttachedToRecyclerView.
 */
package de.elvivio.uicomponents.drawer.menu;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.elvivio.adapter.BaseViewHolder;
import de.elvivio.adapter.ExpandableRecyclerAdapter;
import de.elvivio.adapter.ExpandableTreeNode;
import de.elvivio.adapter.TreeNode;
import de.elvivio.graphics.MetricUtils;
import de.elvivio.uicomponents.R;

/**
 * Adapter that shows the drawer menu's items, styled per level, and highlights selected items.
 */
public class DrawerMenuRecyclerAdapter extends ExpandableRecyclerAdapter<BaseItem> {

    /**
     * The low 16 bits of a view type hold the zero-based level and the high 16 bits hold the
     * ViewType ordinal; see getItemViewType.
     */
    private static final int ITEM_LEVEL_MASK = 0x0000FFFF;
    private static final int ITEM_TYPE_MASK = 0xFFFF0000;
    private static final int DEFAULT_LEVEL = 0;

    private final Context context;
    private final DrawerMenuViewModel drawerMenuViewModel;
    /**
     * Set when the adapter is attached to a RecyclerView; autoScrollOnExpansion reads it, so
     * expansion scrolling needs the adapter attached first.
     */
    private RecyclerView recyclerView;

    public DrawerMenuRecyclerAdapter(Context context, DrawerMenuViewModel drawerMenuViewModel) {
        super(null);
        this.context = context;
        this.drawerMenuViewModel = drawerMenuViewModel;

        //hand the menu's horizontal padding to the superclass
        setHorizontalPaddingDp(drawerMenuViewModel.getMenuPaddingHorizontal());
    }

    @Override
    public View inflateItemView(int itemViewType, ViewGroup parent) {
        int layoutResId = getLayoutResIdFromItemViewType(itemViewType);
        // Because the level is part of the view type, rows on different levels get different view
        // types and so separately themed views.
        int styleResId = getStyleResIdFromLevel(getLevelFromItemViewType(itemViewType));

        // Inflating through a ContextThemeWrapper applies the level's style resource to the
        // inflated layout's themed attributes.
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(new ContextThemeWrapper(context, styleResId)).inflate(layoutResId, parent, false);

        //put the custom header view into the header container
        if (getViewTypeFromItemViewType(itemViewType).equals(ViewType.HEADER_ITEM)) {
            if (drawerMenuViewModel.getHeaderView() != null) {
                View header = drawerMenuViewModel.getHeaderView();

                //check if the headerView already has a parent
                if (header.getParent() != null && header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }

                itemView.addView(drawerMenuViewModel.getHeaderView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        return itemView;
    }

    @Override
    public void fillItemView(BaseViewHolder<TreeNode<BaseItem>> viewHolder) {
        super.fillItemView(viewHolder);

        // Tree node levels are one-based here, as in getItemViewType, while level view models are
        // indexed from zero.
        int itemIndex = viewHolder.getItem().getLevel() - 1;
        DrawerMenuLevelViewModel itemLevelViewModel = drawerMenuViewModel.getItemLevelViewModel(itemIndex);

        BaseItem item = viewHolder.getItem().getData();

        if (item instanceof MenuItem) {
            MenuItem menuItem = (MenuItem) item;
            TextView view = viewHolder.itemView.findViewById(R.id.title);
            view.setText(menuItem.getTitle());

            ImageView menuIcon = viewHolder.itemView.findViewById(R.id.icon_left);
            if (menuIcon != null) {
                setMenuIcon(menuIcon, menuItem);
            }

            //nested items
            ImageView menuChild = viewHolder.itemView.findViewById(R.id.child_indicator);
            if (menuChild != null) {
                setMenuChildIndicator(menuChild, viewHolder);
            }

            visualizeItemSelection(viewHolder, itemLevelViewModel);

        } else if (item instanceof TitleItem) {
            TitleItem titleItem = (TitleItem) item;
            TextView view = viewHolder.itemView.findViewById(R.id.title);
            view.setText(titleItem.getTitle());
            // Title rows get only the level's title text appearance and no selection styling.
            view.setTextAppearance(context, itemLevelViewModel.getTitleTextStyle());
        }
    }

    @Override
    protected void applyItemIndentation(BaseViewHolder<TreeNode<BaseItem>> viewHolder, int depth) {
        // The header row keeps its own padding and is never indented.
        if (!(viewHolder.getItem().getData() instanceof HeaderItem)) {
            float leftPaddingDp = 0f;

            // Sums the spacing of every level above this node, taking each level's own addition or
            // else the menu default; for example, depth 2 with level 0 unset (default 24) and
            // level 1 set to 16 gives 40 dp.
            for (int i = 0; i < depth; i++) {
                DrawerMenuLevelViewModel itemLevelViewModel = drawerMenuViewModel.getItemLevelViewModel(i);
                Float dynamicSpaceAddition = itemLevelViewModel.getDynamicSpaceAddition();

                if (dynamicSpaceAddition != null) {
                    leftPaddingDp += dynamicSpaceAddition;
                } else {
                    leftPaddingDp += drawerMenuViewModel.getDynamicSpaceDefault();
                }
            }

            // Left padding is the menu's horizontal padding plus the truncated indentation, and
            // right padding is the horizontal padding alone, both converted from dp to px. With 24
            // dp horizontal padding, the example above gives 64 dp left and 24 dp right. Vertical
            // padding is kept as it was.
            viewHolder.itemView.setPadding(MetricUtils.dpToPx(getHorizontalPaddingDp() + (int) leftPaddingDp),
                    viewHolder.itemView.getPaddingTop(),
                    MetricUtils.dpToPx(getHorizontalPaddingDp()),
                    viewHolder.itemView.getPaddingBottom());
        }
    }

    protected void setMenuIcon(ImageView view, MenuItem menuItem) {
        int iconResId = menuItem.getIconResId();

        // An icon id of 0, the default from the two-argument MenuItem constructor, removes the
        // icon from the layout.
        if (iconResId == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(iconResId);
        }
    }

    protected void setMenuChildIndicator(ImageView view, BaseViewHolder<TreeNode<BaseItem>> viewHolder) {
        TreeNode<BaseItem> treeNode = viewHolder.getItem();
        // The indicator shows only for expandable nodes that can expand, with its activated state
        // mirroring expansion; any other node hides it.
        if (treeNode instanceof ExpandableTreeNode) {
            ExpandableTreeNode<BaseItem> expandableTreeNode = (ExpandableTreeNode<BaseItem>) treeNode;
            if (expandableTreeNode.canExpand()) {
                view.setVisibility(View.VISIBLE);
                view.setActivated(expandableTreeNode.isExpanded());
                return;
            }
        }

        view.setVisibility(View.GONE);
    }

    protected void visualizeItemSelection(BaseViewHolder<TreeNode<BaseItem>> viewHolder, DrawerMenuLevelViewModel levelViewModel) {
        TextView titleView = viewHolder.itemView.findViewById(R.id.title);
        ImageView itemIcon = viewHolder.itemView.findViewById(R.id.icon_left);
        ImageView itemChildIndicator = viewHolder.itemView.findViewById(R.id.child_indicator);

        // Both branches set the background, text appearance, colour, icon tint and indicator
        // state, so a recycled view never keeps the look of its previous row.
        if (showAsSelected(viewHolder)) {
            viewHolder.itemView.setBackground(levelViewModel.getItemSelectedBackground());
            // The text appearance is applied before the colour, so the level's foreground colour
            // overrides any colour from the text style.
            titleView.setTextAppearance(context, levelViewModel.getItemSelectedTextStyle());
            titleView.setTextColor(levelViewModel.getItemSelectedForeGroundColor());
            itemIcon.setColorFilter(levelViewModel.getItemSelectedForeGroundColor());
            itemChildIndicator.setSelected(true);
        } else {
            viewHolder.itemView.setBackground(levelViewModel.getItemBackground());
            titleView.setTextAppearance(context, levelViewModel.getItemTextStyle());
            titleView.setTextColor(levelViewModel.getItemForegroundColor());
            itemIcon.setColorFilter(levelViewModel.getItemForegroundColor());
            itemChildIndicator.setSelected(false);
        }
    }

    protected boolean showAsSelected(BaseViewHolder<TreeNode<BaseItem>> viewHolder) {
        TreeNode<BaseItem> item = viewHolder.getItem();

        // A node shows as selected when it is selected itself, or when it is a collapsed
        // expandable node with a selected descendant, so a hidden selection shows on its parent;
        // once the parent is expanded, only the child is highlighted.
        return item.isSelected() || (item.isChildSelected() && (item instanceof ExpandableTreeNode && !((ExpandableTreeNode) item).isExpanded()));
    }

    @Override
    protected void handleClick(BaseViewHolder<TreeNode<BaseItem>> viewHolder) {
        // Only menu item rows pass clicks to the superclass; header, title, separator and space
        // rows ignore taps.
        if (viewHolder.getItem().getData() instanceof MenuItem) {
            super.handleClick(viewHolder);
        }
    }

    @Override
    protected void toggleExpansion(ExpandableTreeNode<BaseItem> expandableTreeNode) {
        if (expandableTreeNode.isExpanded()) {
            expandableTreeNode.collapse(true);
        } else {
            expandableTreeNode.expand();
            // Scrolling happens only on expand, right after expanding, and never on collapse.
            autoScrollOnExpansion(expandableTreeNode);
        }
    }

    protected void autoScrollOnExpansion(ExpandableTreeNode<BaseItem> expandableTreeNode) {
        //scroll to the newly expanded item
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager && getDataSet() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The expanded node is moved to the top of the list with zero offset, so its children
            // appear below it.
            int itemIndex = getDataSet().indexOf(expandableTreeNode);
            layoutManager.scrollToPositionWithOffset(itemIndex, 0);
        }
    }

    /**
     * Encodes the item's type in the upper 16 bits and its zero-based level in the lower 16 bits.
     */
    @Override
    public int getItemViewType(int position) {
        // For example, a menu item on tree level 3 encodes ordinal 0 and level 2 as 0x00000002,
        // while the header on level 1 encodes ordinal 4 as 0x00040000.
        int itemLevel = getItem(position).getLevel() - 1;
        BaseItem item = getItem(position).getData();
        ViewType itemType;

        if (item instanceof MenuItem) {
            itemType = ViewType.MENU_ITEM_TYPE;
        } else if (item instanceof TitleItem) {
            itemType = ViewType.TITLE_ITEM_TYPE;
        } else if (item instanceof SeparatorItem) {
            itemType = ViewType.SEPARATOR_ITEM_TYPE;
        } else if (item instanceof SpaceItem) {
            itemType = ViewType.SPACE_ITEM_TYPE;
        } else if (item instanceof HeaderItem) {
            itemType = ViewType.HEADER_ITEM;
        } else {
            // Unknown BaseItem subclasses map to INVALID_TYPE, for which
            // getLayoutResIdFromItemViewType throws when the row is inflated.
            itemType = ViewType.INVALID_TYPE;
        }

        return (itemType.ordinal() << 16) | (itemLevel & ITEM_LEVEL_MASK);
    }

    private int getStyleResIdFromLevel(int level) {
        // For a level without its own style, the view model falls back to the style of the highest
        // configured level.
        return drawerMenuViewModel.getItemStyle(level);
    }

    private int getLayoutResIdFromItemViewType(int itemViewType) {
        switch (getViewTypeFromItemViewType(itemViewType)) {
            case MENU_ITEM_TYPE:
                return R.layout.menu_item;

            case TITLE_ITEM_TYPE:
                return R.layout.title_item;

            case SEPARATOR_ITEM_TYPE:
                return R.layout.separator_item;

            case SPACE_ITEM_TYPE:
                return R.layout.space_item;

            case HEADER_ITEM:
                return R.layout.header_container_item;

            default:
                throw new IllegalArgumentException("Invalid item view type in recyclerAdapter.");
        }
    }

    private ViewType getViewTypeFromItemViewType(int itemViewType) {
        // Masks out the level and shifts the ordinal back down to index ViewType.values().
        return ViewType.values()[(itemViewType & ITEM_TYPE_MASK) >> 16];
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    private int getLevelFromItemViewType(int itemViewType) {
        // OR with DEFAULT_LEVEL, which is 0, leaves the masked level unchanged.
        return (itemViewType & ITEM_LEVEL_MASK) | DEFAULT_LEVEL;
    }

    /**
     * Ordinals are stored inside view types, so the order of these constants fixes their encoded
     * numbers.
     */
    private enum ViewType {
        MENU_ITEM_TYPE,
        TITLE_ITEM_TYPE,
        SEPARATOR_ITEM_TYPE,
        SPACE_ITEM_TYPE,
        HEADER_ITEM,
        INVALID_TYPE
    }
}
