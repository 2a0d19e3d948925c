/*
 * Shows brochures in a two-column grid with pull-to-refresh. Each reload fetches user data and the
 * start page. A shared loading component switches between the refresh indicator, the error view
 * and the list. A scroll listener reports each visible brochure as viewed. A companion set records
 * reported brochure ids so each is reported only once for every instance of this fragment.
 */
package de.renvevia.acardo.app.brochures

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.elvivio.app.BaseFragment
import de.elvivio.http.HttpResult
import de.elvivio.uicomponents.loading.LoadingComponent
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent
import de.elvivio.uicomponents.loading.state.behaviour.RefreshLayoutStateBehaviour
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.app.start.BrochureAdapter
import de.renvevia.acardo.model.Brochure
import de.renvevia.acardo.model.EventType
import de.renvevia.android.R

class BrochuresFragment : BaseFragment(), ApiCalls.TokenChangeListener {

    /**
     * Knows nothing of the layout until onViewCreated gives it its loading, error and success
     * behaviours, which must happen before reload shows any state.
     */
    private val loading: LoadingComponent = StatefulLoadingComponent()

    private var adapter: BrochureAdapter? = null

    private var recyclerView: RecyclerView? = null

    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_brochures, container, false)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Kept registered from attach to detach, so a token change reloads the list even while the
        // view is not shown.
        ApiCalls.addTokenChangeListener(this)
    }

    override fun onDetach() {
        super.onDetach()

        ApiCalls.removeTokenChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //setup refresh layout
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).let { refreshLayout ->
            refreshLayout.setOnRefreshListener { reload() }
            refreshLayout.isEnabled = true
            loading.setLoadingBehaviour(RefreshLayoutStateBehaviour(refreshLayout))
        }

        //error view
        loading.setErrorBehaviour(ViewStateBehaviour(view.findViewById<View>(R.id.error)))

        //setup content
        recyclerView = view.findViewById(R.id.list_sections)

        //setup two-column grid
        val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = layoutManager

            // A new adapter is created each time the view is created, and it replaces any earlier
            // one.
            adapter = BrochureAdapter(requireContext()).also { brochureView ->
                recyclerView.adapter = brochureView
            }

            // The list itself is the success view, so showSuccess reveals it and the error states
            // hide it.
            loading.setSuccessBehaviour(ViewStateBehaviour(recyclerView))
        }
    }

    /**
     * Sets an onScrollListener to the [RecyclerView] to track which brochure is visible
     */
    private fun trackVisibleBrochure(recyclerView: RecyclerView, adapter: BrochureAdapter) {
        // The cast depends on onViewCreated having set a GridLayoutManager.
        val layoutManager = recyclerView.layoutManager as GridLayoutManager

        // Each successful reload calls this again, so the old listener is removed first to keep
        // exactly one listener reporting.
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                // When no item is visible the first position is -1, and maxOf clamps it to 0. For
                // example, with first -1 and last -1 the range 0..-1 is empty and nothing is
                // reported.
                for (position in maxOf(firstVisibleItemPosition, 0)..lastVisibleItemPosition) {
                    if (!trackedBrochures.contains(adapter.dataSet!![position].id)) {
                        BrochureAdapter.trackEvent(adapter.dataSet!![position] as Brochure, EventType.BROCHURE_VIEWED, context!!)
                        trackedBrochures.add(adapter.dataSet!![position].id)
                    }
                }
            }
        }
        recyclerView.addOnScrollListener(scrollListener!!)
    }

    /**
     * Runs on every return to the fragment, so data is fetched again each time it is shown.
     */
    override fun onResume() {
        super.onResume()

        // reload when the fragment is shown again
        reload()
    }

    private fun reload() {
        loading.showLoading()
        // The user data request runs independently of the start page request, and only an OK
        // status updates the adapter.
        ApiCalls().getUserData { status, data, exception ->
            if (HttpResult.isStatusOK(status)) {
                adapter?.userData = data
            }
        }
        ApiCalls().getStartPage { status, start, exception ->
            if (HttpResult.isStatusOK(status) && start != null) {
                // Each section with brochure items replaces the adapter's whole data set, so the
                // last such section is the one displayed.
                for (section in start.sections) {
                    adapter?.run {
                        section.brochureItems?.let { setDataSet(it.toList()) }
                    }
                }
                trackVisibleBrochure(recyclerView!!, adapter!!)
                loading.showSuccess()
            } else if (adapter?.dataSet.isNullOrEmpty()) {
                loading.showError("")
            } else {
                loading.showSuccess()
            }
        }
    }

    override fun onTokenChange(token: String?) {
        reload()
    }

    companion object {
        /**
         * Lives in the companion object, so the ids are shared by all instances and kept for as
         * long as the class is loaded.
         */
        var trackedBrochures = arrayListOf<Int>()

        fun createInstance() = BrochuresFragment()
    }

}
