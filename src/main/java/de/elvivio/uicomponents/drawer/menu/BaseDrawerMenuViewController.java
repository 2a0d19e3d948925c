package de.elvivio.uicomponents.drawer.menu;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.elvivio.adapter.BaseRecyclerAdapter;
import de.elvivio.adapter.BaseViewHolder;
import de.elvivio.adapter.ExpandableRecyclerAdapter;
import de.elvivio.adapter.TreeNode;
import de.elvivio.adapter.TreeRecyclerAdapterDataSet;

/**
 * BaseDrawerMenuViewController receives callbacks when a menu item is tapped.
 * It connects the {@link DrawerMenuViewModel} with the recycler view showing the menu.
 */
public abstract class BaseDrawerMenuViewController implements BaseViewHolder.OnItemClickListener<TreeNode<BaseItem>> {

    private final Context context;
    private RecyclerView recyclerView;
    private ExpandableRecyclerAdapter<BaseItem> adapter;
    private TreeRecyclerAdapterDataSet<BaseItem> treeRecyclerAdapterDataSet;
    private final DrawerMenuViewModel drawerMenuViewModel;

    protected abstract DrawerMenuViewModel createDrawerMenuViewModel();
    protected abstract void onMenuItemClicked(MenuItem menuItem);

    /**
     * createDrawerMenuViewModel() is called from this constructor, so an overriding subclass runs
     * it before its own fields are assigned.
     */
    public BaseDrawerMenuViewController(Context context, RecyclerView recyclerView){
        this.context = context;
        this.recyclerView = recyclerView;
        this.drawerMenuViewModel = createDrawerMenuViewModel();
    }

    /**
     * Creates the adapter for the recycler view with the  data set. Fills in the model from the {@link de.elvivio.uicomponents.drawer.menu.DrawerMenuViewModel}
     * Hands over to the recycler view.
     */
    public void start(){
        adapter = createAdapter(context, drawerMenuViewModel);
        treeRecyclerAdapterDataSet = createAdapterDataSet(adapter, drawerMenuViewModel);

        recyclerView.setBackground(drawerMenuViewModel.getMenuBackground());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Creates the recycler view's adapter from the {@link DrawerMenuViewModel}
     * @return adapter with this controller as its item click listener
     */
    protected DrawerMenuRecyclerAdapter createAdapter(Context context, DrawerMenuViewModel drawerMenuViewModel){
        DrawerMenuRecyclerAdapter adapter = new DrawerMenuRecyclerAdapter(context, drawerMenuViewModel);
        adapter.setOnItemClickListener(this);
        return adapter;
    }


    /**
     * Construct the recycler view's data set.
     * @return data set
     */
    protected TreeRecyclerAdapterDataSet<BaseItem> createAdapterDataSet(BaseRecyclerAdapter<TreeNode<BaseItem>> adapter, DrawerMenuViewModel drawerMenuViewModel){
        return new TreeRecyclerAdapterDataSet<>(adapter, drawerMenuViewModel.getRootItems());
    }

    /**
     * Select the menu item
     * @param id
     * @return if the item with the explicit ID was found
     */
    public boolean selectItemWithId(long id){
        TreeNode<BaseItem> treeNode = getItemWithId(id);

        if(treeNode != null){
            treeNode.setSelected(true);

            return true;
        }else{
            return false;
        }
    }

    /**
     * Get menu item from the ID.
     * The menu tree is searched for the node whose item has ID == id.
     * @param id
     * @return the matching tree node, or null if there is no data set yet or no match
     */
    protected TreeNode<BaseItem> getItemWithId(final long id) {
        if(treeRecyclerAdapterDataSet != null){
            // Matches on BaseItem.getId(), so every item in the tree takes part, including the
            // header with its fixed id -2.
            return treeRecyclerAdapterDataSet.searchTree(new TreeNode.TreeSearchCondition<BaseItem>() {
                @Override
                public boolean satisfiesCondition(TreeNode<BaseItem> node) {
                    return node.getData().getId() == id;
                }
            });
        }else{
            return null;
        }
    }

    @Override
    public void onItemClick(BaseViewHolder<TreeNode<BaseItem>> itemViewHolder) {
        // Only MenuItems reach onMenuItemClicked; the adapter already ignores clicks on other item
        // kinds.
        if(itemViewHolder.getItem().getData() instanceof MenuItem){
            onMenuItemClicked((MenuItem) itemViewHolder.getItem().getData());
        }
    }

    public Context getContext() {
        return context;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ExpandableRecyclerAdapter<BaseItem> getAdapter() {
        return adapter;
    }

    public TreeRecyclerAdapterDataSet<BaseItem> getTreeRecyclerAdapterDataSet() {
        return treeRecyclerAdapterDataSet;
    }
}
