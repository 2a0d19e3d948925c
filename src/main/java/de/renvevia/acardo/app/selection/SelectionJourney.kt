/*
 * Coordinates the retailer-then-branch selection flow. The flow is hosted in
 * SelectionJourneyContainerActivity and started for a result. Whether it has finished is kept as
 * an EventEngine event under one key: shouldStart reads it, and shouldStart and markAsComplete
 * fire it. A successful finish marks the chosen branches as favorites, raises the rating score
 * once per branch, fires that event and returns RESULT_OK. Errors end the activity through a
 * dialog instead.
 */
package de.renvevia.acardo.app.selection

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import de.elvivio.app.ActivityStarter
import de.elvivio.app.FragmentUtil
import de.elvivio.events.EventEngine
import de.elvivio.http.R
import de.renvevia.acardo.app.rating.RatingEvent
import de.renvevia.acardo.app.rating.RatingManager
import de.renvevia.acardo.model.Branch

object SelectionJourney {

    /**
     * Also gives Java callers an overload without isSkippable, which defaults to false.
     */
    @JvmOverloads
    @JvmStatic
    fun start(
        starter: ActivityStarter?,
        callback: ActivityStarter.OnActivityResultCallback?,
        isSkippable: Boolean = false
    ) {
        // A null starter or context silently skips the start.
        val context = starter?.context ?: return

        val bundle = Bundle().apply {
            putBoolean(SELECTION_JOURNEY_IS_SKIPPABLE_KEY, isSkippable)
        }

        FragmentUtil(context, R.anim.fade_in, R.anim.fade_out).startFragmentAsActivityForResult(
            starter,
            callback,
            RetailerSelectionFragment::class.java,
            SelectionJourneyContainerActivity::class.java,
            SELECTION_JOURNEY_REQUEST_CODE,
            bundle
        )
    }

    // start if journey was never completed before
    // and no branches are favorites.
    @JvmStatic
    fun shouldStart(): Boolean {
        val branchesAreNotFavorites = Branch.getFavorites().isEmpty()
        // if branches are already favorites, mark journey as complete to make sure it never starts again.
        if(!branchesAreNotFavorites) {
            EventEngine.fire(SELECTION_JOURNEY_COMPLETED_KEY)
        }
        // Example: no favorites and the event never fired gives true. With any favorite, the event
        // fires and this returns false from then on, even if the favorites are later removed.
        return EventEngine.getState(SELECTION_JOURNEY_COMPLETED_KEY).neverOccurred() && branchesAreNotFavorites
    }

    @JvmStatic
    fun skipWithErrorDialog(activity: Activity?) {
        activity?.run {
            // Pressing OK cancels the dialog, which also dismisses it, so every way of closing it
            // finishes the activity.
            AlertDialog.Builder(this)
                .setMessage(getString(de.renvevia.android.R.string.generic_error_message))
                .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                    dialogInterface.cancel()
                }
                .setOnDismissListener {
                    finish()
                }
                .create()
                .show()
        }
    }

    @JvmStatic
    fun finishSuccessfully(selectedBranches: List<Branch>, activity: Activity?) {
        // An empty list adds no score, but the journey is still marked complete.
        selectedBranches.forEach { branch ->
            branch.setIsFavorite(true)
            RatingManager.increaseScore(RatingEvent.SET_FAVORITE)
        }

        markAsComplete()
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    @JvmStatic
    fun proceedToBranchSelection(activity: FragmentActivity?) {
        activity?.run {
            // Adds rather than replaces, so the retailer fragment stays underneath. The back stack
            // entry lets Back return to it with the pop animations.
            supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.fade_out,
                            R.anim.slide_in_left,
                            R.anim.slide_out_right)
                    .add(R.id.content_frame, BranchSelectionFragment())
                    .setReorderingAllowed(true)
                    .addToBackStack(null)
                    .commit()
        }
    }

    @JvmStatic
    fun markAsComplete() {
        EventEngine.fire(SELECTION_JOURNEY_COMPLETED_KEY)
    }
    private const val SELECTION_JOURNEY_REQUEST_CODE = 8721
    private const val SELECTION_JOURNEY_COMPLETED_KEY = "SelectionJourneyCompleted"
    const val SELECTION_JOURNEY_IS_SKIPPABLE_KEY = "IsSelectionJourneySkippable"
    const val SELECTION_JOURNEY_ABORTED = 4615
}
