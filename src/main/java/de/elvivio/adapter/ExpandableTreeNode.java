/*
 * Tree node that can show or hide its children in a flat list, reporting each change upward
 * through the parent's onNotify callbacks so the list above can insert, remove or refresh rows.
 * Offsets are relative to the node: index 0 is its own header row and its children follow from 1.
 * Expanding a node collapses its expandable siblings, and notifications from descendants are
 * passed on only while this node is expanded, because addToFlatList gives children rows only then.
 */
package de.elvivio.adapter;

import java.util.ArrayList;
import java.util.List;

public class ExpandableTreeNode<T> extends TreeNode<T> {

    private boolean expanded;
    /**
     * Defaults to true; setExpandable(false) keeps a node with children closed.
     */
    private boolean isExpandable = true;

    public ExpandableTreeNode(T content, TreeNode<T> parent) {
        super(content, parent);
    }

    public boolean canExpand() {
        return getChildren().size() > 0 && isExpandable();
    }

    public void expand() {
        // A node with no children or marked not expandable stays closed, and a call on an already
        // open node does nothing.
        if (canExpand() && !expanded) {
            expanded = true;

            // A root node has no parent to notify, so only its flag changes.
            if (getParent() != null) {
                // Built after expanded is set, so children that are open add their own descendants
                // too; e.g. two expandable children, one open with three closed expandable
                // children, give five rows inserted at offset 1.
                List<TreeNode<T>> flatInsertList = new ArrayList<>();
                for (TreeNode<T> item : getChildren())
                    item.addToFlatList(flatInsertList);

                // update header
                getParent().onNotifyItemChanged(this, 0);
                // add list to parent
                getParent().onNotifyItemRangeInserted(this, 1, flatInsertList);
            }

            // collapse siblings
            collapseSiblings();
        }
    }

    public void collapse(boolean recursiv) {
        if (expanded) {
            // Must be read before expanded is cleared, because getFlatChildCount returns 0 for a
            // closed node.
            int numToRemove = getFlatChildCount();

            expanded = false;

            // recursivly call child collapses
            if (recursiv)
                for (TreeNode<T> child : getChildren()) {
                    if (child instanceof ExpandableTreeNode)
                        ((ExpandableTreeNode) child).collapse(recursiv);
                }

            if (getParent() != null) {
                // update header
                getParent().onNotifyItemChanged(this, 0);
                // remove expansion items
                getParent().onNotifyItemRangeRemoved(this, 1, numToRemove);
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpandable(boolean isExpandable) {
        this.isExpandable = isExpandable;
    }

    public boolean isExpandable() {
        return isExpandable;
    }

    @Override
    public void onNotifyItemInserted(TreeNode<T> sender, int index, TreeNode<T> child) {
        // Add items only if view is expanded.
        // Else they are reloaded after expand()
        if (isExpanded())
            super.onNotifyItemInserted(sender, index, child);
    }

    @Override
    public void onNotifyItemRangeInserted(TreeNode<T> sender, int start, List<TreeNode<T>> children) {
        // Add items only if view is expanded.
        // Else they are reloaded after expand()
        if (isExpanded())
            super.onNotifyItemRangeInserted(sender, start, children);
    }

    @Override
    public void onNotifyItemChanged(TreeNode<T> sender, int index) {
        // Notify only if view is expanded
        if (isExpanded())
            super.onNotifyItemChanged(sender, index);
    }

    @Override
    public void onNotifyItemRangeChanged(TreeNode<T> sender, int start, int length) {
        // Notify only if view is expanded
        if (isExpanded())
            super.onNotifyItemRangeChanged(sender, start, length);
    }

    @Override
    public void onNotifyItemRemoved(TreeNode<T> sender, int index) {
        // Notify only if view is expanded
        if (isExpanded())
            super.onNotifyItemRemoved(sender, index);
    }

    @Override
    public void onNotifyItemRangeRemoved(TreeNode<T> sender, int start, int length) {
        // Notify only if view is expanded
        if (isExpanded())
            super.onNotifyItemRangeRemoved(sender, start, length);
    }

    @Override
    public void onChildSelectionChanged(TreeNode<T> sender, int index, TreeNode<T> child) {
        // The header is refreshed only while closed, when the changed child has no row of its own
        // in the flat list.
        super.onChildSelectionChanged(sender, index, child);

        // update header depending on a filled or empty sub list
        if (getParent() != null && !isExpanded())
            getParent().onNotifyItemChanged(this, 0);
    }

    @Override
    public void addToFlatList(List<TreeNode<T>> flatList) {
        // Adds this node, then recursively its children only when open, giving the order in which
        // rows appear.
        flatList.add(this);

        // add children
        if (isExpanded())
            for (TreeNode<T> item : getChildren())
                item.addToFlatList(flatList);
    }

    /**
     * Collapses every other expandable child of the same parent recursively, so after expand()
     * this node is the only open one among its siblings.
     */
    protected void collapseSiblings() {
        TreeNode<T> parent = getParent();
        if (parent != null) {
            for (TreeNode<T> child : parent.getChildren()) {
                if (child != this && child instanceof ExpandableTreeNode<?>)
                    ((ExpandableTreeNode<?>) child).collapse(true);
            }
        }
    }

    @Override
    public int getFlatChildCount() {
        // Counts visible descendant rows without the node itself: a closed node gives 0, an open
        // node with two closed expandable children gives 2.
        int size = 0;

        if (isExpanded()) {
            size = getChildren().size();
            for (TreeNode<T> item : getChildren())
                size += item.getFlatChildCount();
        }

        return size;
    }
}
