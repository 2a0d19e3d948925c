/*
 * Keeps a tree of nodes and reports each structural or data change upward as a position in the
 * depth-first, pre-order flat list of the tree. Positions are relative: a node is at 0, and its
 * descendants follow from 1. Each level adds the child's offset and passes the call on to its own
 * parent, so the root gets an absolute position. A node without a parent drops these notifications
 * unless a subclass overrides them.
 */
package de.elvivio.adapter;

import de.elvivio.model.Defaulter;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<T> {

    private T data;
    private boolean isSelected;
    private TreeNode<T> parent;
    private List<TreeNode<T>> children = new ArrayList<>();

    public interface TreeSearchCondition<T> {
        boolean satisfiesCondition(TreeNode<T> node);
    }

    /**
     * The data is set before the parent, so no change is reported for a node that has not been
     * attached yet.
     */
    public TreeNode(T data, TreeNode<T> parent) {
        setData(data);
        setParent(parent);
    }

    public TreeNode<T> getParent() {
        return parent;
    }

    /**
     * This calls parent.addChild, which calls back into setParent. The contains check in addChild
     * ends that loop.
     */
    public void setParent(TreeNode<T> parent) {
        this.parent = parent;

        if (parent != null) {
            parent.addChild(this);
        }
    }

    public List<TreeNode<T>> getChildren() {
        return Defaulter.get(children, new ArrayList());
    }

    /**
     * A non-null list is stored as given, not copied. Notifications are sent only when this node
     * has a parent. Example: the flat count goes from 2 to 5, so rows 1 to 2 are changed and
     * flatList.subList(2, 5) is inserted at position 3.
     */
    public void setChildren(List<TreeNode<T>> children) {
        int previousCount = getFlatChildCount();

        if (children == null) {
            this.children.clear();

            if (parent != null) {
                onNotifyItemRangeRemoved(this, 1, previousCount);
            }
        } else {
            this.children = children;

            if (parent != null) {
                int count = getFlatChildCount();
                if (count > previousCount) {
                    List<TreeNode<T>> flatList = new ArrayList<>();
                    for (TreeNode<T> treeNode : children) {
                        treeNode.addToFlatList(flatList);
                    }
                    onNotifyItemRangeChanged(this, 1, previousCount);
                    onNotifyItemRangeInserted(this, previousCount + 1, flatList.subList(previousCount, count));
                } else if (previousCount > count) {
                    onNotifyItemRangeChanged(this, 1, count);
                    onNotifyItemRangeRemoved(this, count + 1, previousCount - count);
                } else {
                    onNotifyItemRangeChanged(this, 1, previousCount);
                }
            }
        }
    }

    public void addChild(TreeNode<T> node) {
        if (!children.contains(node)) {
            // New children go after all existing descendants. Example: two children with one
            // descendant each give a flat count of 4, so the new child is at position 5.
            int position = getFlatChildCount() + 1;
            // The child must be added before node.setParent runs, or setParent would call addChild
            // again and recurse.
            children.add(node);
            node.setParent(this);
            List<TreeNode<T>> flatList = new ArrayList<>();
            node.addToFlatList(flatList);
            onNotifyItemRangeInserted(this, position, flatList);
        }
    }

    public void removeChild(TreeNode<T> child) {
        // The position and row count are taken before removal, because getOffset depends on the
        // child's current index.
        int position = getOffset(child);
        int itemCount = 1 + child.getFlatChildCount();
        if (children.remove(child)) {
            onNotifyItemRangeRemoved(this, position, itemCount);
        }
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;

        if (parent != null) {
            parent.onNotifyItemChanged(this, 0);
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;

        if (parent != null) {
            // The selected node is passed upward unchanged, so the root learns which node changed.
            parent.onChildSelectionChanged(this, 0, this);
        }
    }

    public boolean isChildSelected() {

        for (TreeNode<T> treeNode : getChildren()) {
            if (treeNode.isSelected() || treeNode.isChildSelected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts ancestors. A direct child of a parentless root is at level 1.
     */
    public int getLevel() {
        int level = 0;
        TreeNode<T> parent = getParent();
        while (parent != null) {
            level++;
            parent = parent.getParent();
        }
        return level;
    }

    public void onNotifyItemInserted(TreeNode<T> child, int position, TreeNode<T> treeNode) {
        if (parent != null) {
            parent.onNotifyItemInserted(this, position + getOffset(child), treeNode);
        }
    }

    public void onNotifyItemRangeInserted(TreeNode<T> child, int position, List<TreeNode<T>> treeNodes) {
        if (parent != null) {
            parent.onNotifyItemRangeInserted(this, position + getOffset(child), treeNodes);
        }
    }

    public void onNotifyItemChanged(TreeNode<T> child, int position) {
        if (parent != null) {
            parent.onNotifyItemChanged(this, position + getOffset(child));
        }
    }

    public void onNotifyItemRangeChanged(TreeNode<T> child, int position, int itemCount) {
        if (parent != null) {
            parent.onNotifyItemRangeChanged(this, position + getOffset(child), itemCount);
        }
    }

    public void onNotifyItemRemoved(TreeNode<T> child, int position) {
        if (parent != null) {
            parent.onNotifyItemRemoved(this, position + getOffset(child));
        }
    }

    public void onNotifyItemRangeRemoved(TreeNode<T> child, int position, int itemCount) {
        if (parent != null) {
            parent.onNotifyItemRangeRemoved(this, position + getOffset(child), itemCount);
        }
    }

    public void onChildSelectionChanged(TreeNode<T> child, int position, TreeNode<T> treeNode) {
        if (parent != null) {
            parent.onChildSelectionChanged(this, position + getOffset(child), treeNode);
        }
    }

    public void addToFlatList(List<TreeNode<T>> flatList) {
        flatList.add(this);
        for (TreeNode<T> treeNode : getChildren()) {
            treeNode.addToFlatList(flatList);
        }
    }

    /**
     * Returns the child's position relative to this node: 1, plus the flat counts of earlier
     * siblings, plus one row per earlier sibling. Example: for children A (2 descendants) and B,
     * B's offset is 1 + 2 + 1 = 4.
     */
    protected int getOffset(TreeNode<T> child) {

        if (child == this) {
            return 0;
        }

        int offset = 1;
        int indexOfChild = children.indexOf(child);

        for (int i = 0; i < indexOfChild; i++) {
            offset += children.get(i).getFlatChildCount();
        }

        offset += indexOfChild;

        return offset;
    }

    /**
     * Counts every descendant but not this node. It recurses through the whole subtree, so
     * getOffset costs grow with the size of earlier siblings.
     */
    public int getFlatChildCount() {
        int size = getChildren().size();
        for (TreeNode<T> treeNode : getChildren()) {
            size += treeNode.getFlatChildCount();
        }
        return size;
    }

    /**
     * A depth-first, pre-order search that skips this node. It returns the first match, or null.
     */
    public TreeNode<T> searchTree(TreeSearchCondition<T> condition) {

        for (TreeNode<T> node : getChildren()) {

            if (condition.satisfiesCondition(node)) {
                return node;
            }

            TreeNode<T> searchResult = node.searchTree(condition);
            if (searchResult != null) {
                return searchResult;
            }
        }

        return null;
    }
}
