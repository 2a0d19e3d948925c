/*
 * Shows one brochure as swipeable pages and reports page views and time spent per page. The
 * brochure comes from the arguments built by createInstance, and its pages are fetched once the
 * view exists. A StatefulLoadingComponent switches between the loading, success and error frames.
 * After loading, a ViewPager2 with BrochurePagerAdapter shows the pages, and its page-change
 * callback, onResume and onDestroy send events through trackEvent. Time spent is measured from
 * BrochureTrackingHelper.startTime, a shared timestamp reset on resume, on load and whenever
 * scrolling settles.
 */
package de.renvevia.acardo.app.brochures

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import de.elvivio.app.BaseFragment
import de.elvivio.app.getValue
import de.elvivio.app.putValue
import de.elvivio.http.HttpResult
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour
import de.elvivio.widget.AsyncImageView
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.app.rating.RatingEvent
import de.renvevia.acardo.app.rating.RatingManager
import de.renvevia.acardo.app.start.SectionAdapter
import de.renvevia.acardo.model.Brochure
import de.renvevia.acardo.model.BrochurePage
import de.renvevia.acardo.model.DealType
import de.renvevia.acardo.model.EventDeal
import de.renvevia.acardo.model.EventType
import de.renvevia.acardo.model.LatLngLocation
import de.renvevia.acardo.model.TrackingEventModel
import de.renvevia.android.R

class BrochureFragment: BaseFragment() {

	companion object {

		const val BROCHURE_KEY = "Brochure"



		/**
		 * Puts the brochure under BROCHURE_KEY, which onCreate reads back into the lateinit
		 * brochure; a fragment built without these arguments fails on first use of brochure.
		 */
		@JvmStatic
		@JvmOverloads
		fun createInstance(brochure: Brochure, latLng: LatLngLocation? = null): BrochureFragment {
			val fragment = BrochureFragment()

			val bundle = Bundle()
			bundle.putValue(BROCHURE_KEY, brochure)

			fragment.arguments = bundle

			return fragment
		}
	}

	private lateinit var brochure: Brochure

	private lateinit var viewPager: ViewPager2
	private lateinit var loadingComponent: StatefulLoadingComponent

	/**
	 * One-based, so pager position 0 is page 1.
	 */
	private var currentPageNumber: Int = 1

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		arguments?.let {
			brochure = it.getValue(BROCHURE_KEY)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_brochure, container, false)
	}

	/**
	 * Resetting the timer here makes the next exit duration count from this resume.
	 */
	override fun onResume() {
		super.onResume()
		trackEvent(EventType.BROCHURE_PAGE_VIEWED, currentPageNumber, null, null)
		BrochureTrackingHelper.startTime = System.currentTimeMillis()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		loadingComponent = createLoadingComponent(view)

		val retailerLogo: AsyncImageView = view.findViewById(R.id.retailer_logo)
		retailerLogo.setImageUrl(brochure.logoUrl)

		val toolbar: Toolbar = view.findViewById(R.id.toolbar)
		toolbar.setNavigationOnClickListener {
			activity?.onBackPressed()
		}

		loadingComponent.showLoading()

		// The guard inside drops a response that arrives after the fragment left its host or its
		// view was recreated, so stale views are never updated.
		ApiCalls().getBrochurePages(brochure.id) { result, pages, _ ->
			if (!isAdded || this@BrochureFragment.view !== view) return@getBrochurePages
			if (HttpResult.isStatusOK(result) && pages != null) {
				onBrochureLoaded(view, brochure, pages)
				loadingComponent.showSuccess()
			} else {
				loadingComponent.showError()
			}
		}
	}

	private fun onBrochureLoaded(view: View, brochure: Brochure, pages: Array<BrochurePage>) {
		val pagesRemainingTextView: TextView = view.findViewById(R.id.remaining_pages_text)
		// Filled with the current page and the total, e.g. 1 and 12 on first load.
		pagesRemainingTextView.text = resources.getString(R.string.brochure_remaining_pages, currentPageNumber, pages.size)

		val validDaysTextView: TextView = view.findViewById(R.id.days_valid_text)
		validDaysTextView.text = brochure.getValidityString(requireContext())

		viewPager = view.findViewById(R.id.pager)

		val fragmentManager = parentFragmentManager
		val pagerAdapter = BrochurePagerAdapter(fragmentManager, pages)
		viewPager.adapter = pagerAdapter
		// Keeps two pages on each side of the visible one created ahead of time.
		viewPager.offscreenPageLimit = 2

		BrochureTrackingHelper.startTime = System.currentTimeMillis()
		viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
			override fun onPageScrollStateChanged(state: Int) {
				// Resetting when scrolling settles starts the clock for the page just landed on.
				if (state == ViewPager2.SCROLL_STATE_IDLE) {
					BrochureTrackingHelper.startTime = System.currentTimeMillis()
				}
			}

			override fun onPageSelected(position: Int) {
				super.onPageSelected(position)
				val pageNumber = position + 1
				// The first selection at position 0 gives page 1, equal to the starting value, so
				// no exit event is sent on load.
				if (pageNumber != currentPageNumber) {
					// Whole seconds by integer division, e.g. 2500 ms gives 2. A result of 0 is
					// sent as 1 by trackEvent.
					BrochureTrackingHelper.spentTime = (System.currentTimeMillis() - BrochureTrackingHelper.startTime) / 1000
					trackEvent(EventType.BROCHURE_PAGE_EXITED, currentPageNumber, (System.currentTimeMillis() - BrochureTrackingHelper.startTime) / 1000, SectionAdapter.brochureTrackUuid)

					currentPageNumber = pageNumber
					pagesRemainingTextView.text = resources.getString(R.string.brochure_remaining_pages, currentPageNumber, pages.size)
					// The current page is tracked as viewed in onResume, so only a change of page is tracked here.
					trackEvent(EventType.BROCHURE_PAGE_VIEWED, currentPageNumber, null, null)
				}
			}

		})

		BrochureTrackingHelper.onBrochureLoaded(brochure.trackingBugs)
	}

	/**
	 * Sends the exit event for the page on screen, timed from the last timer reset.
	 */
	override fun onDestroy() {
		RatingManager.increaseScoreAndRequestRating(RatingEvent.CLOSE_DETAIL, activity)
		BrochureTrackingHelper.spentTime = (System.currentTimeMillis() - BrochureTrackingHelper.startTime) / 1000
		trackEvent(EventType.BROCHURE_PAGE_EXITED, currentPageNumber, BrochureTrackingHelper.spentTime, SectionAdapter.brochureTrackUuid)
		super.onDestroy()
	}

	private fun createLoadingComponent(view: View): StatefulLoadingComponent {
		val loadingComponent = StatefulLoadingComponent()

		loadingComponent.setLoadingBehaviour(ViewStateBehaviour(view.findViewById(R.id.loading_frame)))
		loadingComponent.setSuccessBehaviour(ViewStateBehaviour(view.findViewById(R.id.success_frame)))
		loadingComponent.setErrorBehaviour(ViewStateBehaviour(view.findViewById(R.id.error_frame)))

		return loadingComponent
	}

	/**
	 * Wraps the brochure as a deal of type BROCHURE in a TrackingEventModel and passes it to
	 * SectionAdapter.trackDealPreview. A null duration stays null.
	 */
	private fun trackEvent(type: EventType, page: Int?, duration: Long?, relatedTrackUUID: String?) {
		val eventDeal = EventDeal(requireContext(), brochure.id, type = DealType.BROCHURE)
		val trackingEvent = TrackingEventModel(requireContext()).apply {
			this.type = type
			pageId = page
			this.duration = if(duration == 0L) 1 else duration
			relatedTrackUuid = relatedTrackUUID
			this.eventDeal = arrayListOf(eventDeal)
		}
		SectionAdapter.trackDealPreview(trackingEvent)
	}

	/**
	 * Built on this fragment, so page fragments live in its child fragment manager. Each one is
	 * created on demand with a one-based page number and the brochure.
	 */
	private inner class BrochurePagerAdapter(
		fm: FragmentManager,
		private val pages: Array<BrochurePage>
	) : FragmentStateAdapter(this@BrochureFragment) {

		override fun getItemCount(): Int {
			return pages.size
		}

		override fun createFragment(position: Int): Fragment {
			val page = pages[position]
			val pageNumber = position + 1
			return BrochurePageFragment.createInstance(page, pageNumber, brochure)
		}
	}


}
