/*
 * Builds the start screen list, one row per Section, with each row's layout picked from the
 * ordinal of its section type. Top-deal and cashback rows hold a nested RecyclerView whose adapter
 * is created on the first bind of that row view and only given new data after that. The companion
 * object keeps state shared by all instances: the last tracking uuid, the fetched payment
 * information, and the cashback balance cached in preferences under Int_CashbackCreditAmount,
 * which it keeps in step with the server.
 */
package de.renvevia.acardo.app.start

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import de.elvivio.adapter.BaseRecyclerAdapter
import de.elvivio.adapter.BaseViewHolder
import de.elvivio.app.ApplicationPreferencesStore
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.app.cashbackHistory.ReceiptsData
import de.renvevia.acardo.app.cashbackRedemption.CashbackRedemptionFormFragment
import de.renvevia.acardo.app.cashbackRedemption.CashbackRedemptionWithPreviousPaymentFragment
import de.renvevia.acardo.app.cashbackRedemption.PaymentInformation
import de.renvevia.acardo.app.components.FullScreenDialogFragment
import de.renvevia.acardo.app.coupon.CashbackDetailFragment
import de.renvevia.acardo.app.rating.RatingEvent
import de.renvevia.acardo.app.rating.RatingManager
import de.renvevia.acardo.model.DealType
import de.renvevia.acardo.model.EventDeal
import de.renvevia.acardo.model.EventType
import de.renvevia.acardo.model.TrackingEventModel
import de.renvevia.acardo.model.UserData
import de.renvevia.acardo.tracking.TrackingUtilsImpl
import de.renvevia.acardo.util.centToEuroString
import de.renvevia.android.R
import de.renvevia.elvivio.webkit.CustomTabLauncher
import de.renvevia.elvivio.widget.CircleIndicatorDecoration

/**
 * Rows are inflated from this context, and the click handlers cast it to AppCompatActivity to
 * reach the fragment manager, so it has to be such an activity or the cast throws.
 */
class SectionAdapter(val context: Context) : BaseRecyclerAdapter<Section>() {
    /**
     * Only position 0 is refreshed because fillItemView shows the greeting on that row alone;
     * posting sends the notification on a later looper pass instead of from inside the setter.
     */
    var userData: UserData? = null
        set(value) {
            field = value
            handler.post {
                notifyItemChanged(0)
            }
        }

    // Position of the first item that indicates the start of favorite items
    //
    private var firstFavoritePosition = -1

    /**
     * Created without a looper argument, it binds to the looper of the thread that constructs the
     * adapter, so that thread needs one.
     */
    private val handler = Handler()

    companion object {
        private const val ENABLE_CASHBACKS = true

        // Shared by every instance and overwritten by each successful trackDealPreview answer, so
        // it holds the uuid of the latest answered request.
        var brochureTrackUuid: String? = null
        // Null until the first getPaymentInformation answer; after that it holds the result, or an
        // instance with all fields null on failure.
        private var paymentInfo: PaymentInformation? = null

        fun trackDealPreview(trackingEventModel: TrackingEventModel) {
            // The request is not awaited; the callback stores the uuid when a result comes back
            // and logs when an error comes back, each checked on its own.
            ApiCalls().sendTrackingEvent(trackingEventModel, { _, resultModel, error: Throwable? ->
                if (resultModel != null) brochureTrackUuid = resultModel.trackUuid
                if ((error != null)) Log.e("sendTrackingEvent", error?.message.toString())
            })
        }

        fun displayCashbackCreditAmount(topView: View) {
            val cashbackCreditTextView = topView.findViewById<TextView>(R.id.cashback_credit)
            // Read as cents, with 0 when nothing was stored yet; the cast expects an Int, which is
            // how updateReceiptsHistory stores it.
            val cashbackCreditText = ApplicationPreferencesStore.getInstance()
                .loadValue("Int_CashbackCreditAmount", 0)
            cashbackCreditTextView.text =
                (cashbackCreditText as Int).centToEuroString(cashbackCreditTextView.context)
        }

        private fun updatePaymentInfo(redeemCashbackButton: Button, progressBar: ProgressBar?) {
            ApiCalls().getPaymentInformation { _, result, error ->
                progressBar?.visibility = View.GONE
                if (result != null) {
                    paymentInfo = result
                } else {
                    paymentInfo = PaymentInformation(null, null, null, null)
                }

                enableCashbackButtonIfAppropriate(redeemCashbackButton)
            }

        }

        private fun enableCashbackButtonIfAppropriate(cashbackButton: Button) {
            val paymentInfo = this.paymentInfo
        }

        // Shows the cached balance at once, loads payment information in the background and wires
        // the redemption button, whose enabled state here comes from the cache, not the server.
        private fun initBalanceContainer(topView: View, userData: UserData, context: Context) {
            val isLoggedIn = ApiCalls.isLoggedIn()
            val containerLogin = topView.findViewById<View>(R.id.container_login)
            val cashbackCreditTextView = topView.findViewById<TextView>(R.id.cashback_credit)
            val progressBar = topView.findViewById<ProgressBar>(R.id.progress_bar)
            val redeemCashbackButton =
                topView.findViewById<Button>(R.id.button_cashback_redemption)

            progressBar?.visibility = View.VISIBLE

            updatePaymentInfo(redeemCashbackButton, progressBar)

            containerLogin.visibility = if (isLoggedIn) View.GONE else View.VISIBLE

            val cashbackCreditText = ApplicationPreferencesStore.getInstance()
                .loadValue("Int_CashbackCreditAmount", 0)
            cashbackCreditTextView.text =
                (cashbackCreditText as Int).centToEuroString(cashbackCreditTextView.context)

            redeemCashbackButton?.isEnabled = (cashbackCreditText > 0)
            redeemCashbackButton.setOnClickListener {
                val cashbackRedemptionFragment: FullScreenDialogFragment
                val paymentInfo = this.paymentInfo

                // A null paymentInfo also takes the form branch, so a click before
                // getPaymentInformation has answered always opens the form.
                if (paymentInfo != null && paymentInfo.isNotEmpty()) {
                    // Show the cashback card selection screen
                    //
                    cashbackRedemptionFragment =
                        CashbackRedemptionWithPreviousPaymentFragment.createInstance(this.paymentInfo!!)
                } else {
                    // There's no payment info -> Show the cashback info/payment input screen
                    //
                    cashbackRedemptionFragment =
                        CashbackRedemptionFormFragment.createInstance(userData)
                }

                // Dismissing the dialog reloads payment information and balance, so a completed
                // redemption shows without reopening the screen.
                cashbackRedemptionFragment.setOnDismissListener {
                    reload(topView, context)
                }
                cashbackRedemptionFragment.show(
                    (context as AppCompatActivity).supportFragmentManager,
                    null
                )
            }
        }

        // Starts two requests side by side: payment information, whose answer hides the progress
        // bar, and receipt history, whose answer sets the balance and the button. Until then the
        // cached amount is shown and the button stays disabled; a missing receipt result keeps it
        // disabled.
        private fun reload(topView: View, context: Context) {
            // Disable the redemption button until we get the new balance
            //
            val redeemCashbackButton =
                topView.findViewById<Button>(R.id.button_cashback_redemption)
            redeemCashbackButton.isEnabled = false
            val progressBar = topView.findViewById<ProgressBar>(R.id.progress_bar)
            progressBar.visibility = View.VISIBLE

            updatePaymentInfo(redeemCashbackButton, progressBar)

            val cashbackCreditTextView = topView.findViewById<TextView>(R.id.cashback_credit)

            cashbackCreditTextView.text = (
                ApplicationPreferencesStore.getInstance()
                    .loadValue("Int_CashbackCreditAmount", 0) as Int).centToEuroString(
                cashbackCreditTextView.context
            )

            // Get current balance from server
            updateReceiptsHistory(cashbackCreditTextView, redeemCashbackButton, context)
        }

        // Acts only when both the text view and a result are present. Example: cached 500 and
        // server balance 700 requests a rating, stores 700, shows it and enables the button; a
        // balance of 0 disables it.
        private fun updateReceiptsHistory(
            cashbackCreditTextView: TextView?,
            button: Button?,
            context: Context
        ) {
            ApiCalls().getReceiptHistory { _: Int, result: ReceiptsData?, _ ->
                cashbackCreditTextView?.let {
                    result?.let {
                        val prefs = ApplicationPreferencesStore.getInstance()
                        val oldAmount =
                            prefs.loadValue("Int_CashbackCreditAmount", 0) as Int
                        // The old amount has to be read before storeValue below overwrites it; an
                        // equal or lower balance requests no rating.
                        if ((result.balance!! > oldAmount)) {
                            RatingManager.increaseScoreAndRequestRating(
                                RatingEvent.INCREASE_CASHBACK,
                                context as AppCompatActivity
                            )
                        }

                        val cashbackCreditText =
                            result.balance!!.centToEuroString(cashbackCreditTextView.context)
                        ApplicationPreferencesStore.getInstance()
                            .storeValue("Int_CashbackCreditAmount", result.balance)
                        cashbackCreditTextView.text = cashbackCreditText
                        button!!.isEnabled = result.balance!!.toInt() > 0
                    }
                }
            }
        }
    }

    /**
     * topDeals and favoriteMarket get their own layouts; every other type, and the -1 returned for
     * an untyped item, uses the generic section layout.
     */
    override fun inflateItemView(itemViewType: Int, parent: ViewGroup): View {
        val rootView: View

        if (itemViewType == SectionType.topDeals.ordinal) {
            rootView =
                LayoutInflater.from(context)
                    .inflate(R.layout.item_start_section_topdeals, parent, false)
            // Attached once per inflated row, so rebinding the view does not attach it again.
            val snapHelper = LinearSnapHelper()
            snapHelper.attachToRecyclerView(rootView.findViewById(R.id.list_items))
        } else if (itemViewType == SectionType.favoriteMarket.ordinal) {
            rootView = LayoutInflater.from(context)
                .inflate(R.layout.item_start_section_favorite, parent, false)
        } else {
            rootView =
                LayoutInflater.from(context).inflate(R.layout.item_start_section, parent, false)
        }

        return rootView
    }

    override fun fillItemView(holder: BaseViewHolder<Section>) {
        // The nullable lookup allows layouts without this view; it shows only at position 0, and
        // with userData unset the name part is empty.
        val salutationTextView: TextView? = holder.itemView.findViewById(R.id.text_salutation)
        salutationTextView?.let {
            it.visibility = if (holder.adapterPosition == 0) View.VISIBLE else View.GONE
            it.text = "Hallo ${userData?.firstName ?: ""} !"
        }

        val headerTextView = holder.itemView.findViewById<TextView>(R.id.text_section_header)

        val sectionType = holder.item.type
        when (sectionType) {
            SectionType.topDeals -> this.fillTopDealsItem(holder)
            SectionType.moreCashbacks -> {
                if (ENABLE_CASHBACKS) {
                    headerTextView.text = "Alle Cashback-Deals"
                    this.fillCashbacksItem(holder)
                } else {
                    headerTextView.visibility = View.GONE
                }
            }
            SectionType.partnerOffers -> {
                if (ENABLE_CASHBACKS) {
                    headerTextView.text = "Partnerangebote"
                    this.fillCashbacksItem(holder)
                } else {
                    headerTextView.visibility = View.GONE
                }
            }
            else -> {
                // Each section type is its own view type, so a header hidden here is only rebound
                // for the same type and never has to be made visible again.
                headerTextView?.visibility = View.GONE
            }
        }
    }

    private fun fillTopDealsItem(holder: BaseViewHolder<Section>) {
        val itemView = holder.itemView
        val listItems = itemView.findViewById<RecyclerView>(R.id.list_items)

        // Refreshed from the cache on every bind, so it picks up values stored by
        // updateReceiptsHistory once the row is rebound.
        displayCashbackCreditAmount(itemView)

        var topDealAdapter = listItems.adapter as? TopDealAdapter

        // Setting up only when no adapter exists yet keeps a rebound row from stacking another
        // item decoration or layout manager.
        if (topDealAdapter == null) {
            topDealAdapter = TopDealAdapter(itemView.context, listItems)
            listItems.layoutManager = LinearLayoutManager(
                topDealAdapter.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            listItems.addItemDecoration(CircleIndicatorDecoration())
            listItems.adapter = topDealAdapter
        }

        topDealAdapter.setDataSet(holder.item.topdealItems?.asList())

        // Replaced on every bind; items without a link do nothing.
        topDealAdapter.setOnItemClickListener {
            val link = it.item.link
            if (link != null) {
                CustomTabLauncher.startCustomTab(itemView.context, link)
            }
        }
    }

    private fun fillCashbacksItem(holder: BaseViewHolder<Section>) {
        val itemView = holder.itemView
        val listItems = itemView.findViewById<RecyclerView>(R.id.list_items)

        var cashbackAdapter = listItems.adapter as? CashbackAdapter

        if (cashbackAdapter == null) {
            cashbackAdapter =
                CashbackAdapter(itemView.context)
            listItems.layoutManager =
                GridLayoutManager(cashbackAdapter.context, 2, RecyclerView.VERTICAL, false)
            listItems.adapter = cashbackAdapter
        }

        cashbackAdapter.setDataSet(holder.item.cashbackItems?.asList())

        cashbackAdapter.setOnItemClickListener {
            // Example: a face value text containing Partnerangebot is tracked as URL_DEAL, any
            // other as CASHBACK; the match is case sensitive.
            val categoryClicked =
                if (it.item.facevalueText.contains("Partnerangebot")) DealType.URL_DEAL else DealType.CASHBACK

            // Log the explicitly clicked deal
            //
            val utils = TrackingUtilsImpl()
            val clickedDeal = EventDeal(
                itemView.context,
                it.item.id.toInt(),
                it.adapterPosition,
                null,
                null,
                utils.getFAceValueTypeFromText(it.item.facevalueText),
                utils.getFaceValueFromText(it.item.facevalueText),
                it.item.title,
                categoryClicked
            )

            // A one-element deal list of type DEAL_PREVIEWED, sent without waiting for the answer
            // before the detail dialog opens.
            val trackingEventModel = TrackingEventModel(itemView.context)
            val list = ArrayList<EventDeal>()
            list.add(clickedDeal)
            trackingEventModel.eventDeal = list
            trackingEventModel.type = EventType.DEAL_PREVIEWED

            // Send tracking to the API
            trackDealPreview(trackingEventModel)

            CashbackDetailFragment.createInstance(
                null,
                cashbackAdapter.getDataSet()!!,
                it.adapterPosition,
                it.item.id.toString()
            ).show(
                (itemView.context as AppCompatActivity).supportFragmentManager, null
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Returns -1 only for an untyped section, which setDataSet already removes.
        return getItem(position).type?.ordinal ?: -1
    }

    /**
     * Positions count in the filtered list, matching adapter positions. Example: [topDeals,
     * untyped, favoriteMarket] becomes [topDeals, favoriteMarket] with firstFavoritePosition 1;
     * with no favoriteMarket or a null list it stays -1.
     */
    override fun setDataSet(dataSet: List<Section>?, createNew: Boolean) {
        // Drop sections without a type and remember the position of the first favorite section
        //
        firstFavoritePosition = -1
        var currentPosition = 0
        val filteredDataSet = dataSet?.filter {
            it.type != null
        }
        if (filteredDataSet != null) {
            for (section in filteredDataSet) {
                if (section.type == SectionType.favoriteMarket) {
                    firstFavoritePosition = currentPosition
                    break
                }
                currentPosition++
            }
        }

        super.setDataSet(filteredDataSet, createNew)
    }
}
