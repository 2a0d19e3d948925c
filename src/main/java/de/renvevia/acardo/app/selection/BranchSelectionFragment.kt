/*
 * Lets the user pick branches of nearby retailers and hands the chosen ones to SelectionJourney
 * when Continue is tapped. On resume it reads the last known location once coarse-location
 * permission is granted. It passes that position to the activity-scoped SelectionJourneyViewModel
 * and shows results when branchRequestResult emits them. Submitted search text also goes through
 * the view model, while clearing the search field resets the list and fetches the location again.
 * The selection list is shared with the adapter, and each check toggle updates the Continue button
 * and the remaining-count text.
 */
package de.renvevia.acardo.app.selection

import android.Manifest
import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import de.elvivio.app.ActivityStarter
import de.elvivio.app.BaseFragment
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour
import de.renvevia.acardo.app.selection.adapter.BranchOverviewAdapter
import de.renvevia.acardo.app.selection.adapter.RetailerBranchOverviewAdapter
import de.renvevia.acardo.model.Branch
import de.renvevia.acardo.model.Retailer
import de.renvevia.acardo.util.Keyboard
import de.renvevia.android.R
import de.elvivio.permission.PermissionHelper

class BranchSelectionFragment : BaseFragment() {

    companion object {
        private const val REQUEST_COARSE_LOCATION_CODE = 8923
    }

    /**
     * The same list instance is handed to the adapter. It grows and shrinks through the check
     * listener and is emptied whenever a new result arrives or the search text is cleared.
     */
    private val selectedBranches: MutableList<Branch> = ArrayList()
    private lateinit var model: SelectionJourneyViewModel
    private lateinit var loadingComponent: StatefulLoadingComponent
    private lateinit var adapter: RetailerBranchOverviewAdapter
    private lateinit var continueButton: View
    private lateinit var remainingSelectionAmountTextView: TextView
    /**
     * Set when a location fetch starts and reset in onStop. A resume that follows only a pause,
     * such as returning from the permission dialog, therefore skips another fetch.
     */
    private var hasRequestedPermissions = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_branch_selection, container, false)

    override fun onViewCreated(view: View, arguments: Bundle?) {
        super.onViewCreated(view, arguments)

        // Scoped to the activity, so every fragment of that activity asking for this class gets
        // the same model and its results.
        model = ViewModelProvider(requireActivity()).get(SelectionJourneyViewModel::class.java)

        // The "loading" state is shown while no location is available
        loadingComponent = StatefulLoadingComponent().apply {
            setLoadingBehaviour(ViewStateBehaviour(view.findViewById(R.id.no_location_frame)))
            setSuccessBehaviour(ViewStateBehaviour(view.findViewById(R.id.success_frame)))
            setErrorBehaviour(ViewStateBehaviour(view.findViewById(R.id.error_frame)))
            // Zero delays make the frames switch at once in both directions.
            setTransitionToLoadingDelay(0L)
            setTransitionFromLoadingDelay(0L)
        }

        adapter = RetailerBranchOverviewAdapter(
            requireContext(), layoutInflater, emptyList(),
            selectedBranches, object : BranchOverviewAdapter.OnCheckedChangeListener { override fun onCheckedChange(branch: Branch, selected: Boolean) {
            // This is evaluated before the list changes so the limit state can be compared
            // afterwards. For example, with 2 selected it tests canAddFavorite(3); after adding
            // one it tests canAddFavorite(4), and a different outcome refreshes every row.
            val removal = Branch.canAddFavorite(selectedBranches.size + 1).not()
            if (selected) {
                selectedBranches.add(branch)
            } else {
                selectedBranches.remove(branch)
            }
            // Refresh all rows when the favourite limit is reached or left
            if (removal != Branch.canAddFavorite(selectedBranches.size + 1).not()) {
                adapter.notifyDataSetChanged()
            }
            notifyContinueButton()
            remainingSelectionAmountTextView.text = getRemainingSelectionAmountText()
        } })

        continueButton = view.findViewById(R.id.retailer_selection_continue_button)
        remainingSelectionAmountTextView = view.findViewById(R.id.description)

        continueButton.setOnClickListener {
            // If the fragment is detached, activity is null and null is passed on.
            SelectionJourney.finishSuccessfully(selectedBranches, activity as Activity?)
        }

        // Null emissions are ignored. The old selection is dropped first because those branches
        // may be absent from the new result.
        model.branchRequestResult.observe(viewLifecycleOwner) {
            if (it != null) {
                clearPreviousSelection()
                handleRequestResult(it)
            }
        }

        view.findViewById<RecyclerView>(R.id.retailer_branch_overview_recycler).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@BranchSelectionFragment.adapter
        }

        view.findViewById<Button>(R.id.button_to_location_settings).setOnClickListener {
            PermissionHelper.startAppSettingsConfigActivity(requireContext())
        }

        // The toolbar id comes from the R class of another module.
        view.findViewById<Toolbar>(de.elvivio.http.R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        setupSearchView(view.findViewById(R.id.branch_search_view))

        remainingSelectionAmountTextView.text = getRemainingSelectionAmountText()
    }

    private fun notifyContinueButton() {
        continueButton.isEnabled = selectedBranches.isEmpty().not()
    }

    private fun getRemainingSelectionAmountText(): String {
        // This is the number of further branches that may still be chosen. For example, 5 addable
        // minus 2 selected gives 3, which picks the plural form and fills the text.
        val remaining = Branch.getRemainingAddableFavoriteCount() - selectedBranches.size
        return resources.getQuantityString(
            R.plurals.selection_journey_branch_selection_description,
            remaining,
            remaining
        )
    }

    private fun setupSearchView(searchView: SearchView) {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                Keyboard.hideKeyboard(searchView.rootView)
                // The view model decides whether the submit counts as handled; context may be null
                // here.
                return model.onQueryTextSubmit(query, context)
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Only an emptied field triggers a reset. Any other text change does nothing and
                // is reported as not handled.
                if (TextUtils.isEmpty(newText)) {
                    clearPreviousSelection()
                    adapter.dataSet = emptyList()
                    fetchLocation()
                }
                return false
            }
        })
    }

    /**
     * When isRestricted is true, nothing happens at all.
     */
    private fun fetchLocation(isRestricted: Boolean = false) {
        if (isRestricted.not()) {
            hasRequestedPermissions = true
            val onSuccessListener = OnSuccessListener<Location> { location ->
                if (location != null) {
                    model.onLatLngObtained(LatLng(location.latitude, location.longitude))
                }
            }
            val onFailureListener = OnFailureListener {
                // The loading state is the no-location frame, so a failed lookup shows that frame.
                loadingComponent.showLoading()
            }
            PermissionHelper.ensurePermission(
                requireActivity() as ActivityStarter,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                REQUEST_COARSE_LOCATION_CODE,
                {
                    val locationProviderClient =
                        LocationServices.getFusedLocationProviderClient(requireContext())
                    locationProviderClient.lastLocation
                        .addOnSuccessListener(onSuccessListener)
                        .addOnFailureListener(onFailureListener)
                },
                {
                    // A denied permission goes through the same failure path, so the no-location
                    // frame with its settings button appears.
                    onFailureListener.onFailure(Exception("Permission denied"))
                })
        }
    }

    /**
     * first is compared with 200, second holds retailers with their branches, and third carries an
     * error. Any non-empty list is shown whatever the status is. An empty list with 200 and no
     * error shows the error frame. Anything else, such as an empty list with status 500, leaves
     * the journey through an error dialog.
     */
    private fun handleRequestResult(result: Triple<Int, List<Pair<Retailer, List<Branch>>>, Throwable?>) {
        when {
            result.second.isNotEmpty() -> {
                loadingComponent.showSuccess()
                adapter.dataSet = result.second
            }
            result.first == 200 && result.third == null -> loadingComponent.showError()
            else -> SelectionJourney.skipWithErrorDialog(activity as Activity?)
        }
    }

    private fun clearPreviousSelection() {
        selectedBranches.clear()
        // The Continue button is disabled again because the list is now empty.
        notifyContinueButton()
    }

    override fun onResume() {
        // The flag is read before onStop can reset it, so only the first resume after a stop
        // fetches.
        fetchLocation(hasRequestedPermissions)
        super.onResume()
    }

    override fun onStop() {
        hasRequestedPermissions = false
        super.onStop()
    }

}
