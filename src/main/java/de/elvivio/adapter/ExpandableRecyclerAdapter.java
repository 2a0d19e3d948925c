/*
 * Adapter for a flattened tree of nodes in a RecyclerView. Each row is indented by its node's
 * level, and clicking a node that has children and allows expansion toggles it open or closed
 * instead of passing the click on. Indent and side padding are held in dp and converted to pixels
 * whenever a row is filled.
 */
package de.elvivio.adapter;

import de.elvivio.graphics.MetricUtils;

import java.util.List;

public abstract class ExpandableRecyclerAdapter<T> extends BaseRecyclerAdapter<TreeNode<T>> {

    private int indent;
    private int padding;

    public ExpandableRecyclerAdapter(List<TreeNode<T>> dataSet) {
        super(dataSet);
    }

    @Override
    public void fillItemView(BaseViewHolder<TreeNode<T>> holder) {
        // indent the item
        applyItemIndentation(holder, holder.getItem().getLevel());
    }

    protected void applyItemIndentation(BaseViewHolder<TreeNode<T>> holder, int level) {
        // Subtracting 1 from level so root items are not indented.
        int paddingStart = MetricUtils.dpToPx(getHorizontalPaddingDp() + (getIndentDp() * (level - 1)));
        // Top and bottom padding are kept as inflated; the end side gets the plain horizontal
        // padding.
        holder.itemView.setPadding(paddingStart, holder.itemView.getPaddingTop(),
                MetricUtils.dpToPx(getHorizontalPaddingDp()), holder.itemView.getPaddingBottom());
    }

    @Override
    public void onItemClick(BaseViewHolder<TreeNode<T>> holderFrom) {
        // toggle expansion
        TreeNode<T> node = holderFrom.getItem();
        if (node instanceof ExpandableTreeNode && ((ExpandableTreeNode<T>) node).canExpand()) {
            toggleExpansion((ExpandableTreeNode<T>) node);
            return;
        }
        // Nodes that cannot expand fall through to the normal click handling.
        super.onItemClick(holderFrom);
    }

    protected void toggleExpansion(ExpandableTreeNode<T> node) {
        // Collapse is recursive, so reopening a node shows its children closed.
        if (node.isExpanded())
            node.collapse(true);
        else
            node.expand();
    }

    @Override
    public void selectItem(int position) {
        TreeNode<T> node = getItem(position);
        // Only marks the node as selected, without calling the superclass implementation.
        node.setSelected(true);
    }

    public void setIndentDp(int indent) {
        this.indent = indent;
    }

    public void setHorizontalPaddingDp(int padding) {
        this.padding = padding;
    }

    public int getIndentDp() {
        return indent;
    }

    public int getHorizontalPaddingDp() {
        return padding;
    }
}
