/*
 * Is the root of a tree whose pre-order flat list backs a recycler adapter. Because the root has
 * no parent, each relative position it receives ends here. The root is not in the list, so the
 * code subtracts 1 to turn a position into a list index, and then edits flattedNodeList. It also
 * keeps a single selection across the whole tree.
 */
package de.elvivio.adapter;

import java.util.ArrayList;
import java.util.List;

public class TreeRecyclerAdapterDataSet<T> extends TreeNode<T> {

    private RecyclerAdapterDataSet<TreeNode<T>> flattedNodeList;
    private TreeNode<T> selectedNode;

    public TreeRecyclerAdapterDataSet(BaseRecyclerAdapter<TreeNode<T>> adapter, List<TreeNode<T>> list) {
        // setChildren sends no notifications here because the parent is null. The list must be
        // non-null, since it is iterated right after.
        super(null, null);
        setChildren(list);
        for (TreeNode<T> node : list) {
            // The nodes are already children, so addChild is a no-op here. Only their parent field
            // is set.
            node.setParent(this);
        }
        flattedNodeList = new RecyclerAdapterDataSet<>(adapter, getFlatList(getChildren()));
        adapter.setDataSet(flattedNodeList);
    }

    @Override
    public void onNotifyItemInserted(TreeNode<T> child, int position, TreeNode<T> treeNode) {
        // Example: the first child's offset is 1, so position 0 maps to index 0.
        flattedNodeList.add(position + getOffset(child) - 1, treeNode);
    }

    @Override
    public void onNotifyItemRangeInserted(TreeNode<T> child, int position, List<TreeNode<T>> treeNodes) {
        flattedNodeList.addAll(position + getOffset(child) - 1, treeNodes);
    }

    @Override
    public void onNotifyItemChanged(TreeNode<T> child, int position) {
        flattedNodeList.modify(position + getOffset(child) - 1);
    }

    @Override
    public void onNotifyItemRangeChanged(TreeNode<T> child, int position, int itemCount) {
        position = position + getOffset(child) - 1;

        for (int i = 0; i < itemCount; i++) {
            flattedNodeList.modify(position + i);
        }
    }

    @Override
    public void onNotifyItemRemoved(TreeNode<T> child, int position) {
        flattedNodeList.remove(position + getOffset(child) - 1);
    }

    @Override
    public void onNotifyItemRangeRemoved(TreeNode<T> child, int position, int itemCount) {
        position = position + getOffset(child) - 1;

        for (int i = 0; i < itemCount; i++) {
            // The same index is removed on each pass because later rows shift down after every
            // removal.
            flattedNodeList.remove(position);
        }
    }

    @Override
    public void onChildSelectionChanged(TreeNode<T> child, int position, TreeNode<T> treeNode) {

        // Deselecting the previous node calls back into this method for that node, which refreshes
        // its row. A deselection never clears selectedNode.
        if(treeNode.isSelected()) {
            if (selectedNode != null) {
                if (selectedNode != treeNode) {
                    selectedNode.setSelected(false);
                }
            }

            selectedNode = treeNode;
        }

        position = position + getOffset(child) - 1;
        flattedNodeList.modify(position);
    }

    public ArrayList<TreeNode<T>> getFlatList(List<TreeNode<T>> children) {
        ArrayList<TreeNode<T>> flatList = new ArrayList<>();

        for (TreeNode<T> treeNode : children) {
            treeNode.addToFlatList(flatList);
        }

        return flatList;
    }
}
