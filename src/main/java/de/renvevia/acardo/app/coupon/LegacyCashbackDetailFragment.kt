/*
 * Shows the detail screen of one cashback deal, identified by an id string taken from the fragment
 * arguments, which createInstance or a deep link with host cashback supplies. Each initUI call
 * shows a spinner, fetches the branch info through ApiCalls and picks the cashback item whose id
 * matches. It then fills in the dates, image, texts, HTML conditions, user-limit button and a
 * three-circle limitation indicator. initUI runs from onViewCreated and again on every onResume,
 * so data is fetched anew each time, while previewTracked limits the preview event to one per
 * fragment instance.
 */
package de.renvevia.acardo.app.coupon

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity

import de.elvivio.app.FragmentContainerActivity
import de.elvivio.http.HttpResult
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour
import de.elvivio.widget.AsyncImageView
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.acardo.app.MainActivity
import de.renvevia.acardo.app.components.FullScreenDialogFragment
import de.renvevia.acardo.app.receiptUpload.ReceiptUploadFromCamera
import de.renvevia.acardo.app.rating.RatingEvent
import de.renvevia.acardo.app.rating.RatingManager
import de.renvevia.acardo.app.start.Cashback
import de.renvevia.acardo.app.start.SectionAdapter
import de.renvevia.acardo.deeplink.SimpleUriParser
import de.renvevia.acardo.deeplink.UriParser
import de.renvevia.acardo.model.DealType
import de.renvevia.acardo.model.EventDeal
import de.renvevia.acardo.model.EventType
import de.renvevia.acardo.model.TrackingEventModel
import de.renvevia.acardo.tracking.TrackingUtilsImpl
import de.renvevia.android.R

import java.text.SimpleDateFormat

/**
 * Full-screen dialog that depends on its arguments bundle: requireArguments is called in
 * onCreateView and dismiss, so it must be built through createInstance, createArguments or the
 * deep-link intent.
 */
class LegacyCashbackDetailFragment : FullScreenDialogFragment() {

    /**
     * Rebuilt on every initUI call; reload uses it at the end of its response handling to swap the
     * spinner for the content.
     */
    private lateinit var loadingComponent: StatefulLoadingComponent
    /**
     * Set in onCreateView before any load; reload compares it with each item id turned into a
     * string, and the submit button passes it on to the receipt upload.
     */
    lateinit var cashbackId: String

    companion object {
        private const val HOST_COUPONS = "cashback"
        private const val ARG_CASHBACK_ID = "CashbackId"
        private const val ARG_FINISH_ON_DISMISS = "FinishOnDismiss"
        @JvmField
        var URI_PARSER: UriParser =
            object : SimpleUriParser("renvevia", HOST_COUPONS) {
                override fun getIntentFromPathSegments(context: Context, pathSegments: List<String>): Intent? {
                    return try {
                        // A link without a path segment throws IndexOutOfBoundsException here,
                        // which becomes a null intent, so the link is not handled.
                        createIntent(context, pathSegments[0])
                    } catch (exception: NumberFormatException) {
                        null
                    } catch (exception: IndexOutOfBoundsException) {
                        null
                    }
                }
            }
        private const val ARG_CASHBACK = "Cashback"

        /**
         * Hosts the fragment in FragmentContainerActivity with finishOnDismiss left at its default
         * of true, so closing the detail also ends that activity.
         */
        private fun createIntent(context: Context, cashbackId: String): Intent {
            return FragmentContainerActivity.createIntent(
                context,
                FragmentContainerActivity::class.java,
                LegacyCashbackDetailFragment::class.java,
                createArguments(cashbackId)
            )
        }

        /**
         * finishOnDismiss is read back in dismiss, which treats a missing key as false.
         */
        fun createArguments(cashbackId: String, finishOnDismiss: Boolean = true): Bundle {
            val args = Bundle()
            args.putString(ARG_CASHBACK_ID, cashbackId)
            args.putBoolean(ARG_FINISH_ON_DISMISS, finishOnDismiss)
            return args
        }

        @JvmStatic
        fun createInstance(cashbackId: String): LegacyCashbackDetailFragment {
            val fragment = LegacyCashbackDetailFragment()
            fragment.arguments = createArguments(cashbackId)
            return fragment
        }
    }

    /**
     * Last item loaded by reload; the UI code and trackPushClick read it, and each successful load
     * replaces it.
     */
    var cashbackCoupon: Cashback? = null
    /**
     * Needed because the load callback runs again on every resume.
     */
    private var previewTracked = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val arguments = requireArguments()

        // Without the argument the default is the loaded coupon's id as text; with no coupon yet,
        // the ?. chain yields the string "null", which matches no item, so reload sends the user
        // to MainActivity.
        cashbackId = arguments.getString(ARG_CASHBACK_ID, cashbackCoupon?.id.toString())

        return inflater.inflate(R.layout.item_cashback_detail, container, false)
    }

    override fun onViewCreated(rootView: View, arguments: Bundle?) {
        super.onViewCreated(rootView, arguments)
        initUI(rootView)
        // The deal preview is tracked once the cashback has been loaded in initUI.
    }

    /**
     * The first resume directly follows onViewCreated, so the screen starts a second load right
     * after the first.
     */
    override fun onResume() {
        super.onResume()
        view?.also {
            initUI(it)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // When this activity is alone in its task, closing it would leave the app, so MainActivity
        // is started before finishing.
        if (requireActivity().isTaskRoot) {
            startActivity(Intent(context, MainActivity::class.java))
            activity?.finish()
        } else {
            // The rating score is raised only on this branch, not on the task-root path.
            RatingManager.increaseScoreAndRequestRating(RatingEvent.CLOSE_DETAIL, activity)
            if (requireArguments().getBoolean(ARG_FINISH_ON_DISMISS, false)) {
                activity?.finish()
            }
        }
    }

    private fun initUI(rootView: View) {
        // Day, month and four-digit year separated by dots.
        val dateFormat = SimpleDateFormat("dd.MM.yyyy")

        loadingComponent =
            StatefulLoadingComponent().apply {
                setLoadingBehaviour(
                    ViewStateBehaviour(
                        rootView.findViewById(R.id.loading_circle)
                    )
                )
                setSuccessBehaviour(
                    ViewStateBehaviour(
                        rootView.findViewById(R.id.cashback_detail_main_container)
                    )
                )
            }

        // The spinner stays until reload calls showSuccess, which happens on both the matched and
        // the error paths.
        loadingComponent.showLoading()

        // Runs only when a matching item was found; reload assigns cashbackCoupon to this same
        // item just before, so the cashbackCoupon!! reads below see the loaded item.
        reload { cashback ->

            val buttonSubmit: Button = rootView.findViewById(R.id.button_submit)
            val userLimitText: TextView = rootView.findViewById(R.id.user_limit_text)
            val startDate: TextView = rootView.findViewById(R.id.item_cashback_start_date)
            startDate.text = dateFormat.format(cashbackCoupon!!.startDate)
            val endDate: TextView = rootView.findViewById(R.id.item_cashback_end_date)
            endDate.text = dateFormat.format(cashbackCoupon!!.endDate)

            val image: AsyncImageView = rootView.findViewById(R.id.image_product)
            image.setImageUrl(cashbackCoupon!!.imageUrl)

            val percentageText: TextView = rootView.findViewById(R.id.text_save_amount)
            percentageText.text = cashbackCoupon!!.facevalueText

            val productNameText: TextView = rootView.findViewById(R.id.text_product_name)
            productNameText.text = cashbackCoupon!!.title

            val disclaimerWebViewText: WebView = rootView.findViewById(R.id.text_condition)
            // The description is shown as HTML with no base URL.
            disclaimerWebViewText.loadDataWithBaseURL(null, cashbackCoupon!!.description, "text/html", "utf-8", null)

            val limitationLevel: LinearLayout = rootView.findViewById(R.id.limitation_level_container)
            limitationLevel.visibility = View.VISIBLE
            val imageCircleOne: ImageView = rootView.findViewById(R.id.limitation_level_iv1)
            val imageCircleTwo: ImageView = rootView.findViewById(R.id.limitation_level_iv2)
            val imageCircleThree: ImageView = rootView.findViewById(R.id.limitation_level_iv3)
            val redLevelMessage: TextView = rootView.findViewById(R.id.limitation_level_red_msg)

            val disclaimerText: TextView = rootView.findViewById(R.id.text_disclaimer)
            disclaimerText.text = cashbackCoupon!!.disclaimer
            disclaimerText.visibility = if (cashbackCoupon!!.disclaimer.isNullOrEmpty()) View.GONE else View.VISIBLE
            val res = requireContext().resources
            userLimitText.text = res.getString(R.string.cashback_deals_user_limit_count, cashback.userLimit.toString())
            // A limit of zero or below disables the button and replaces its label; for userLimit 0
            // the count text reads 0 and the button shows the max-reached text.
            if (cashback.userLimit <= 0) {
                buttonSubmit.isEnabled = false
                buttonSubmit.text = requireContext().getString(R.string.cashback_detail_user_limit_max)
            }
            // Opens the camera receipt upload as a dialog for this cashback id; the cast needs the
            // fragment's context to be a FragmentActivity.
            buttonSubmit.setOnClickListener {
                val cameraFragment = ReceiptUploadFromCamera.createInstance(
                    cashbackId,
                    false
                )
                cameraFragment.show((this.context as FragmentActivity).supportFragmentManager, null)
            }

            if (cashback.rebatableItems.isNullOrEmpty()) {
                rootView.findViewById<View>(R.id.container_products).visibility = View.GONE
            }

            // Green tints all three circles green, yellow tints the first two yellow and the third
            // grey, and red tints the first red, greys the other two and shows the red message;
            // any other value leaves the circles untouched. mutate gives each ImageView its own
            // drawable state, so the tint does not reach other views sharing that drawable
            // resource.
            when (cashbackCoupon!!.limitationLevel) {
                "yellow" -> {
                    imageCircleOne.drawable.mutate().setColorFilter(
                        requireContext().resources.getColor(R.color.cashback_deals_indicator_yellow),
                        PorterDuff.Mode.MULTIPLY
                    )
                    imageCircleTwo.drawable.mutate().setColorFilter(
                        requireContext().resources.getColor(R.color.cashback_deals_indicator_yellow),
                        PorterDuff.Mode.MULTIPLY
                    )
                    imageCircleThree.drawable.mutate().setColorFilter(
                        requireContext().resources.getColor(R.color.grey_03),
                        PorterDuff.Mode.MULTIPLY
                    )
                }
                "red" -> {
                    imageCircleOne.drawable.mutate().setColorFilter(
                        requireContext().resources.getColor(R.color.cashback_deals_indicator_red),
                        PorterDuff.Mode.MULTIPLY
                    )
                    imageCircleTwo.drawable.mutate().setColorFilter(
                        requireContext().resources.getColor(R.color.grey_03),
                        PorterDuff.Mode.MULTIPLY
                    )
                    imageCircleThree.drawable.mutate().setColorFilter(
                        requireContext().resources.getColor(R.color.grey_03),
                        PorterDuff.Mode.MULTIPLY
                    )
                    redLevelMessage.visibility = View.VISIBLE
                }
                "green" -> {
                    imageCircleOne.drawable.mutate().setColorFilter(
                        requireContext().resources.getColor(R.color.cashback_deals_indicator_green),
                        PorterDuff.Mode.MULTIPLY
                    )
                    imageCircleTwo.drawable.mutate().setColorFilter(
                        requireContext().resources.getColor(R.color.cashback_deals_indicator_green),
                        PorterDuff.Mode.MULTIPLY
                    )
                    imageCircleThree.drawable.mutate().setColorFilter(
                        requireContext().resources.getColor(R.color.cashback_deals_indicator_green),
                        PorterDuff.Mode.MULTIPLY
                    )
                }
            }
            // The toolbar is set up only after a successful load, so until then this fragment sets
            // no navigation click listener.
            initToolbar(rootView)
            if (!previewTracked) {
                previewTracked = true
                trackPushClick()
            }
        }
    }

    /**
     * Uses the toolbar id from the de.elvivio.http R class; the layout must give the toolbar a
     * navigation icon, or the !! throws.
     */
    fun initToolbar(view: View) {
        val toolbar: Toolbar = view.findViewById(de.elvivio.http.R.id.toolbar)
        toolbar.navigationIcon!!.setTint(requireContext().resources.getColor(R.color.red_01))
        toolbar.setNavigationOnClickListener {
            dismiss()
        }
    }

    /**
     * Fetches the branch info for a fixed campaign id and passes the item matching cashbackId to
     * callback; unknown ids and failed requests never reach callback.
     */
    private fun reload(callback: (Cashback) -> Unit) {
        val defaultCampaign = "9f6ebe1e-30d2-4461-8854-6323d27d2d94"
        ApiCalls().getBranchInfo(
            { statusCode, dto, error ->
                if (!isAdded) return@getBranchInfo
                if (HttpResult.isStatusOK(statusCode) && dto != null) {
                    // Ids are compared as strings, so an item id 42 matches cashbackId "42"; if
                    // ids repeat, first takes the earliest match.
                    if (dto.cashbackItems != null && dto.cashbackItems.any { it.id.toString() == cashbackId }) {
                        dto.cashbackItems.first { it.id.toString() == cashbackId }.also { cashback ->
                            cashbackCoupon = cashback
                            callback(cashback)
                        }
                    } else {
                        // Unknown cashback: fall back to the main screen
                        startActivity(Intent(context, MainActivity::class.java))
                        activity?.finish()
                    }
                } else {
                    // After the error dialog the spinner is still replaced by the content
                    // container below.
                    ErrorResponse.showErrorDialog(requireContext(), error, "getBranchInfo")
                }
                loadingComponent.showSuccess()
            },
            defaultCampaign
        )
    }

    /**
     * Sends one DEAL_PREVIEWED event for the loaded deal; the load callback calls it once per
     * fragment instance.
     */
    fun trackPushClick() {
        requireContext().let {
            // Face value type and amount are both parsed from facevalueText by TrackingUtilsImpl,
            // and the deal id is the item id turned into an Int.
            val eventDeal = EventDeal(
                it,
                dealId = cashbackCoupon?.id?.toInt(),
                faceValueType = TrackingUtilsImpl().getFAceValueTypeFromText(cashbackCoupon?.facevalueText),
                faceValue = TrackingUtilsImpl().getFaceValueFromText(cashbackCoupon?.facevalueText),
                title = cashbackCoupon?.title,
                type = DealType.CASHBACK
            )
            val eventModel = TrackingEventModel(it)
            // The tracking model takes a list of deals; here it holds just this one.
            val eventDealList: ArrayList<EventDeal> = ArrayList()
            eventDealList.add(eventDeal)
            eventModel.eventDeal = eventDealList
            eventModel.type = EventType.DEAL_PREVIEWED
            SectionAdapter.trackDealPreview(eventModel)
        }
    }
}
