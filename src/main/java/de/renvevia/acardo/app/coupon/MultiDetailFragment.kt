/*
 * Abstract full-screen dialog that pages through a list of detail items, with a store header and a
 * footer filled in by the subclass. onCreate reads the items, start index, store and coupon id
 * from the arguments that a subclass factory writes, so the fragment must be created with those
 * arguments. onViewCreated then fills the header, asks the subclass for the pager adapter, opens
 * the pager at the start index and reports page changes through updateFooter. When scrolling stops
 * on a list of Cashback items, a DEAL_PREVIEWED tracking event is sent for the page last selected.
 */
package de.renvevia.acardo.app.coupon

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import de.elvivio.app.getValue
import de.elvivio.graphics.MetricUtils
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour
import de.elvivio.widget.AsyncImageView
import de.renvevia.acardo.app.components.FullScreenDialogFragment
import de.renvevia.acardo.app.start.Cashback
import de.renvevia.acardo.app.start.SectionAdapter
import de.renvevia.acardo.app.start.Store
import de.renvevia.acardo.model.DealType
import de.renvevia.acardo.model.EventDeal
import de.renvevia.acardo.model.EventType
import de.renvevia.acardo.model.TrackingEventModel
import de.renvevia.acardo.tracking.TrackingUtilsImpl
import de.renvevia.android.R
import java.text.SimpleDateFormat
import java.util.ArrayList

abstract class MultiDetailFragment<T> : FullScreenDialogFragment() {

    companion object {
        const val KEY_ITEMS = "Items"
        const val KEY_INDEX = "Index"
        const val KEY_STORE = "Store"
        const val KEY_COUPON_ID = "CouponId"

        /**
         * Shared by subclasses to format dates as day.month.year.
         */
        val dateFormat: SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy")
    }

    /**
     * Index of the last page reported by onPageSelected; it stays 0 until a page is selected, and
     * the idle-scroll tracking reads it.
     */
    var position = 0
    private lateinit var loadingComponent: StatefulLoadingComponent
    private var items: List<T>? = null
    private var startIndex: Int = 0
    protected var store: Store? = null
    private var couponId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Requires an array under KEY_ITEMS, because the unchecked cast fails if the value is
            // missing.
            items = it.getSerializable(KEY_ITEMS).let {
                @Suppress("UNCHECKED_CAST")
                (it as Array<T>).toList()
            }
            // Only the start index is mandatory; store and couponId simply stay null when absent.
            startIndex = it.getValue(KEY_INDEX) ?: throw IllegalStateException("Bundle value '$KEY_INDEX' not found")
            store = it.getValue(KEY_STORE)
            couponId = it.getValue(KEY_COUPON_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_multi_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingComponent = createLoadingComponent(view)

        // The header shows the logo and a two-line address, street and then zip code with city,
        // only when a store was passed.
        store?.let { store ->
            view.findViewById<AsyncImageView>(R.id.retailer_logo).setImageUrl(store.retailer?.logoUrl)
            view.findViewById<TextView>(R.id.text_address).text = "${store.street}\n${store.zipcode} ${store.city}"
        }

        // items must be set by now; without arguments onCreate leaves it null and the !! throws.
        view.findViewById<ViewPager>(R.id.list_detail).apply {
            adapter = createPagerAdapter(
                    view.context,
                    parentFragmentManager,
                    items!!
            )
            setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    this@MultiDetailFragment.position = position
                    updateFooter(position, items!!)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)

                    when(state) {
                        ViewPager.SCROLL_STATE_IDLE -> {
                            // Tracking applies only to Cashback lists, judged by the type of the
                            // first item.
                            if(items!![0] is Cashback)
                            {
                                val cashback = items!![position] as Cashback
                                val trackingUtils = TrackingUtilsImpl()
                                // An offer whose face value text is exactly "Partnerangebot" is
                                // tracked as a URL deal, any other as cashback.
                                val dealType = if (cashback.facevalueText == "Partnerangebot")  DealType.URL_DEAL else DealType.CASHBACK
                                val dealEvent = EventDeal(view.context, cashback.id.toInt(), position, null, null, trackingUtils.getFAceValueTypeFromText(cashback.facevalueText), trackingUtils.getFaceValueFromText(cashback.facevalueText), cashback.title, dealType)
                                val eventModel = TrackingEventModel(view.context)
                                val eventList = ArrayList<EventDeal>()
                                eventList.add(dealEvent)

                                // Each event carries a single-deal list for the current page.
                                eventModel.eventDeal = eventList
                                eventModel.type = EventType.DEAL_PREVIEWED
                                SectionAdapter.trackDealPreview(eventModel)
                            }
                        }
                    }
                }
            })
            // The footer is set directly for the start page below, since the listener only updates
            // it on later page selections.
            currentItem = startIndex
            clipToPadding = false
            // A 40dp side padding with clipToPadding off leaves room for parts of the neighbouring
            // pages to show at the edges.
            setPadding(MetricUtils.dpToPx(40), 0, MetricUtils.dpToPx(40), 0)
            updateFooter(startIndex, items!!)
        }


        // The items come from the arguments, so the success frame is shown at once with no loading
        // phase.
        loadingComponent.showSuccess()
    }

    /**
     * Each loading state is tied to its own frame in the layout.
     */
    private fun createLoadingComponent(view: View) = StatefulLoadingComponent().apply {
        setLoadingBehaviour(ViewStateBehaviour(view.findViewById(R.id.loading_frame)))
        setSuccessBehaviour(ViewStateBehaviour(view.findViewById(R.id.success_frame)))
        setErrorBehaviour(ViewStateBehaviour(view.findViewById(R.id.error_frame)))
    }

    /**
     * Subclasses supply the adapter that draws each item as a pager page.
     */
    abstract fun createPagerAdapter(context: Context, parentFragmentManager: FragmentManager, items: List<T>): PagerAdapter

    /**
     * Called with the start index when the view is built and again on each page selection.
     */
    abstract fun updateFooter(position: Int, items: List<T>)
}
