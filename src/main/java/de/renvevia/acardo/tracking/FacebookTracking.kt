/*
 * Wraps one Facebook app-events logger, created once from the application instance. It forwards
 * events to that logger only while the Facebook switch in Tracking is enabled.
 */
package de.renvevia.acardo.tracking

import android.content.Context
import android.os.Bundle

import com.facebook.appevents.AppEventsLogger

import de.elvivio.app.BaseApplication

class FacebookTracking private constructor(context: Context) {
    private val logger: AppEventsLogger

    companion object {
        /**
         * Built eagerly when the companion loads, from the application instance rather than from
         * any activity.
         */
        @JvmStatic
        val instance = FacebookTracking(BaseApplication.getInstance())
    }

    init {
        logger = AppEventsLogger.newLogger(context)
    }

    fun logEvent(eventName: String, params: Bundle?) {
        if (Tracking.FacebookTracking.isEnabled) {
            // With a null Bundle, the name-only overload is used, so no empty parameter set is
            // sent.
            if (params != null)
                logger.logEvent(eventName, params)
            else
                logger.logEvent(eventName)
        }
    }

}
