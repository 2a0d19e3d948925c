package de.elvivio.uicomponents.loading.state.behaviour;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Behaviour class which will trigger a refresh of the SwipeRefreshLayout to show
 * or hide the layout if necessary
 */
public class RefreshLayoutStateBehaviour implements StateBehaviour {
    /**
     * refresh layout which should refresh if the state changes
     */

    private final SwipeRefreshLayout refreshLayout;

    public RefreshLayoutStateBehaviour(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }


    @Override
    public void setVisibility(boolean isVisible) {
        // Maps visibility onto the refresh spinner only; the layout itself stays shown.
        refreshLayout.setRefreshing(isVisible);
    }

}
