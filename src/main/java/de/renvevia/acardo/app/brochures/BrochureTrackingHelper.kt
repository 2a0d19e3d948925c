/*
 * A singleton that holds shared timing values and fires one tracking call per tracking bug string,
 * ignoring each result.
 */
package de.renvevia.acardo.app.brochures

import de.renvevia.acardo.api.ApiCalls

object BrochureTrackingHelper {

    var startTime: Long = 0
    var spentTime: Long = 0

    fun onBrochureLoaded(trackingBugs: List<String>) {
        for (trackingBug in trackingBugs) {
            //Call apicalls for tracking
            ApiCalls().callTrackingBug(trackingBug) { _, _, _ -> }
        }
    }

}
