/*
 * Keeps one event engine, bound to a fixed store and event key, and one Play review manager, both
 * built from the application context. increaseScore fires an event's score under that key.
 * requestRatingDialogIfThresholdReached reads the key's count and, when the count is high enough
 * and an activity is given, asks the review API for a flow on a background coroutine. The flow is
 * launched from the completion listener. increaseScoreAndRequestRating calls the two in that
 * order, so the score just fired is part of the check.
 */
package de.renvevia.acardo.app.rating

import android.app.Activity
import android.util.Log
import com.google.android.play.core.review.ReviewManagerFactory
import de.elvivio.app.BaseApplication
import de.elvivio.events.EventEngine
import de.elvivio.events.EventState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * You can increase score by calling `increaseScore` or both increase and display rating dialog at once by
 * calling `increaseScoreAndRequestRating`.
 */
object RatingManager {

    /**
     * Evaluated when the object is first accessed, together with the engine and review manager
     * below, and all of them use the application context rather than an activity.
     */
    private val context = BaseApplication.getInstance().applicationContext
    private const val RATING_EVENTS_STORE = "RATING_EVENTS_STORE_COUPONPLATZ"
    /**
     * Every event writes to this single key, so all scores are counted together.
     */
    private const val RATING_EVENT = "RATING_EVENT_COUPONPLATZ"
    /**
     * The check uses >=, so a count of exactly 1000 requests the dialog and 999 does not.
     */
    private const val SCORE_THRESHOLD = 1000
    private val eventEngine = EventEngine(context, RATING_EVENTS_STORE)
    private val reviewManager = ReviewManagerFactory.create(context)

    @JvmStatic
    fun increaseScore(event: RatingEvent): EventState = eventEngine.fireEvent(RATING_EVENT, event.score)

    @JvmStatic
    fun requestRatingDialogIfThresholdReached(activity: Activity?) {
        // With a null activity nothing is requested even past the threshold, and the count is kept
        // rather than reset.
        if (eventEngine.getEventState(RATING_EVENT).count() >= SCORE_THRESHOLD && activity != null) {
            try {
                CoroutineScope(Dispatchers.Default).launch {
                    val request = reviewManager.requestReviewFlow()
                    request.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // Launching needs both the ReviewInfo from the successful request and
                            // the activity captured by the coroutine.
                            reviewManager.launchReviewFlow(activity, task.result)
                        } else {
                            // There was some problem, log or handle the error code.
                            Log.i("RatingManager", task.exception?.message.toString())
                        }
                    }
                    // the score starts over once the review flow has been requested
                    eventEngine.resetEvent(RATING_EVENT)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun increaseScoreAndRequestRating(event: RatingEvent, activity: Activity?) {
        increaseScore(event)
        requestRatingDialogIfThresholdReached(activity)
    }
}
