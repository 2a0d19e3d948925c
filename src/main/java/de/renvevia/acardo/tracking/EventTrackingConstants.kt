/*
 * Holds shared constant values for the tracking package in a companion object.
 */
package de.renvevia.acardo.tracking

class EventTrackingConstants {
    companion object {
        val versionName = "8.0.8"
        @JvmStatic
        val API_VALUE_TOKEN = "Api-Value-Token"

        val ACCESS_COARSE_LOCATION = 3
    }
}
