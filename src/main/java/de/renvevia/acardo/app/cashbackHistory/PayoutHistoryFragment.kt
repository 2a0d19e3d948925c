/*
 * Shows a full-screen dialog with the user's cashback credit and a list of past payouts. On view
 * creation two independent paths start: one fetches payouts, sums the paid-out amounts and, only
 * on success, builds the list, its pull-to-refresh and the loading component; the other shows the
 * cached credit at once, then refreshes it from the receipt history and loads payment information.
 * The redeem button opens one of two redemption dialogs depending on the stored payment
 * information, and closing that dialog reruns the balance path. Pulling to refresh reloads only
 * the payout list.
 */
package de.renvevia.acardo.app.cashbackHistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.elvivio.app.ApplicationPreferencesStore
import de.elvivio.http.HttpResult
import de.elvivio.uicomponents.loading.LoadingComponent
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent
import de.elvivio.uicomponents.loading.state.behaviour.RefreshLayoutStateBehaviour
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.acardo.app.cashbackRedemption.CashbackRedemptionFormFragment
import de.renvevia.acardo.app.cashbackRedemption.CashbackRedemptionWithPreviousPaymentFragment
import de.renvevia.acardo.app.cashbackRedemption.PaymentInformation
import de.renvevia.acardo.app.components.FullScreenDialogFragment
import de.renvevia.acardo.app.rating.RatingEvent
import de.renvevia.acardo.app.rating.RatingManager
import de.renvevia.acardo.model.TrackingEventModel
import de.renvevia.acardo.model.UserData
import de.renvevia.acardo.tracking.EventTrackingConstants
import de.renvevia.acardo.util.centToEuroString
import de.renvevia.android.R
import de.renvevia.elvivio.widget.RecyclerViewEmptySupport

class PayoutHistoryFragment : FullScreenDialogFragment(), SwipeRefreshLayout.OnRefreshListener {
    val TAG = "PayoutHistoryFragment"
    /**
     * Set only inside the first successful payouts callback, right after the refresh listener is
     * registered, so onRefresh can rely on it.
     */
    private var loading: LoadingComponent? = null
    private var adapter: PayoutHistoryAdapter? = null
    private var userCoupiesId: Long? = null
    /**
     * Running total in cents of PAYED_OUT payout amounts, added to by getPayoutHistoryList.
     */
    var sum = 0
    private var userData: UserData? = null
    /**
     * Null until getPaymentInformation answers, then either the server value or an all-null
     * placeholder.
     */
    private var paymentInfo: PaymentInformation? = null
    private var history: ArrayList<Transaction?>? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payout_history, container, false)
    }

    override fun onViewCreated(view: View, arguments: Bundle?) {
        super.onViewCreated(view, arguments)
        // Both calls start asynchronous requests whose callbacks may finish in either order.
        updatePayoutUI(view)
        initBalance(view)
    }

    /**
     * On a failed status or null body the callback is skipped, so no list, refresh listener or
     * loading component is set up. Example: amounts of 1000 PAYED_OUT and 500 in another state add
     * 1000 to sum.
     */
    private fun getPayoutHistoryList(callback: (Array<Transaction>) -> Unit){
        ApiCalls().getPayouts { res, payouts, error ->
            if (!HttpResult.isStatusOK(res) || payouts == null) return@getPayouts
            payouts.forEach {
                if(it?.paymentStatus == PaymentStatus.PAYED_OUT){
                    // A paid-out entry must carry an amount; a null amount throws here.
                    sum += it?.amount!!
                }
            }
            callback(payouts)
        }
    }


    private fun updatePayoutUI(view: View) {
        getPayoutHistoryList(){
            val txtSum = view.findViewById<TextView>(R.id.payout_sum)
            txtSum.text = sum.centToEuroString(txtSum.context)
            // The user id comes from the "user" claim of the stored API token and must parse as a
            // Long.
            val token = ApplicationPreferencesStore.getInstance().loadValue(
                EventTrackingConstants.API_VALUE_TOKEN,
                ""
            ) as String
            val userId = TrackingEventModel.getClaimFromJwt(
                token,
                "user"
            ).toLong()
            adapter = PayoutHistoryAdapter(context, it, userId)
            val recyclerViewProductiveStores =
                view.findViewById<RecyclerViewEmptySupport>(R.id.payout_history_rv)
            recyclerViewProductiveStores.layoutManager = LinearLayoutManager(context)
            recyclerViewProductiveStores.addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
            )

            val swipeRefreshComponent =
                view.findViewById<SwipeRefreshLayout>(R.id.swipe) as SwipeRefreshLayout
            // Registered only after a successful first load, so pulling to refresh does nothing
            // before then.
            swipeRefreshComponent.setOnRefreshListener(this)
            recyclerViewProductiveStores.setAdapter(adapter, false)
            loading = StatefulLoadingComponent().apply {
                setLoadingBehaviour(RefreshLayoutStateBehaviour(swipeRefreshComponent))
                setSuccessBehaviour(ViewStateBehaviour(recyclerViewProductiveStores))
            }
        }
    }
    private fun initBalance(view: View) {
        view.findViewById<TextView>(R.id.text_salutation).visibility =
            View.GONE
        view.findViewById<View>(R.id.container_login).visibility = View.GONE
        val progressBar =
            view.findViewById<View>(com.facebook.R.id.progress_bar)
        progressBar.visibility = View.GONE
        val cashbackCreditTextView =
            view.findViewById<TextView>(R.id.cashback_credit)
        // The cached credit in cents is shown before the server answers; for example, 0 keeps the
        // button disabled until updateReceiptsHistory reports a positive balance.
        val cashbackCredit = ApplicationPreferencesStore.getInstance()
            .loadValue(ReceiptsData.CASHBACK_CREDIT_AMOUNT_KEY, 0) as Int
        val cashback: String = cashbackCredit.centToEuroString(
            cashbackCreditTextView.context
        )
        cashbackCreditTextView.text = cashback
        val button: Button =
            view.findViewById<Button>(R.id.button_cashback_redemption)

        button.isEnabled = cashbackCredit > 0
        updateReceiptsHistory(cashbackCreditTextView, button)
        updatePaymentInfo(button)
        // Reassigned on each call, including reruns from the dismiss listener.
        button.setOnClickListener {
            CashbackRedeemClick(view)
        }
    }

    private fun CashbackRedeemClick(view: View) {
        val fragment: FullScreenDialogFragment
        // Non-empty stored payment details lead to the previous-payment dialog; missing or empty
        // details lead to the blank form.
        if (paymentInfo != null) {
            fragment = if (paymentInfo!!.isNotEmpty()) {
                CashbackRedemptionWithPreviousPaymentFragment.createInstance(paymentInfo!!)
            } else CashbackRedemptionFormFragment.createInstance(userData)
        } else {
            fragment = CashbackRedemptionFormFragment.createInstance(userData)
        }
        // Rerunning initBalance after the dialog closes re-reads the cached credit and refetches
        // the balance and payment information.
        fragment.setOnDismissListener{ initBalance(view) }
        fragment.show(parentFragmentManager, null)
    }

    private fun updatePaymentInfo(redeemCashbackButton: Button) {
        ApiCalls().getPaymentInformation { res, paymentInformation, error ->
            if (paymentInformation != null) {
                this.paymentInfo = paymentInformation
            } else {
                this.paymentInfo = PaymentInformation(null, null, null, null)
            }
        }
    }
    private fun updateReceiptsHistory(
        cashbackCreditTextView: TextView?,
        button: Button
    ) {
        // A failed request or null data leaves the shown credit and the button unchanged.
        ApiCalls().getReceiptHistory { res, data, error ->
            if (data != null) {
                if (cashbackCreditTextView != null) {
                    val preferences = ApplicationPreferencesStore.getInstance()
                    // The old value must be read before the new one is stored below, or the
                    // comparison would always see equal amounts. Example: cached 500 and server
                    // 750 requests a rating; a server value of 500 or less does not.
                    val oldCashback = preferences.loadValue(
                        ReceiptsData.CASHBACK_CREDIT_AMOUNT_KEY, 0
                    ) as Int
                    if (data.balance!! > oldCashback) {
                        RatingManager.increaseScoreAndRequestRating(RatingEvent.INCREASE_CASHBACK,
                            activity
                        )
                    }
                    val cashback: String = data.balance!!.centToEuroString(
                        cashbackCreditTextView.context
                    )
                    // The stored server balance becomes the value shown first next time and the
                    // baseline for the next comparison.
                    ApplicationPreferencesStore.getInstance().storeValue(ReceiptsData.CASHBACK_CREDIT_AMOUNT_KEY,
                            data.balance)
                    cashbackCreditTextView.text = cashback
                    button.isEnabled = data.balance!! > 0
                }
            }
        }
    }

    override fun onRefresh() {
        loading!!.showLoading()
        ApiCalls().getPayouts { res, payouts, error ->
        loading!!.showSuccess()
        if (!HttpResult.isStatusOK(res) || payouts == null) {
            // The previous list stays, as in CashbackHistoryFragment, and the failure is shown.
            context?.let { ErrorResponse.showErrorDialog(it, error, "getPayouts") }
            return@getPayouts
        }
        val token = ApplicationPreferencesStore.getInstance().loadValue(
                EventTrackingConstants.API_VALUE_TOKEN, ""
            ) as String
            val userId = TrackingEventModel.getClaimFromJwt(
                token, "user"
            ).toLong()
            // A new adapter with the fresh payouts replaces the old one; if the view is already
            // gone, nothing is set.
            adapter = PayoutHistoryAdapter(context, payouts, userId)
            view?.findViewById<RecyclerViewEmptySupport>(R.id.payout_history_rv)?.setAdapter(adapter, false)}
    }

    companion object {
        @JvmStatic
        fun createInstance(): PayoutHistoryFragment {
            return PayoutHistoryFragment()
        }
    }
}
