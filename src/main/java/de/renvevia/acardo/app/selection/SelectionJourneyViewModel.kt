/*
 * Holds the state of a branch search that runs in two steps: first retailers are picked from
 * loadedRetailers by index, then the search is started with either a text query or a LatLng. A
 * text query first runs through PlacesApi inside a viewModelScope coroutine and becomes the first
 * candidate's coordinates. Both paths then request branches for the selected retailer ids and
 * publish a Triple of HTTP status, branch groups and error to branchRequestResult.
 * clearPreviousSelection resets the result and both lists before a new search.
 */
package de.renvevia.acardo.app.selection

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import de.elvivio.http.HttpResult
import de.elvivio.model.Defaulter
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.PlacesApi
import de.renvevia.acardo.model.Branch
import de.renvevia.acardo.model.Retailer
import de.renvevia.acardo.util.addElseRemove
import de.renvevia.acardo.util.putOrAddToValueList
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SelectionJourneyViewModel : ViewModel() {
    val loadedRetailers: MutableList<Retailer> = mutableListOf()
    private val selectedRetailers: MutableList<Retailer> = mutableListOf()

    /**
     * The Triple holds HTTP status, branches grouped per retailer, and error; it is null after
     * clearPreviousSelection, so observers must accept null.
     */
    val branchRequestResult = MutableLiveData<Triple<Int, List<Pair<Retailer, List<Branch>>>, Throwable?>>()

    /**
     * An index outside loadedRetailers is logged and ignored instead of thrown, and the selection
     * stays as it was.
     */
    fun onRetailerSelected(checkedIndex: Int) {
        try {
            loadedRetailers[checkedIndex].apply {
                selectedRetailers.addElseRemove(this)
            }
        } catch (ex: IndexOutOfBoundsException) {
            ex.printStackTrace()
        }
    }

    fun onQueryTextSubmit(query: String?, context: Context?): Boolean {
        // Empty or null queries start no search; returning true on both paths reports the submit
        // as handled.
        if (TextUtils.isEmpty(query)) {
            return true
        }

        fetchBranchesByText(queryInput = query!!, context = context)

        return true
    }

    fun onLatLngObtained(latLng: LatLng) {
        fetchBranchesByLatLng(latLng = latLng)
    }

    fun clearPreviousSelection() {
        branchRequestResult.value = null
        loadedRetailers.clear()
        selectedRetailers.clear()
    }

    private fun fetchBranchesByText(queryInput: String, context: Context?) {
        viewModelScope.launch {
            val queryLatLng = fetchLatLng(queryUrl = queryInput, context = context)
            fetchBranchesByLatLng(queryLatLng)
        }
    }

    private fun fetchBranchesByLatLng(latLng: LatLng) {
        // With no selected retailers no request is sent and branchRequestResult keeps its value,
        // so observers get no update.
        val idList = selectedRetailers.map { it.id }.toIntArray()

        if (idList.isEmpty()) {
            return
        }

        ApiCalls().getBranches(
            { status: Int, branches: Array<out Branch>?, error: Throwable? ->
                val sortedBranches = Defaulter.get(branches).toSortedBranchOverviewList()
                // setValue only works on the main thread, so this callback must be delivered
                // there.
                branchRequestResult.value = Triple(status, sortedBranches, error)
            },
            latLng, idList
        )
    }

    /**
     * Drops branches without a retailer and favorites, groups the rest per retailer and sorts each
     * group by ascending distance; e.g. R at 5, R at 2 and one branch without a retailer at 1 give
     * [(R, [2, 5])]. The order of the groups follows the hash map and is not sorted.
     */
    private fun List<Branch>.toSortedBranchOverviewList(): List<Pair<Retailer, List<Branch>>> {
        val branchesByRetailer = hashMapOf<Retailer, MutableList<Branch>>()

        this.forEach { branch ->
            val retailer = branch.retailer ?: return@forEach

            if (branch.isFavorite) {
                return@forEach
            }

            branchesByRetailer.putOrAddToValueList(retailer, branch)
        }

        return branchesByRetailer.map { (retailer, branchList) ->
            retailer to branchList.sortedBy { it.distance }
        }
    }

    private suspend fun fetchLatLng(queryUrl: String, context: Context?): LatLng =
        suspendCoroutine { continuation ->
            PlacesApi().searchLocation(
                { status: Int, candidates: Array<out PlacesApi.Candidate>?, error: Throwable? ->
                    val candidateList = Defaulter.get(candidates)
                    if (HttpResult.isStatusOK(status) && candidateList.isNotEmpty()) {
                        // Only the first candidate is used, however many the search returns.
                        val firstCandidate = candidateList[0]
                        val geometry = firstCandidate.geometry
                        val latLng =
                            LatLng(geometry.location.lat, geometry.location.lng)


                        continuation.resume(latLng)
                    } else {
                        // On failure the coroutine stays suspended; the error is published instead.
                        branchRequestResult.value = Triple(status, emptyList(), error)
                    }
                }, queryUrl, context
            )
        }
}
