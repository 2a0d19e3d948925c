/*
 * Shows a full-screen list of the user's uploaded receipts with their cashback status, the cached
 * credit balance and the total paid out so far. On view creation it shows the stored credit, sums
 * paid-out payouts from the API and calls onRefresh. onRefresh loads the receipt history and then
 * the payouts, may request a rating when the balance grew, stores the new balance and passes the
 * receipts to the nested adapter. The adapter binds each row, and its re-upload button leads to a
 * gallery pick through the companion launcher registered in init, whose callback opens the upload
 * dialog for the shared receiptId.
 */
package de.renvevia.acardo.app.cashbackHistory

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.elvivio.adapter.BaseRecyclerAdapter
import de.elvivio.adapter.BaseViewHolder
import de.elvivio.app.ApplicationPreferencesStore
import de.elvivio.http.HttpResult
import de.elvivio.uicomponents.loading.LoadingComponent
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent
import de.elvivio.uicomponents.loading.state.behaviour.RefreshLayoutStateBehaviour
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour
import de.elvivio.widget.AsyncImageView
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.acardo.app.components.DialogImplementation
import de.renvevia.acardo.app.components.FullScreenDialogFragment
import de.renvevia.acardo.app.components.ProcessImageImpl
import de.renvevia.acardo.app.rating.RatingEvent
import de.renvevia.acardo.app.rating.RatingManager
import de.renvevia.acardo.app.receiptUpload.ReceiptUploadFromGallery
import de.renvevia.acardo.app.start.ImageLoadingAnimationHelper
import de.renvevia.acardo.model.CashbackContactModel
import de.renvevia.acardo.model.CashbackContactTypeModel
import de.renvevia.acardo.model.TrackingEventModel
import de.renvevia.acardo.tracking.EventTrackingConstants
import de.renvevia.acardo.tracking.FirebaseTracking
import de.renvevia.acardo.util.centToEuroString
import de.renvevia.android.R
import de.renvevia.elvivio.widget.RecyclerViewEmptySupport
import java.text.SimpleDateFormat

/**
 * Registered as its own swipe listener, so a pull-to-refresh gesture reruns onRefresh.
 */
class CashbackHistoryFragment : FullScreenDialogFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned in onViewCreated; onRefresh dereferences it with !!, so onRefresh must not run
     * before the view exists.
     */
    private var loading: LoadingComponent? = null
    private var adapter: HistoryAdapter? = null
    /**
     * Running sum in cents of payouts whose status is PAYED_OUT, filled by getPayoutSum.
     */
    private var totalPayoutSum: Int = 0

    companion object {
        /**
         * Formats upload dates as two-digit day, month and year separated by dots; shared by every
         * adapter row.
         */
        val dateFormat = SimpleDateFormat("dd.MM.yy")

        /**
         * Kept in the companion so the adapter and the launcher callback share it: showBottomSheet
         * writes it, and the callback reads it with !!, so it must be set before a picked image
         * returns.
         */
        var receiptId: String? = null
        /**
         * Reassigned by each new fragment's init, so it always holds the registration of the most
         * recently constructed instance.
         */
        lateinit var selectPictureFromGalleryResultLauncher: ActivityResultLauncher<Intent>

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         */
        @JvmStatic
        fun createInstance(): CashbackHistoryFragment {
            return CashbackHistoryFragment()
        }
    }

    /**
     * Registering in the initializer satisfies the AndroidX rule that registerForActivityResult is
     * called before the fragment is created; the callback acts only on RESULT_OK with non-null
     * data.
     */
    init {
        selectPictureFromGalleryResultLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                if (result != null) {
                    if (result.resultCode == Activity.RESULT_OK) {
                        if (result.data != null) {
                            val imagePreviewPath = ProcessImageImpl(
                                requireContext()
                            ).processImage(
                                result.data!!
                            )
                            // Publishes the processed image path under the request key
                            // "ServiceFormFragment" through the parent fragment manager, before
                            // the upload dialog opens.
                            setFragmentResult(
                                "ServiceFormFragment",
                                bundleOf("imagePreviewPathKey" to imagePreviewPath)
                            )
                            ReceiptUploadFromGallery.createInstance(receiptId!!, false).show(
                                parentFragmentManager, null
                            )
                        }
                    }
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_cashback_history, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Persists the companion receiptId so a pending gallery pick can still find it after the
        // fragment is recreated.
        outState.putString("receiptId", receiptId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores only a non-null saved value; a missing key leaves the current companion value
        // untouched.
        savedInstanceState?.getString("receiptId")?.let { receiptId = it }
        FirebaseTracking.getInstance().trackScreen(requireActivity(), R.string.tracking_screen_history)

        adapter = HistoryAdapter(view.context, this)

        val savingsView = view.findViewById<RecyclerViewEmptySupport>(R.id.list_savings)
        savingsView.setEmptyView(view.findViewById(R.id.text_no_savings))
        savingsView.layoutManager = LinearLayoutManager(getContext())
        savingsView.addItemDecoration(
            DividerItemDecoration(
                getContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        savingsView.setAdapter(adapter, false)

        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipeRefresh.setOnRefreshListener(this)
        // The loading state drives the swipe-refresh indicator, and the success state is tied to
        // the savings list.
        loading = StatefulLoadingComponent()
        (loading as StatefulLoadingComponent).setLoadingBehaviour(
            RefreshLayoutStateBehaviour(
                swipeRefresh
            )
        )
        loading?.setSuccessBehaviour(
            ViewStateBehaviour(
                savingsView
            )
        )

        val cashbackCredit: TextView = view.findViewById(R.id.cashback_credit)
        // Shows the last cached balance at once, before any network call returns; the default 0
        // displays as zero euros.
        val payoutValue: Number =
            ApplicationPreferencesStore.getInstance().loadValue(
                "Int_CashbackCreditAmount",
                0
            )
        cashbackCredit.text = payoutValue.toInt().centToEuroString(cashbackCredit.context)



        // Both this call and onRefresh request payouts, so opening the screen issues two payout
        // requests.
        getPayoutSum(view)

        onRefresh()
    }

    /**
     * A non-OK status or a null response returns early and leaves the total text as it was.
     * Example: payouts of 500 and 250 cents marked PAYED_OUT plus a 300 in another status add 750
     * to the sum, shown as the euro string for 750 cents.
     */
    fun getPayoutSum(view: View) {
        val totalPayoutText: TextView = view.findViewById(R.id.cashback_history_total_payout_text)
        ApiCalls().getPayouts { responseCode, response, error ->
            if (!HttpResult.isStatusOK(responseCode) || response == null) return@getPayouts
            response.forEach {
                if (it.paymentStatus == PaymentStatus.PAYED_OUT)
                    totalPayoutSum += it.amount
            }
            totalPayoutText.text = totalPayoutSum.centToEuroString(totalPayoutText.context)
            Log.i("getPayoutSum", "$totalPayoutSum")
        }
    }

    /**
     * The payout request is nested inside the receipt-history callback, so the list updates only
     * after both responses arrive, and only when the history status is OK.
     */
    override fun onRefresh() {
        loading!!.showLoading()
        ApiCalls().getReceiptHistory { responseCode, receiptsData, error ->
            loading!!.showSuccess()
            if (HttpResult.isStatusOK(responseCode)) {
                ApiCalls().getPayouts { payoutsResponseCode, transactions, payoutsError ->
                    // check if provision credit increased
                    if (receiptsData != null) {
                        // A rating request fires only when the new balance is strictly greater
                        // than the cached one: cached 1200 and new 1500 triggers it, while an
                        // equal value does not. The new balance is then stored, so the next
                        // refresh compares against it.
                        receiptsData.balance?.let { balance ->
                            if (balance.toInt() > ((ApplicationPreferencesStore.getInstance().loadValue(
                                    "Int_CashbackCreditAmount",
                                    0
                                )) ?: 0)) {
                                RatingManager.increaseScoreAndRequestRating(
                                    RatingEvent.INCREASE_CASHBACK,
                                    activity
                                )
                            }

                            // store cashback credit amount
                            context?.let {
                                // Storing is skipped when the fragment is detached and context is
                                // null.
                                ApplicationPreferencesStore.getInstance().storeValue(
                                    "Int_CashbackCreditAmount",
                                    balance.toInt()
                                )
                            }

                        }
                    }
                    // Runs without checking payoutsResponseCode, so the list updates even when the
                    // payout request fails and transactions is null.
                    adapter?.setDataSet(receiptsData, transactions)
                }

            } else {
                // The error dialog needs an attached context; when detached the failure passes
                // silently.
                context?.let { ErrorResponse.showErrorDialog(it, error, "getPayouts") }
            }
        }
    }

    private class HistoryAdapter(
        var context: Context,
        val fragment: CashbackHistoryFragment
    ) :
        BaseRecyclerAdapter<Receipt>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        /**
         * Assigned only in setDataSet; rows appear only after super.setDataSet, which comes after
         * this assignment, so fillItemView never reads it uninitialised.
         */
        private lateinit var history: ReceiptsData

        /**
         * A null history keeps the current list. Null receipts yield an empty list, and otherwise
         * the newest upload comes first.
         */
        fun setDataSet(history: ReceiptsData?, transactions: Array<Transaction>?) {
            if (history != null) {
                this.history = history
                val dataSet: ArrayList<Receipt> = ArrayList<Receipt>()
                history.receipts?.let { dataSet.addAll(it) }
                // order all by uploaded descending
                super.setDataSet(dataSet.sortedByDescending { it.uploaded })
            }
        }

        override fun inflateItemView(viewType: Int, parent: ViewGroup): View {
            return inflater.inflate(R.layout.item_cashback_history, parent, false)
        }

        override fun selectItem(position: Int) {
        }

        override fun fillItemView(holder: BaseViewHolder<Receipt>) {
            val itemView = holder.itemView
            val receipt = holder.item

            // The header view in the row layout stays hidden for every row.
            itemView.findViewById<View>(R.id.header).visibility = View.GONE
            val cashbackCredit: TextView = itemView.findViewById<TextView>(R.id.cashback_credit)
            // Every row shows the same account-wide balance and saved total from history, not
            // values specific to that receipt.
            cashbackCredit.text = history.balance?.let {
                it.centToEuroString(
                    itemView.context
                )
            }

            val totalPayoutRow: TextView =
                itemView.findViewById<TextView>(R.id.cashback_payout)
            totalPayoutRow.text =
                "Bereits ausgezahlt: " + history.savedTotal?.let {
                    it.centToEuroString(
                        itemView.context
                    )
                }


            val imageProduct = itemView.findViewById<AsyncImageView>(R.id.image_product)
            ImageLoadingAnimationHelper.setImageUrlWithAnimation(
                imageProduct,
                receipt.imageUrl,
                R.drawable.transparent_16_9
            )


            val statusText = itemView.findViewById<TextView>(R.id.text_status)
            val reUploadButton = itemView.findViewById<TextView>(R.id.reupload)
            val containerReupload = itemView.findViewById<LinearLayout>(R.id.container_reupload)
            val textDate = itemView.findViewById<TextView>(R.id.text_date)
            val reasonText = itemView.findViewById<TextView>(R.id.item_cashback_history_reason)
            val buttonContactForm = itemView.findViewById<ConstraintLayout>(R.id.button_contact_form)
            textDate.text = dateFormat.format(receipt.uploaded)



            buttonContactForm.setOnClickListener {
                // userId comes from the "user" claim of the stored API token, parsed as a Long
                // when the button is tapped.
                val cashbackContactModel = CashbackContactModel(
                    CashbackContactTypeModel.RECEIPT,
                    creditId = null,
                    userId = TrackingEventModel.getClaimFromJwt(ApplicationPreferencesStore.getInstance().loadValue(
                        EventTrackingConstants.API_VALUE_TOKEN,
                        ""
                    ) as String, "user").toLong(),
                    dealTitle= holder.item.promotionName,
                    receiptId = holder.item.receiptId,
                    text = null
                )
                showTermsDialog(
                    itemView.context,
                    cashbackContactModel = cashbackContactModel
                )
            }


            reUploadButton.setOnClickListener {
                // Nothing happens when the receipt has no promotionId; otherwise that id, as a
                // string, becomes the shared receiptId.
                receipt.promotionId?.let { showBottomSheet(it.toString(), itemView.context) }
            }


            // Tint and visibility are reset first because rows are recycled; each status branch
            // below then overrides what it needs.
            statusText.setBackgroundTintList(
                ColorStateList.valueOf(
                    itemView.getResources()
                        .getColor(R.color.renvevia_primary_color_grey)
                )
            )
            buttonContactForm.visibility = View.VISIBLE
            reUploadButton.visibility = View.VISIBLE

            when (receipt.status) {
                ReceiptStatus.REJECTED -> {
                    statusText.setBackgroundTintList(
                        ColorStateList.valueOf(
                            itemView.getResources()
                                .getColor(R.color.primary_accent_color)
                        )
                    )
                    statusText.setEnabled(false)
                    statusText.setActivated(false)
                    statusText.text = receipt.status.toString()
                    containerReupload.visibility = View.VISIBLE
                    reasonText.visibility = View.VISIBLE
                    // Strips every run of digits and parentheses, so "Blurry image (12)" becomes
                    // "Blurry image " with a trailing space.
                    reasonText.text = receipt.rejectionReason?.replace("[0-9()]+".toRegex(), "")
                }
                ReceiptStatus.SUBMITTED -> {
                    statusText.setEnabled(true)
                    statusText.setActivated(false)
                    statusText.text = receipt.status.toString()
                    reasonText.visibility = View.GONE
                    containerReupload.visibility = View.VISIBLE
                }

                ReceiptStatus.ACCEPTED -> {
                    buttonContactForm.visibility = View.GONE
                    statusText.setEnabled(true)
                    statusText.setActivated(true)
                    // A value of 250 cents gives its euro string, then a space, then the status; a
                    // null value shows only the status.
                    statusText.text = (if (receipt.value != null) receipt.value!!.centToEuroString(
                        itemView.context
                    ) + " " else "") + receipt.status.toString()
                    reasonText.visibility = View.GONE
                    reUploadButton.visibility = View.GONE
                }

               else ->{
                   // Other statuses only log, so the row keeps the grey tint and visible buttons
                   // set above.
                   Log.d(receipt.status.toString(), "fillItemView: ")
               }
            }

            val headerText = itemView.findViewById<TextView>(R.id.text_title)
            headerText.text = receipt.promotionName
        }

        private fun showBottomSheet(promotionId: String, context: Context) {
            // The promotion id is stored in the companion so the launcher callback can open the
            // upload for it after the picker returns.
            receiptId = promotionId
            DialogImplementation().showBottomDialog(
                inflater,
                context,
                this::importImageWithDetect,
                receiptId!!,
                false
            )
        }

        /**
         * Asks for one or more images through a system chooser, including images that are not
         * stored on the device; the result reaches the callback registered in the fragment's init.
         */
        fun importImageWithDetect() {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            selectPictureFromGalleryResultLauncher.launch(
                Intent.createChooser(
                    intent,
                    "Select Image"
                )
            )
        }

        private fun showTermsDialog(
            context: Context, cashbackContactModel: CashbackContactModel
        ) {
            val newFragment = ContactFormDialog(context = context, data = cashbackContactModel)
            // The layout params are copied from the dialog's window before it is shown and
            // assigned after show(), so the dialog spans the full width with a height that wraps
            // its content.
            val params = buildDialog(newFragment)
            newFragment.show()
            newFragment.window!!.attributes = params
        }

        private fun buildDialog(dialog: Dialog): WindowManager.LayoutParams {
            val params = WindowManager.LayoutParams()
            params.copyFrom(dialog.window!!.attributes)
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            return params
        }


    }
}
