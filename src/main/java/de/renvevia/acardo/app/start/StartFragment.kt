/*
 * Shows the start screen: a swipe-to-refresh list of sections loaded from the API, plus a one-time
 * terms check each time the view is created. `reload()` switches `loading` into its loading state,
 * then sends two independent requests. User data goes into the adapter only on success. The
 * start-page result replaces the adapter's sections and decides between the success and error
 * states. Reloads happen on resume, when the fragment is shown again, on swipe, and on every token
 * change reported while the fragment is attached.
 */
package de.renvevia.acardo.app.start

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.elvivio.app.BaseFragment
import de.elvivio.http.APIResultHandler
import de.elvivio.http.HttpResult
import de.elvivio.uicomponents.loading.LoadingComponent
import de.elvivio.uicomponents.loading.state.StatefulLoadingComponent
import de.elvivio.uicomponents.loading.state.behaviour.RefreshLayoutStateBehaviour
import de.elvivio.uicomponents.loading.state.behaviour.ViewStateBehaviour
import de.renvevia.acardo.api.ApiCalls
import de.renvevia.acardo.api.ErrorResponse
import de.renvevia.acardo.app.profile.TermsDialog
import de.renvevia.acardo.model.AcceptanceModel
import de.renvevia.android.R

class StartFragment : BaseFragment(), ApiCalls.TokenChangeListener {

    /**
     * Shared state machine; `onViewCreated` maps loading to the swipe spinner, error to the error
     * view and success to the section list.
     */
    private val loading: LoadingComponent = StatefulLoadingComponent()
    private var adapter: SectionAdapter? = null
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_start, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            reload()
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Registered here and removed in `onDetach`, so token changes trigger `reload()` only
        // while the fragment is attached.
        ApiCalls.addTokenChangeListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        ApiCalls.removeTokenChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val swipeRefresh: SwipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        swipeRefresh.setOnRefreshListener { reload() }
        swipeRefresh.isEnabled = true

        // Runs once per view creation, not on each reload.
        checkTermsAndConditions()

        loading.setLoadingBehaviour(RefreshLayoutStateBehaviour(swipeRefresh))
        loading.setErrorBehaviour(ViewStateBehaviour(view.findViewById(R.id.error)))
        recyclerView = view.findViewById(R.id.list_sections)
        recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(context)
            adapter = SectionAdapter(requireContext())
            recyclerView.adapter = adapter
            // The success behaviour is set only when the list view exists.
            loading.setSuccessBehaviour(ViewStateBehaviour(recyclerView))
        }
    }

    override fun onResume() {
        super.onResume()
        reload()
    }

    fun reload() {
        loading.showLoading()
        // The two callbacks run in whatever order the responses arrive; user data never changes
        // the loading state.
        ApiCalls().getUserData { status, data, _ ->
            if (HttpResult.isStatusOK(status)) {
                adapter?.userData = data
            }
        }
        ApiCalls().getStartPage { status, startPage, _ ->
            if (HttpResult.isStatusOK(status) && startPage != null) {
                adapter?.setDataSet(startPage.sections.asList())
                loading.showSuccess()
            } else {
                // A failed refresh keeps earlier sections visible: with 3 sections already shown
                // it calls `showSuccess`. Only an empty dataset, or a null adapter or dataset,
                // shows the error view.
                if (adapter?.dataSet.isNullOrEmpty()) {
                    loading.showError("")
                } else {
                    loading.showSuccess()
                }
            }
        }
    }

    override fun onTokenChange(token: String?) {
        reload()
    }

    private fun checkTermsAndConditions() {
        val handler = object : APIResultHandler<AcceptanceModel> {
            override fun done(
                statusCode: Int,
                acceptance: AcceptanceModel?,
                error: Throwable?
            ) {
                // The response can arrive after detach, when `context` is null; the handler then
                // does nothing.
                val ctx = context ?: return
                if (!HttpResult.isStatusOK(statusCode) || acceptance == null) {
                    ErrorResponse.showErrorDialog(ctx, error, "getAcceptance")
                } else if (acceptance.dpr != null && acceptance.tos != null && !(acceptance.dpr!! && acceptance.tos!!)) {
                    showTermsDialog(acceptance)
                }
            }
        }
        ApiCalls().getAcceptance(handler)
    }

    private fun showTermsDialog(result: AcceptanceModel) {
        val ctx = requireContext()
        val dialog = TermsDialog(ctx, result, null, true, this)
        // The dialog is widened to full width with content height, and the copied attributes are
        // written back after `show()`.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.show()
        dialog.window!!.attributes = layoutParams
    }

    companion object {
        fun createInstance(): StartFragment = StartFragment()
    }
}
