/*
 * Shows the retailers from the API as a grid of checkable logos and records the user's picks in
 * the activity-scoped SelectionJourneyViewModel. A loading frame is shown until the fetch
 * succeeds. The model's previous selection is then cleared, the retailers are appended to it and
 * the grid is rebuilt. Each check change passes the grid index to the model and enables the
 * continue button while anything is checked. Continue hands over to SelectionJourney, which pushes
 * the branch step. A failed fetch shows an error dialog that ends the activity. The skippable
 * argument decides whether the toolbar offers a close icon.
 */
package de.renvevia.acardo.app.selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import de.elvivio.app.BaseFragment
import de.elvivio.http.HttpResult
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour
import de.elvivio.widget.AsyncImageView
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.model.Retailer
import de.renvevia.android.R
import de.renvevia.elvivio.widget.CheckableGridLayout

class RetailerSelectionFragment : BaseFragment() {

    private lateinit var loadingComponent: StatefulLoadingComponent
    private var isSkippable = false
    lateinit var model: SelectionJourneyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Missing arguments count as not skippable. The flag is read here, so it is set before
        // onViewCreated configures the toolbar.
        isSkippable = arguments?.getBoolean(SelectionJourney.SELECTION_JOURNEY_IS_SKIPPABLE_KEY) ?: false
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_retailer_selection, container, false)

    override fun onViewCreated(view: View, arguments: Bundle?) {
        super.onViewCreated(view, arguments)

        // Scoped to the activity, so the branch step in the same activity gets this same model
        // instance.
        model = ViewModelProvider(requireActivity()).get(SelectionJourneyViewModel::class.java)

        val mobileLayout = findViewById<CheckableGridLayout>(R.id.grid_merchant_selection)

        // create LoadingComponent
        loadingComponent = StatefulLoadingComponent().apply {
            setLoadingBehaviour(ViewStateBehaviour(view.findViewById(R.id.loading_frame)))
            setSuccessBehaviour(ViewStateBehaviour(view.findViewById(R.id.success_frame)))
        }

        // Runs only on a successful, non-empty fetch. The previous selection is cleared before the
        // new retailers are appended.
        fetchRetailers { retailers ->
            model.run {
                clearPreviousSelection()
                loadedRetailers.addAll(retailers)
            }
            setupGrid(mobileLayout, retailers)
        }

        val continueButton = view.findViewById<View>(R.id.retailer_selection_continue_button)
        continueButton.setOnClickListener { SelectionJourney.proceedToBranchSelection(activity) }

        findViewById<Toolbar>(R.id.toolbar)?.apply {
            run {
                // A skippable journey can be left with a close icon. Otherwise the navigation icon
                // is removed.
                if (isSkippable) {
                    setNavigationIcon(R.drawable.ic_navbar_close)
                    setNavigationOnClickListener { activity?.onBackPressed() }
                } else {
                    navigationIcon = null
                }
            }
        }

        // add on check changed listener
        mobileLayout?.let {
            it.setOnCheckedChangeListener(object : CheckableGridLayout.OnCheckedChangeListener {
                override fun onCheckedChanged(group: CheckableGridLayout, checkedIndex: Int) {
                    // Disabled again as soon as the last check is removed.
                    continueButton.isEnabled = it.checkedChildrenIds.isNotEmpty()
                    // The index matches the position in the retailers array, because setupGrid
                    // adds each view at its own array index.
                    model.onRetailerSelected(checkedIndex)
                }
            })
        }
    }

    private fun fetchRetailers(onResult: (result: Array<Retailer>) -> Unit) {
        // show loading spinner
        loadingComponent.showLoading()
        val startTime = System.currentTimeMillis()

        ApiCalls().getRetailers { status, retailers, e ->
            if (HttpResult.isStatusOK(status) && e == null && retailers != null && retailers.isNotEmpty()) {
                loadingComponent.showSuccess()
                onResult(retailers)
            } else {
                // abort and show error
                SelectionJourney.skipWithErrorDialog(activity)
            }
        }
    }

    private fun setupGrid(gridLayout: CheckableGridLayout?, retailers: Array<Retailer>) {
        // Clears earlier views so that a second fetch does not leave duplicate tiles.
        gridLayout?.removeAllViews()

        retailers.forEachIndexed { i, retailer ->
            val retailerView = LayoutInflater.from(context).inflate(R.layout.item_retailer_selection, gridLayout, false)
            retailerView?.findViewById<AsyncImageView>(R.id.image_merchant_logo)?.apply {
                setImageUrl(retailer.logoUrl)
            }
            gridLayout?.addView(retailerView, i)
        }
    }
}
