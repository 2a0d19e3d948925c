/*
 * Shows one cashback offer as a full-screen detail dialog. onCreateView reads the cashback id from
 * the arguments. initUI runs from onViewCreated and again on each onResume: it builds a fresh
 * loading component, shows the spinner and hands a fill-in callback to the subclass's reload. That
 * callback fills the dates, image, amount, title, HTML conditions, disclaimer, user limit and a
 * three-dot limitation indicator, and lets the subclass wire the submit button. The companion
 * builds the argument bundles, a container-activity intent and a URI parser whose first path
 * segment becomes the cashback id.
 */
package de.renvevia.acardo.deeplink.fragment

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import de.elvivio.app.FragmentContainerActivity
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour
import de.elvivio.widget.AsyncImageView
import de.renvevia.acardo.app.MainActivity
import de.renvevia.acardo.app.components.FullScreenDialogFragment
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
 * Subclasses supply reload, initSubmitButton and getTrackingType. reload must assign
 * cashbackCoupon before invoking its callback, because the fill-in code reads that field with !!
 * alongside the callback argument.
 */
abstract class BaseLegacyCashbackDetailFragment : FullScreenDialogFragment() {

    /**
     * Replaced on every initUI call. Subclasses should only touch it after initUI has run, for
     * example inside reload, where it is switched to the success state.
     */
    protected lateinit var loadingComponent: StatefulLoadingComponent
    protected lateinit var cashbackId: String
    /**
     * Null until the subclass's reload stores the fetched cashback. initUI and trackPushClick read
     * it from then on.
     */
    protected var cashbackCoupon: Cashback? = null
    /**
     * Limits the DEAL_PREVIEWED event to one per fragment instance, even though initUI and its
     * callback run on both onViewCreated and every onResume.
     */
    private var previewTracked = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val args = requireArguments()
        // The id stored under ARG_CASHBACK_ID is used whenever the key is present. The second
        // argument only applies when the key is absent.
        cashbackId = args.getString(ARG_CASHBACK_ID, cashbackCoupon?.id.toString() ?: "")

        // Inflated without attaching; the container only supplies layout parameters.
        return inflater.inflate(R.layout.item_cashback_detail, container, false)
    }

    override fun onViewCreated(rootView: View, arguments: Bundle?) {
        super.onViewCreated(rootView, arguments)

        initUI(rootView)
        // The deal preview is tracked once the cashback has been loaded in initUI.
    }

    override fun onResume() {
        super.onResume()
        // Refetches and refills the whole view on each resume. On the first show this adds a
        // second load after the one from onViewCreated. The view is null before creation or after
        // destruction, so nothing runs then.
        view?.let { initUI(it) }
    }

    override fun dismiss() {
        super.dismiss()
        // When this activity is the only one in its task, closing would leave the app, so the main
        // screen is started before finishing.
        if (requireActivity().isTaskRoot) {
            startActivity(Intent(context, MainActivity::class.java))
            activity?.finish()
        } else {
            RatingManager.increaseScoreAndRequestRating(RatingEvent.CLOSE_DETAIL, activity)
            // Defaults to false when the key is missing, although createArguments stores true
            // unless the caller passes false.
            if (requireArguments().getBoolean(ARG_FINISH_ON_DISMISS, false)) {
                activity?.finish()
            }
        }
    }

    private fun initToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(de.elvivio.http.R.id.toolbar)
        // The layout's toolbar must already carry a navigation icon, or the !! throws.
        val upArrow: Drawable = toolbar.navigationIcon!!
        upArrow.setTint(requireContext().resources.getColor(R.color.red_01))
        toolbar.setNavigationOnClickListener { dismiss() }
    }

    private fun initUI(view: View) {
        // Day.month.four-digit-year pattern in the default locale, used for both start and end
        // date.
        val simpleDateFormat = SimpleDateFormat("dd.MM.yyyy")
        loadingComponent = StatefulLoadingComponent()
        loadingComponent.setLoadingBehaviour(ViewStateBehaviour(view.findViewById(R.id.loading_circle)))
        loadingComponent.setSuccessBehaviour(ViewStateBehaviour(view.findViewById(R.id.cashback_detail_main_container)))
        // Stays in the loading state until the subclass calls showSuccess on loadingComponent.
        loadingComponent.showLoading()
        // The body runs only when reload invokes the callback. It expects a non-null cashback and
        // an already assigned cashbackCoupon.
        reload { cashback ->
            initSubmitButton(view, cashback!!)

            val userLimitTV: TextView = view.findViewById(R.id.user_limit_text)
            val startDateIV: TextView = view.findViewById(R.id.item_cashback_start_date)
            startDateIV.text = simpleDateFormat.format(cashbackCoupon!!.startDate)

            val endDateIV: TextView = view.findViewById(R.id.item_cashback_end_date)
            endDateIV.text = simpleDateFormat.format(cashbackCoupon!!.endDate)

            val productImageIV: AsyncImageView = view.findViewById(R.id.image_product)
            productImageIV.setImageUrl(cashbackCoupon!!.imageUrl)

            val saveAmountTV: TextView = view.findViewById(R.id.text_save_amount)
            saveAmountTV.text = cashbackCoupon!!.facevalueText

            val productNameTV: TextView = view.findViewById(R.id.text_product_name)
            productNameTV.text = cashbackCoupon!!.title

            val conditionsWV: WebView = view.findViewById(R.id.text_condition)
            // The raw description is wrapped in a font tag. Passing a null base URL means relative
            // references in it have no real site to resolve against.
            val html = "<font face='Montserrat'>${cashback.description}</font>"
            conditionsWV.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)

            val limitationLevelLL: LinearLayout = view.findViewById(R.id.limitation_level_container)
            limitationLevelLL.visibility = View.VISIBLE

            val disclaimerTV: TextView = view.findViewById(R.id.text_disclaimer)
            disclaimerTV.text = cashbackCoupon!!.disclaimer
            // A null or empty disclaimer hides the view; otherwise it is shown with the text just
            // set.
            disclaimerTV.visibility = if (cashbackCoupon!!.disclaimer.isNullOrEmpty()) View.GONE else View.VISIBLE

            // userLimit is converted to text and inserted into the string resource's placeholder.
            userLimitTV.text = requireContext().resources.getString(
                R.string.cashback_deals_user_limit_count,
                cashback.userLimit.toString()
            )

            initToolbar(view)
            if (!previewTracked) {
                previewTracked = true
                trackPushClick()
            }

            val limitationLevelIV1: ImageView = view.findViewById(R.id.limitation_level_iv1)
            val limitationLevelIV2: ImageView = view.findViewById(R.id.limitation_level_iv2)
            val limitationLevelIV3: ImageView = view.findViewById(R.id.limitation_level_iv3)
            val limitationLevelRedMsg: TextView = view.findViewById(R.id.limitation_level_red_msg)

            // Only ever hides the products container; with items present it keeps whatever
            // visibility the layout gives it.
            if (cashback.rebatableItems == null || cashback.rebatableItems.isEmpty()) {
                view.findViewById<View>(R.id.container_products).visibility = View.GONE
            }

            // Traffic-light indicator. Green tints all three dots green. Yellow tints two dots
            // yellow and the third grey. Red tints one dot red, the other two grey, and shows the
            // red message. Any other value leaves the drawables untinted. MULTIPLY blends the
            // colour into each drawable's own pixels.
            when (cashbackCoupon!!.limitationLevel) {
                "green" -> {
                    // mutate gives this ImageView its own drawable state, so the colour filter
                    // does not spread to other views that share the same drawable resource.
                    limitationLevelIV1.drawable
                        .mutate()
                        .setColorFilter(
                            requireContext().resources.getColor(R.color.cashback_deals_indicator_green),
                            PorterDuff.Mode.MULTIPLY
                        )
                    limitationLevelIV2.drawable.mutate()
                        .setColorFilter(
                            requireContext().resources.getColor(R.color.cashback_deals_indicator_green),
                            PorterDuff.Mode.MULTIPLY
                        )
                    limitationLevelIV3.drawable.mutate()
                        .setColorFilter(
                            requireContext().resources.getColor(R.color.cashback_deals_indicator_green),
                            PorterDuff.Mode.MULTIPLY
                        )
                }
                "yellow" -> {
                    limitationLevelIV1.drawable.mutate()
                        .setColorFilter(
                            requireContext().resources.getColor(R.color.cashback_deals_indicator_yellow),
                            PorterDuff.Mode.MULTIPLY
                        )
                    limitationLevelIV2.drawable.mutate()
                        .setColorFilter(
                            requireContext().resources.getColor(R.color.cashback_deals_indicator_yellow),
                            PorterDuff.Mode.MULTIPLY
                        )
                    limitationLevelIV3.drawable.mutate()
                        .setColorFilter(
                            requireContext().resources.getColor(R.color.grey_03),
                            PorterDuff.Mode.MULTIPLY
                        )
                }
                "red" -> {
                    limitationLevelIV1.drawable.mutate()
                        .setColorFilter(
                            requireContext().resources.getColor(R.color.cashback_deals_indicator_red),
                            PorterDuff.Mode.MULTIPLY
                        )
                    limitationLevelIV2.drawable.mutate()
                        .setColorFilter(
                            requireContext().resources.getColor(R.color.grey_03),
                            PorterDuff.Mode.MULTIPLY
                        )
                    limitationLevelIV3.drawable.mutate()
                        .setColorFilter(
                            requireContext().resources.getColor(R.color.grey_03),
                            PorterDuff.Mode.MULTIPLY
                        )
                    // Only ever made visible here, never hidden again, so a later non-red reload
                    // keeps the message.
                    limitationLevelRedMsg.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Must fetch the cashback, assign cashbackCoupon and call callback with it. Leaving the
     * spinner is also the implementation's job.
     */
    abstract fun reload(callback: (cashback: Cashback?) -> Unit)
    /**
     * Called first inside the fill-in callback, with the non-null cashback.
     */
    abstract fun initSubmitButton(view: View, cashback: Cashback)
    /**
     * The deal type reported in the preview event.
     */
    abstract fun getTrackingType(): DealType

    /**
     * Sends a DEAL_PREVIEWED event built from the loaded cashbackCoupon.
     */
    private fun trackPushClick() {

        // Builds a single deal entry for the event. The face-value type and amount are both
        // derived from the display text facevalueText by TrackingUtilsImpl. The position is left
        // null.
        val deal = EventDeal(
            requireContext(),
            cashbackCoupon?.id?.toInt(),
            dealPosition = null,
            faceValueType = TrackingUtilsImpl().getFAceValueTypeFromText(cashbackCoupon?.facevalueText),
            faceValue = TrackingUtilsImpl().getFaceValueFromText(cashbackCoupon?.facevalueText),
            title = cashbackCoupon?.title,
            type = getTrackingType(),
        )
        val trackingEventModel = TrackingEventModel(requireContext()).apply {
            eventDeal = arrayListOf(deal)
            type = EventType.DEAL_PREVIEWED
        }
        // The event carries exactly one deal and is sent through SectionAdapter's shared preview
        // tracking.
        SectionAdapter.trackDealPreview(trackingEventModel)
    }

    companion object {
        private const val ARG_CASHBACK_ID = "CashbackId"
        private const val ARG_CASHBACK = "Cashback"
        private const val ARG_FINISH_ON_DISMISS = "FinishOnDismiss"
        /**
         * Host matched by URI_PARSER, together with the "renvevia" value passed alongside it.
         */
        private const val HOST_COUPONS = "cashback"

        /**
         * finishOnDismiss defaults to true, so dismiss finishes the host activity unless a caller
         * opts out.
         */
        fun createArguments(cashbackId: String, finishOnDismiss: Boolean = true) =
            Bundle().apply {
                putString(ARG_CASHBACK_ID, cashbackId)
                putBoolean(ARG_FINISH_ON_DISMISS, finishOnDismiss)
            }

        /**
         * Always returns the concrete LegacyCashbackDetailFragment, typed as the base class.
         */
        @JvmStatic
        fun createInstance(cashbackId: String): BaseLegacyCashbackDetailFragment =
            LegacyCashbackDetailFragment().apply {
                arguments = createArguments(cashbackId)
            }

        /**
         * Hosts LegacyCashbackDetailFragment inside FragmentContainerActivity, with
         * finishOnDismiss left at true.
         */
        private fun createIntent(context: Context, cashbackId: String): Intent =
            FragmentContainerActivity.createIntent(
                context, FragmentContainerActivity::class.java,
                LegacyCashbackDetailFragment::class.java,
                createArguments(cashbackId)
            )

        @JvmField
        var URI_PARSER: UriParser = object : SimpleUriParser("renvevia", HOST_COUPONS) {
            override fun getIntentFromPathSegments(
                context: Context,
                pathSegments: List<String>
            ): Intent? {
                return try {
                    // Only the first path segment is used as the id. A URI with no segments throws
                    // IndexOutOfBoundsException, which turns into a null intent.
                    createIntent(context, pathSegments[0])
                } catch (e: NumberFormatException) {
                    null
                } catch (e: IndexOutOfBoundsException) {
                    null
                }
            }
        }
    }
}
