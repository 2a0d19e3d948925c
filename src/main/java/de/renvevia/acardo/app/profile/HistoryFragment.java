/*
 * Shows a swipe-to-refresh list of past transactions loaded from the history API call, each row
 * with its location, timestamp, per-product savings and transaction total. onViewCreated wires the
 * list, its empty view and a loading component that switches between the refresh spinner and the
 * list, then calls onRefresh once. Each refresh, whether from that first call or from a swipe,
 * requests the history and hands the History result to the nested adapter. The adapter keeps the
 * whole History so every row can read the overall total, while the base adapter receives only the
 * transaction list.
 */
package de.renvevia.acardo.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.elvivio.adapter.BaseRecyclerAdapter;
import de.elvivio.adapter.BaseViewHolder;
import de.elvivio.http.APIResultHandler;
import de.elvivio.http.HttpResult;
import de.elvivio.uicomponents.loading.LoadingComponent;
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent;
import de.elvivio.uicomponents.loading.state.behaviour.RefreshLayoutStateBehaviour;
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour;
import de.renvevia.acardo.api.ApiCalls;
import de.renvevia.acardo.app.components.FullScreenDialogFragment;
import de.renvevia.acardo.model.History;
import de.renvevia.acardo.tracking.FirebaseTracking;
import de.renvevia.android.R;
import de.renvevia.elvivio.widget.RecyclerViewEmptySupport;

public class HistoryFragment extends FullScreenDialogFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onViewCreated; the callbacks started by onRefresh write into it.
     */
    private HistoryAdapter adapter;
    /**
     * Switches between the swipe layout's refreshing state and the list; onRefresh dereferences
     * it, so onRefresh must not run before onViewCreated.
     */
    private LoadingComponent loading;

    public HistoryFragment() {
    }

    public static HistoryFragment createInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FirebaseTracking.getInstance().trackScreen(getActivity(), R.string.tracking_screen_history);

        adapter = new HistoryAdapter(view.getContext());

        RecyclerViewEmptySupport listSavings = (RecyclerViewEmptySupport) view.findViewById(R.id.list_savings);
        listSavings.setEmptyView(view.findViewById(R.id.text_no_savings));

        listSavings.setLayoutManager(new LinearLayoutManager(getContext()));
        listSavings.setAdapter(adapter, false);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        loading = new StatefulLoadingComponent();
        loading.setLoadingBehaviour(new RefreshLayoutStateBehaviour(swipeRefreshLayout));
        loading.setSuccessBehaviour(new ViewStateBehaviour(listSavings));

        // Loads the history once as soon as the view exists; later loads come only from the swipe
        // gesture.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        loading.showLoading();
        new ApiCalls().getHistory(new APIResultHandler<History>() {
            @Override
            public void done(int statusCode, History history, Throwable t) {
                // The success state is shown whatever the status code, so the spinner also stops
                // after a failed call; in that case the adapter keeps its previous rows.
                loading.showSuccess();
                if (HttpResult.isStatusOK(statusCode)) {
                    adapter.setDataSet(history);
                }
            }
        });
    }

    /**
     * Binds transactions as rows, and also holds the full History besides the list given to the
     * base class because each row prints the overall total.
     */
    private static class HistoryAdapter extends BaseRecyclerAdapter<History.Transaction> {

        private final LayoutInflater inflater;

        /**
         * Set only by setDataSet; fillItemView reads its total, so rows may be bound only after a
         * History was set.
         */
        private History history;

        public HistoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setDataSet(History history) {
            this.history = history;
            // A null History passes null to the base adapter instead of calling getTransactions on
            // it.
            super.setDataSet(history != null ? history.getTransactions() : null);
        }

        @Override
        public View inflateItemView(int viewType, ViewGroup parent) {
            return inflater.inflate(R.layout.item_history, parent, false);
        }

        @Override
        public void fillItemView(BaseViewHolder<History.Transaction> holder) {
            // Only the first row shows the header with the overall total, so the list reads as one
            // block topped by the sum; other rows use GONE so the header takes no space, although
            // its text is still set on every row.
            holder.itemView.findViewById(R.id.header).setVisibility(holder.getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);
            ((TextView) holder.itemView.findViewById(R.id.text_savings)).setText("Insgesamt gespart: " + history.getTotal());

            History.Transaction transaction = holder.getItem();
            TextView textBranchName = (TextView) holder.itemView.findViewById(R.id.text_branch_name);
            TextView textDate = (TextView) holder.itemView.findViewById(R.id.text_date);
            TextView textAddress = (TextView) holder.itemView.findViewById(R.id.text_address);
            textBranchName.setText(transaction.getLocation().getName());
            textDate.setText(transaction.getTimestamp());
            textAddress.setText(transaction.getLocation().getAddress());

            ViewGroup containerProducts = (ViewGroup) holder.itemView.findViewById(R.id.container_products);
            // Row views are recycled, so product views from the previously bound transaction are
            // removed first; without this the products of several transactions would pile up in
            // one row.
            containerProducts.removeAllViews();

            // One child view per item, inflated against the container with attachToRoot false and
            // then added explicitly.
            for (History.Transaction.Item item : transaction.getItems()) {
                View itemView = inflater.inflate(R.layout.item_product_history, containerProducts, false);
                ((TextView) itemView.findViewById(R.id.text_product_name)).setText(item.getName());
                ((TextView) itemView.findViewById(R.id.text_product_price)).setText(item.getSaving());
                containerProducts.addView(itemView);
            }

            TextView textPrice = (TextView) holder.itemView.findViewById(R.id.text_transaction_savings);
            // The bold style is reapplied on every bind using the setTextAppearance overload that
            // takes a Context.
            textPrice.setTextAppearance(holder.itemView.getContext(),R.style.TextStyle_Body_01_Bold);
            textPrice.setText(transaction.getTotal());
            TextView textSaved = (TextView) holder.itemView.findViewById(R.id.text_transaction_label);
            textSaved.setTextAppearance(holder.itemView.getContext(), R.style.TextStyle_Body_01_Bold);
        }
    }
}
